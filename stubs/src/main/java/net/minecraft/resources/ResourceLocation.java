// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation, written from chaosmod's calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class ResourceLocation implements Comparable<ResourceLocation>
{
    public static final Codec<ResourceLocation> f_135803_ = Codec.STRING.comapFlatMap(
        s -> {
            ResourceLocation r = m_135820_(s);
            return r == null ? DataResult.error(() -> "Not a valid resource location: " + s) : DataResult.success(r);
        }, ResourceLocation::toString);
    public static final Codec<ResourceLocation> CODEC = f_135803_;
    private final String namespace;
    private final String path;

    /**
     * An invalid namespace or path throws IllegalArgumentException in this stub, while Minecraft
     * throws ResourceLocationException; m_135820_ catches the former to return null, so code
     * catching ResourceLocationException would not see these failures.
     */
    public ResourceLocation(String namespace, String path)
    {
        if (namespace == null || namespace.isEmpty())
        {
            namespace = "minecraft";
        }
        if (!validNamespace(namespace))
        {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!validPath(path))
        {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String combined)
    {
        this(split(combined)[0], split(combined)[1]);
    }

    private static String[] split(String combined)
    {
        int i = combined.indexOf(':');
        if (i < 0)
        {
            return new String[] {"minecraft", combined};
        }
        return new String[] {i == 0 ? "minecraft" : combined.substring(0, i), combined.substring(i + 1)};
    }

    private static boolean validNamespace(String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean validPath(String s)
    {
        if (s == null)
        {
            return false;
        }
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')))
            {
                return false;
            }
        }
        return true;
    }

    /** Parses "ns:path" (or "path" in minecraft); null when not valid. */
    public static ResourceLocation m_135820_(String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return new ResourceLocation(s);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public static ResourceLocation tryParse(String s)
    {
        return m_135820_(s);
    }

    public String m_135827_()
    {
        return namespace;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public String m_135815_()
    {
        return path;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String toString()
    {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || (o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path));
    }

    @Override
    public int hashCode()
    {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o)
    {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
