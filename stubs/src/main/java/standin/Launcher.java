// Stand-in host launcher (replaces the Minecraft/Forge dedicated server start), written from chaosmod's needs.
package standin;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.fml.common.Mod;

/**
 * Loads the mod named in META-INF/mods.toml as Forge would. Modes: "server" (default) and "gametest".
 */
public final class Launcher
{
    private Launcher()
    {
    }

    public static void main(String[] args) throws Exception
    {
        String mode = args.length > 0 ? args[0] : "server";
        String modId = readModId();
        Class<?> modClass = findModClass(modId);
        if (modClass == null)
        {
            System.out.println("Host: no @Mod(\"" + modId + "\") class is in the build yet; nothing to load.");
            System.exit(2);
        }
        System.out.println("Host: loading " + modId + " from " + modClass.getName() + " (" + mode + ")");
        modClass.getDeclaredConstructor().newInstance();
    }

    /** The first mod id of META-INF/mods.toml on the classpath. */
    static String readModId() throws Exception
    {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("META-INF/mods.toml"))
        {
            if (in == null) throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
            Config toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            return mods.get(0).get("modId");
        }
    }

    /** Scans the classpath root that holds mods.toml for the class annotated @Mod(modId). */
    static Class<?> findModClass(String modId) throws Exception
    {
        URL url = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root = Paths.get(url.toURI()).getParent().getParent();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root))
        {
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$"))
                    .forEach(p -> names.add(root.relativize(p).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", "")));
        }
        for (String name : names)
        {
            Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        return null;
    }
}
