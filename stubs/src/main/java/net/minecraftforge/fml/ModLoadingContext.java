// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext, written from chaosmod's calls.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** The context of the mod being constructed: the host keeps the configs it registers. */
public class ModLoadingContext
{
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private volatile String activeModId = "chaosmod";

    public static ModLoadingContext get()
    {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName)
    {
        configs.add(new ModConfig(type, spec, activeModId, fileName));
    }
    /** Every config registered so far (host-internal). */
    public List<ModConfig> configs()
    {
        return configs;
    }
    /** Host-internal: the mod id whose constructor runs. */
    public void setActiveModId(String modId)
    {
        activeModId = modId;
    }
}
