// Stand-in for Minecraft's net.minecraft.locale.Language, written from chaosmod's calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** en_us translations read from every assets/NAMESPACE/lang/en_us.json on the class path. */
public abstract class Language
{
    private static volatile Language instance;

    public static Language m_128107_()
    {
        Language l = instance;
        if (l == null)
        {
            synchronized (Language.class)
            {
                if (instance == null)
                {
                    instance = loadDefault();
                }
                l = instance;
            }
        }
        return l;
    }

    public static Language getInstance()
    {
        return m_128107_();
    }

    public abstract String m_6834_(String key, String fallback);

    public abstract boolean m_6722_(String key);

    public String m_6834_(String key)
    {
        return m_6834_(key, key);
    }

    public String getOrDefault(String key)
    {
        return m_6834_(key);
    }

    public boolean has(String key)
    {
        return m_6722_(key);
    }

    private static Language loadDefault()
    {
        Map<String, String> table = new HashMap<>();
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        namespaces.add("forge");
        ClassLoader cl = Language.class.getClassLoader();
        try
        {
            Enumeration<URL> roots = cl.getResources("assets");
            while (roots.hasMoreElements())
            {
                URL u = roots.nextElement();
                if ("file".equals(u.getProtocol()))
                {
                    Path p = Paths.get(u.toURI());
                    try (Stream<Path> s = Files.list(p))
                    {
                        s.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString()));
                    }
                }
            }
        }
        catch (Exception ignored)
        {
            // fall back to the known namespaces
        }
        namespaces.add("chaosmod");
        for (String ns : namespaces)
        {
            try
            {
                Enumeration<URL> files = cl.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements())
                {
                    try (InputStream in = files.nextElement().openStream())
                    {
                        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : o.entrySet())
                        {
                            table.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
            catch (Exception ignored)
            {
                // a broken language file leaves its keys untranslated
            }
        }
        // Unlike Minecraft, where the client replaces this instance when its selected language
        // loads, this stub never swaps it, so every lookup answers from the en_us table built once
        // here.
        return new Language()
        {
            @Override
            public String m_6834_(String key, String fallback)
            {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean m_6722_(String key)
            {
                return table.containsKey(key);
            }
        };
    }
}
