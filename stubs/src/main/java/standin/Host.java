// Stand-in host (Minecraft/Forge's mod loading and server start), written from chaosmod's needs.
package standin;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * The host: loads the mod as Forge would (once per JVM) and runs a server with the overworld, the
 * (empty) nether and end, and chaosmod:rift_realities. {@link #start(boolean)} is the programmatic entry (tests); {@link Launcher}
 * is the command-line one.
 */
public final class Host
{
    public static final ResourceKey<Level> RIFT_REALITIES = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("chaosmod", "rift_realities"));

    /** Registries whose RegisterEvent goes first, in this order (the rest follow in creation order). */
    private static final String[] REGISTRY_ORDER = {
            "minecraft:sound_event", "forge:fluid_type", "minecraft:fluid", "minecraft:mob_effect", "minecraft:block",
            "minecraft:attribute", "minecraft:enchantment", "minecraft:entity_type", "minecraft:item", "minecraft:potion",
            "minecraft:particle_type", "minecraft:block_entity_type", "minecraft:menu", "minecraft:recipe_type",
            "minecraft:recipe_serializer", "minecraft:worldgen/feature", "minecraft:worldgen/chunk_generator",
            "minecraft:worldgen/biome_source", "minecraft:creative_mode_tab"
    };

    /** Vanilla holders initialised before the mod is constructed (their constants register themselves). */
    private static final String[] BOOTSTRAP = {
            "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items",
            "net.minecraft.world.item.alchemy.Potions", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.level.levelgen.feature.Feature", "net.minecraft.world.item.CreativeModeTabs"
    };

    private static String modId;
    private static Object modInstance;
    private static IEventBus modBus;
    private static Host current;

    private final MinecraftServer server;
    private final boolean client;
    private Minecraft minecraft;
    private boolean stopped;

    private Host(MinecraftServer server, boolean client)
    {
        this.server = server;
        this.client = client;
    }

    /**
     * Loads the mod (first call only) and starts a server in a fresh temporary world (or
     * {@code -Dstandin.world=<dir>}); with {@code client} an integrated client joins it. A second call
     * while a host runs returns the running host.
     */
    public static synchronized Host start(boolean client)
    {
        if (current != null && !current.stopped) return current;
        try
        {
            String world = System.getProperty("standin.world");
            Path worldDir = world != null ? Paths.get(world) : Files.createTempDirectory("chaosmod-world");
            return start(client, worldDir, System.out);
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the mod (first call only) and starts a server in the given world folder. */
    public static synchronized Host start(boolean client, Path worldDir, PrintStream log)
    {
        if (current != null && !current.stopped) return current;
        loadMod(client, log);
        MinecraftServer server = startServer(worldDir, log);
        Host host = new Host(server, client);
        current = host;
        if (client)
        {
            host.minecraft = (Minecraft) callHook("standin.ClientBoot", "start", new Class<?>[] { MinecraftServer.class }, server);
            callHook("standin.JeiHost", "start", new Class<?>[0]);
        }
        return host;
    }

    /** The running host, or null. */
    public static synchronized Host current()
    {
        return current;
    }

    public MinecraftServer server()
    {
        return server;
    }

    public ServerLevel overworld()
    {
        return server.m_129783_();
    }

    public ServerLevel level(ResourceKey<Level> dimension)
    {
        return server.m_129880_(dimension);
    }

    /** The integrated client, or null when no client runs (standin.ClientBoot has the input/render helpers). */
    public Minecraft client()
    {
        return minecraft;
    }

    public boolean isClient()
    {
        return client;
    }

    /** The mod's event bus. */
    public static IEventBus modBus()
    {
        return modBus;
    }

    /** The constructed @Mod instance. */
    public static Object modInstance()
    {
        return modInstance;
    }

    /** Runs n server ticks (each followed by a client tick when a client runs). */
    public void tick(int n)
    {
        server.setServerThread(Thread.currentThread());
        for (int i = 0; i < n; i++)
        {
            server.m_5705_(() -> true);
            if (client) callHook("standin.ClientBoot", "tick", new Class<?>[0]);
        }
    }

    /** Runs a console command as an op (permission 4); returns the command result (0 when it failed). */
    public int runCommand(String command)
    {
        return runCommand(server, command);
    }

    static int runCommand(MinecraftServer server, String command)
    {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try
        {
            return server.m_129892_().m_82094_().execute(line, server.m_129893_());
        }
        catch (CommandSyntaxException e)
        {
            server.consoleLog().add(e.getMessage());
            System.out.println(e.getMessage());
            return 0;
        }
    }

    /** Stops the server: levels saved and unloaded, ServerStoppedEvent, SERVER configs unloaded. */
    public synchronized void stop()
    {
        if (stopped) return;
        stopped = true;
        if (client)
        {
            callHook("standin.JeiHost", "stop", new Class<?>[0]);
            callHook("standin.ClientBoot", "stop", new Class<?>[0]);
        }
        for (ServerLevel level : server.m_129785_()) level.standinUnloadLevel();
        server.markStopped();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        for (ModConfig config : ModLoadingContext.get().configs())
        {
            if (config.getType() != ModConfig.Type.SERVER || config.getConfigData() == null) continue;
            modBus.post(new ModConfigEvent.Unloading(config));
            CommentedFileConfig data = (CommentedFileConfig) config.getConfigData();
            config.setConfigData(null);
            data.close();
        }
    }

    // ---------------------------------------------------------------- mod loading

    /** Loads the mod once: bootstrap, construct, subscribers, registry events, setup events. */
    static synchronized void loadMod(boolean client, PrintStream log)
    {
        if (modInstance != null) return;
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        try
        {
            modId = readModId();
            Class<?> modClass = findModClass(modId);
            if (modClass == null) throw new ModNotInBuildException(modId);
            for (String holder : BOOTSTRAP) initIfPresent(holder);
            modBus = FMLJavaModLoadingContext.reset();
            ModLoadingContext.get().setActiveModId(modId);
            ModList.get().addLoaded(modId);
            log.println("Host: loading " + modId + " from " + modClass.getName() + " (" + FMLEnvironment.dist + ")");
            modInstance = construct(modClass);
            registerSubscribers(modClass, log);
            postRegistryEvents();
            callHook("standin.EntitySetup", "postModBusEvents", new Class<?>[] { IEventBus.class }, modBus);
            FMLCommonSetupEvent common = new FMLCommonSetupEvent();
            modBus.post(common);
            common.runEnqueuedWork();
            if (client)
            {
                FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
                modBus.post(clientSetup);
                clientSetup.runEnqueuedWork();
                callHook("standin.ClientBoot", "modBusClientSetup", new Class<?>[] { IEventBus.class }, modBus);
            }
            callHook("standin.CreativeTabs", "build", new Class<?>[] { IEventBus.class }, modBus);
            // Other-mod stand-ins (no-ops unless switched on with -Dstandin.mods=...).
            callHook("standin.JadeHost", "start", new Class<?>[0]);
        }
        catch (ModNotInBuildException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Loading the mod failed: " + e, e);
        }
    }

    /** Thrown when mods.toml names a mod whose @Mod class is not in the build. */
    public static final class ModNotInBuildException extends RuntimeException
    {
        public final String modId;

        ModNotInBuildException(String modId)
        {
            super("no @Mod(\"" + modId + "\") class is in the build");
            this.modId = modId;
        }
    }

    private static Object construct(Class<?> modClass) throws Exception
    {
        try
        {
            var ctor = modClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        }
        catch (InvocationTargetException e)
        {
            if (e.getCause() instanceof Exception ex) throw ex;
            throw e;
        }
    }

    private static void initIfPresent(String className)
    {
        try
        {
            Class.forName(className, true, Host.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            // not in the stand-in (yet): nothing to bootstrap
        }
    }

    /** Posts RegisterEvent on the mod bus for every registry (preferred order first). */
    private static void postRegistryEvents()
    {
        Set<ResourceLocation> order = new LinkedHashSet<>();
        for (String name : REGISTRY_ORDER) order.add(new ResourceLocation(name));
        order.addAll(RegistryManager.names());
        Set<ResourceLocation> done = new LinkedHashSet<>();
        // Listeners may create registries while registering; loop until every known one had its event.
        boolean more = true;
        while (more)
        {
            more = false;
            for (ResourceLocation name : new ArrayList<>(order))
            {
                if (!done.add(name)) continue;
                modBus.post(new RegisterEvent(ResourceKey.m_135788_(name)));
                more = true;
            }
            order.addAll(RegistryManager.names());
        }
    }

    /** Registers every @Mod.EventBusSubscriber class of the mod for this side on its bus. */
    private static void registerSubscribers(Class<?> modClass, PrintStream log) throws Exception
    {
        String prefix = modClass.getPackageName() + ".";
        for (String name : classNames())
        {
            if (!name.startsWith(prefix)) continue;
            Class<?> c;
            try
            {
                c = Class.forName(name, false, Host.class.getClassLoader());
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                continue;
            }
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            if (!sub.modid().isEmpty() && !sub.modid().equals(modId)) continue;
            boolean side = false;
            for (Dist d : sub.value()) side |= d == FMLEnvironment.dist;
            if (!side) continue;
            IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
            try
            {
                bus.register(c);
            }
            catch (LinkageError e)
            {
                log.println("Host: skipped subscriber " + name + ": " + e);
            }
        }
    }

    // ---------------------------------------------------------------- server

    static MinecraftServer startServer(Path worldDir, PrintStream log)
    {
        try
        {
            Files.createDirectories(worldDir);
            MinecraftServer server = new MinecraftServer(worldDir.toAbsolutePath().getParent(), worldDir.toAbsolutePath());
            loadServerConfigs(worldDir.resolve("serverconfig"));
            // Datapack (worldgen) registries: biomes, configured/placed features... (H7 loads them into RegistryManager).
            callHook("standin.Worldgen", "ensureLoaded", new Class<?>[0]);
            MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
            // As a real server: overworld, the (empty) nether and end, then the mod's dimension.
            server.addLevel(new ServerLevel(server, Level.f_46428_));
            server.addLevel(new ServerLevel(server, Level.f_46429_));
            server.addLevel(new ServerLevel(server, Level.f_46430_));
            server.addLevel(new ServerLevel(server, RIFT_REALITIES));
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
            log.println("Host: server started in " + worldDir.toAbsolutePath() + " with " + server.m_129785_().spliterator().getExactSizeIfKnown() + " levels");
            return server;
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens every SERVER config at {@code <world>/serverconfig/<file>}: a missing file is made with
     * the defaults, present values are read back (and corrected), then ModConfigEvent.Loading is
     * posted and the file saved.
     */
    static void loadServerConfigs(Path dir) throws java.io.IOException
    {
        Files.createDirectories(dir);
        for (ModConfig config : ModLoadingContext.get().configs())
        {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = dir.resolve(config.getFileName());
            // Unlike Forge, which adds each loaded config file to a file watcher, no watch is set
            // up here. Edits to the file while the server runs are not read back and post no
            // ModConfigEvent.Reloading.
            CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().autosave()
                    .writingMode(WritingMode.REPLACE).build();
            data.load();
            config.setConfigData(data);
            modBus.post(new ModConfigEvent.Loading(config));
            data.save();
        }
    }

    // ---------------------------------------------------------------- helpers

    private static final Map<String, Optional<Method>> HOOKS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Calls an optional host hook of another owner (absent class: nothing happens, returns null). */
    static Object callHook(String className, String method, Class<?>[] types, Object... args)
    {
        Optional<Method> hook = HOOKS.computeIfAbsent(className + "#" + method + java.util.Arrays.toString(types), k -> {
            Class<?> c;
            try
            {
                c = Class.forName(className, true, Host.class.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                return Optional.empty();
            }
            try
            {
                return Optional.of(c.getMethod(method, types));
            }
            catch (NoSuchMethodException e)
            {
                System.out.println("Host: " + className + " has no public static " + method + java.util.Arrays.toString(types) + "; hook skipped");
                return Optional.empty();
            }
        });
        if (hook.isEmpty()) return null;
        try
        {
            return hook.get().invoke(null, args);
        }
        catch (InvocationTargetException e)
        {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error er) throw er;
            throw new IllegalStateException(e.getCause());
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The first mod id of META-INF/mods.toml on the classpath. */
    static String readModId() throws Exception
    {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("META-INF/mods.toml"))
        {
            if (in == null) throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
            Config toml = new TomlParser().parse(in);
            List<Config> mods = toml.get("mods");
            // Only the first [[mods]] entry is used, so a second mod in the same mods.toml is
            // neither constructed nor subscribed. Forge loads every mod the file lists.
            return mods.get(0).get("modId");
        }
    }

    /** The class annotated @Mod(modId) in the classpath root holding mods.toml, or null. */
    static Class<?> findModClass(String modId) throws Exception
    {
        for (String name : classNames())
        {
            if (name.contains("$")) continue;
            Class<?> c;
            try
            {
                c = Class.forName(name, false, Host.class.getClassLoader());
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                continue;
            }
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return c;
        }
        return null;
    }

    private static List<String> classNamesCache;

    /** Names of all classes in the classpath root (directory or jar) that holds META-INF/mods.toml. */
    static synchronized List<String> classNames() throws Exception
    {
        if (classNamesCache != null) return classNamesCache;
        URL url = Host.class.getClassLoader().getResource("META-INF/mods.toml");
        if (url == null) throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
        List<String> names = new ArrayList<>();
        URI uri = url.toURI();
        if ("jar".equals(uri.getScheme()))
        {
            try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of()))
            {
                collect(fs.getPath("/"), names);
            }
        }
        else
        {
            collect(Paths.get(uri).getParent().getParent(), names);
        }
        Collections.sort(names);
        classNamesCache = names;
        return names;
    }

    private static void collect(Path root, List<String> names) throws java.io.IOException
    {
        try (Stream<Path> files = Files.walk(root))
        {
            files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().equals("module-info.class"))
                    .forEach(p -> {
                        String rel = root.relativize(p).toString().replace('\\', '/');
                        if (rel.startsWith("/")) rel = rel.substring(1);
                        names.add(rel.substring(0, rel.length() - ".class".length()).replace('/', '.'));
                    });
        }
    }
}
