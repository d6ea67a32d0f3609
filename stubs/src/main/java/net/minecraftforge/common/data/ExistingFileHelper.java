// Stand-in for Forge's net.minecraftforge.common.data.ExistingFileHelper, written from chaosmod's calls.
package net.minecraftforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * Answers whether a resource exists: in one of the given pack roots (folders holding assets/ and data/), on the
 * classpath, or generated earlier in this run (trackGenerated). When disabled, everything exists.
 */
public class ExistingFileHelper
{
    private final List<Path> roots;
    private final boolean enable;
    private final Set<String> generated = new HashSet<>();

    /**
     * existingMods, assetIndex and assetsDir are ignored here, whereas Forge loads those mods'
     * resources and the vanilla asset index; this stub checks the pack roots and then the
     * classpath.
     */
    public ExistingFileHelper(Collection<Path> existingPacks, Set<String> existingMods, boolean enable, String assetIndex, java.io.File assetsDir)
    {
        this.roots = List.copyOf(existingPacks);
        this.enable = enable;
    }

    public boolean exists(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix)
    {
        return exists(path(loc, packType, pathSuffix, pathPrefix));
    }

    public boolean exists(ResourceLocation loc, ResourceType type)
    {
        return exists(loc, type.packType, type.suffix, type.prefix);
    }

    private boolean exists(String path)
    {
        if (!enable || generated.contains(path))
        {
            return true;
        }
        for (Path root : roots)
        {
            if (Files.exists(root.resolve(path)))
            {
                return true;
            }
        }
        return ExistingFileHelper.class.getClassLoader().getResource(path) != null;
    }

    public void trackGenerated(ResourceLocation loc, PackType packType, String pathSuffix, String pathPrefix)
    {
        generated.add(path(loc, packType, pathSuffix, pathPrefix));
    }

    public void trackGenerated(ResourceLocation loc, ResourceType type)
    {
        trackGenerated(loc, type.packType, type.suffix, type.prefix);
    }

    private static String path(ResourceLocation loc, PackType packType, String suffix, String prefix)
    {
        return packType.m_10305_() + "/" + loc.m_135827_() + "/" + (prefix.isEmpty() ? "" : prefix + "/") + loc.m_135815_() + suffix;
    }

    public static class ResourceType
    {
        final PackType packType;
        final String suffix;
        final String prefix;

        public ResourceType(PackType type, String suffix, String prefix)
        {
            this.packType = type;
            this.suffix = suffix;
            this.prefix = prefix;
        }
    }
}
