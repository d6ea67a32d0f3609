// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, written from chaosmod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One resource file of a pack. */
public class Resource
{
    private final URL url;

    public Resource(URL url)
    {
        this.url = url;
    }

    /** open */
    public InputStream m_215507_() throws IOException
    {
        return url.openStream();
    }
}
