// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written from chaosmod's calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import standin.DataPacks;

/** Resources of one pack type; the host's packs are the classpath ({@link #standinAssets()} for client assets). */
public interface ResourceManager
{
    /** The client assets on the classpath (what reload listeners receive). */
    ResourceManager STANDIN_CLASSPATH = () -> "assets";

    /** Pack root ("assets" or "data") this manager reads. */
    String standinRoot();

    /** open: the resource's bytes (path includes folder and extension). */
    default InputStream m_215595_(ResourceLocation id) throws IOException
    {
        URL url = DataPacks.find(standinRoot() + "/" + id.m_135827_() + "/" + id.m_135815_());
        if (url == null)
        {
            throw new FileNotFoundException(id.toString());
        }
        return url.openStream();
    }

    /** listResources: every resource under the folder whose full id passes the filter. */
    default Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter)
    {
        Map<ResourceLocation, Resource> map = new LinkedHashMap<>();
        for (DataPacks.Entry entry : DataPacks.list(standinRoot(), folder, ""))
        {
            ResourceLocation id = new ResourceLocation(entry.id().m_135827_(), folder + "/" + entry.id().m_135815_());
            if (filter.test(id))
            {
                map.putIfAbsent(id, new Resource(entry.url()));
            }
        }
        return map;
    }

    /** The client assets on the classpath. */
    static ResourceManager standinAssets()
    {
        return () -> "assets";
    }

    /** The server data on the classpath. */
    static ResourceManager standinData()
    {
        return () -> "data";
    }
}
