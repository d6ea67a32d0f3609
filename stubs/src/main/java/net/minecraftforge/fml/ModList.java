// Stand-in for Forge's net.minecraftforge.fml.ModList, written from chaosmod's calls.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loaded mods: "minecraft", "forge" and the mods the host loaded; the optional other-mod stand-ins
 * (jei, jade, polymorph, ae2, mekanism) only when named in system property {@code standin.mods}
 * (comma separated, e.g. {@code -Dstandin.mods=jei,jade}).
 */
public class ModList
{
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList()
    {
        loaded.add("minecraft");
        loaded.add("forge");
        String extra = System.getProperty("standin.mods", "");
        for (String id : extra.split(","))
        {
            if (!id.isBlank()) loaded.add(id.trim());
        }
    }

    public static ModList get()
    {
        return INSTANCE;
    }

    public synchronized boolean isLoaded(String modId)
    {
        return loaded.contains(modId);
    }

    /** Host-internal: marks a mod as loaded (the launcher adds the mod it loads). */
    public synchronized void addLoaded(String modId)
    {
        loaded.add(modId);
    }

    /** Host-internal: switches an optional mod stand-in on or off (tests). */
    public synchronized void setLoaded(String modId, boolean on)
    {
        if (on) loaded.add(modId);
        else loaded.remove(modId);
    }

    public synchronized Set<String> loadedIds()
    {
        return Set.copyOf(loaded);
    }
}
