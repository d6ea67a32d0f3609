// Stand-in host part (data packs on the classpath) for Minecraft's resource manager, written from chaosmod's calls.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Finds files of the data packs on the classpath: every {@code data/<namespace>/<folder>/<path>} under each
 * classpath root (directories and jars). Used by the recipe, tag, loot, worldgen and game-test loaders.
 */
public final class DataPacks
{
    private DataPacks()
    {
    }

    /** One file of a pack: its id (namespace + path inside the folder, without extension) and where it is. */
    public record Entry(ResourceLocation id, URL url)
    {
        public InputStream open() throws IOException
        {
            return url.openStream();
        }

        public JsonElement json()
        {
            try (Reader reader = new InputStreamReader(open(), StandardCharsets.UTF_8))
            {
                return JsonParser.parseReader(reader);
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read " + url, e);
            }
        }
    }

    /**
     * Every file {@code data/<ns>/<folder>/**<suffix>} on the classpath, in classpath order. The same id may appear
     * more than once (several roots); callers decide how copies combine.
     */
    public static List<Entry> list(String folder, String suffix)
    {
        return list("data", folder, suffix);
    }

    /** Like {@link #list(String, String)} under another pack root ("data" or "assets"). */
    public static List<Entry> list(String packRoot, String folder, String suffix)
    {
        List<Entry> result = new ArrayList<>();
        try
        {
            Enumeration<URL> roots = loader().getResources(packRoot);
            while (roots.hasMoreElements())
            {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol()))
                {
                    scanDirectory(Paths.get(root.toURI()), folder, suffix, result);
                }
                else if ("jar".equals(root.getProtocol()))
                {
                    scanJar(root, packRoot, folder, suffix, result);
                }
            }
        }
        catch (IOException | URISyntaxException e)
        {
            throw new IllegalStateException("Cannot list " + packRoot + "/*/" + folder, e);
        }
        return result;
    }

    /** Files of {@link #list} keyed by id; a later copy of the same id replaces an earlier one. */
    public static Map<ResourceLocation, JsonElement> jsonById(String folder)
    {
        Map<ResourceLocation, JsonElement> map = new LinkedHashMap<>();
        for (Entry entry : list(folder, ".json"))
        {
            map.putIfAbsent(entry.id(), entry.json());
        }
        return map;
    }

    /** A single classpath resource (e.g. {@code data/chaosmod/structures/x.nbt}), or null. */
    public static URL find(String path)
    {
        return loader().getResource(path);
    }

    private static ClassLoader loader()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : DataPacks.class.getClassLoader();
    }

    private static void scanDirectory(Path data, String folder, String suffix, List<Entry> out) throws IOException
    {
        if (!Files.isDirectory(data))
        {
            return;
        }
        try (Stream<Path> namespaces = Files.list(data))
        {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator)
            {
                Path base = ns.resolve(folder);
                if (!Files.isDirectory(base))
                {
                    continue;
                }
                try (Stream<Path> files = Files.walk(base))
                {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator)
                    {
                        String rel = base.relativize(file).toString().replace('\\', '/');
                        if (!rel.endsWith(suffix))
                        {
                            continue;
                        }
                        String path = rel.substring(0, rel.length() - suffix.length());
                        ResourceLocation id = tryId(ns.getFileName().toString(), path);
                        if (id != null)
                        {
                            out.add(new Entry(id, file.toUri().toURL()));
                        }
                    }
                }
            }
        }
    }

    private static void scanJar(URL root, String packRoot, String folder, String suffix, List<Entry> out) throws IOException
    {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        try (JarFile jar = new JarFile(connection.getJarFileURL().getFile()))
        {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements())
            {
                String name = entries.nextElement().getName();
                if (!name.startsWith(packRoot + "/") || !name.endsWith(suffix) || name.endsWith("/"))
                {
                    continue;
                }
                String rest = name.substring(packRoot.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0 || !rest.startsWith(folder + "/", slash + 1))
                {
                    continue;
                }
                String ns = rest.substring(0, slash);
                String path = rest.substring(slash + 1 + folder.length() + 1, rest.length() - suffix.length());
                ResourceLocation id = tryId(ns, path);
                if (id != null)
                {
                    out.add(new Entry(id, new URL("jar:" + connection.getJarFileURL() + "!/" + name)));
                }
            }
        }
    }

    private static ResourceLocation tryId(String namespace, String path)
    {
        try
        {
            return new ResourceLocation(namespace, path);
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
