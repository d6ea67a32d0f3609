// Stand-in for Minecraft's net.minecraft.server.MinecraftServer, written from chaosmod's calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.RegistryManager;

/**
 * The in-process server: its levels by dimension key, players, commands and tick counter. The
 * host (standin.Host) makes the levels and drives {@link #m_5705_} 20 times per second (or as a
 * test asks); tasks given to {@link #execute} run on the server thread at the start of a tick.
 */
public class MinecraftServer implements CommandSource
{
    private final Path serverDirectory;
    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> consoleLog = Collections.synchronizedList(new ArrayList<>());
    private volatile Thread serverThread;
    private volatile boolean running = true;
    private int tickCount;

    public MinecraftServer(Path serverDirectory, Path worldDirectory)
    {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        this.playerList = new PlayerList(this);
        this.serverThread = Thread.currentThread();
    }

    /** Host-internal: adds a level (the host makes the overworld and chaosmod:rift_realities). */
    public synchronized void addLevel(ServerLevel level)
    {
        levels.put(level.m_46472_(), level);
    }

    /** getLevel: the level of a dimension, or null. */
    public synchronized ServerLevel m_129880_(ResourceKey<Level> dimension)
    {
        return levels.get(dimension);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension)
    {
        return m_129880_(dimension);
    }

    /** overworld. */
    public ServerLevel m_129783_()
    {
        return m_129880_(Level.f_46428_);
    }

    public ServerLevel overworld()
    {
        return m_129783_();
    }

    /** getAllLevels. */
    public synchronized Iterable<ServerLevel> m_129785_()
    {
        return new ArrayList<>(levels.values());
    }

    public Iterable<ServerLevel> getAllLevels()
    {
        return m_129785_();
    }

    /** getPlayerList. */
    public PlayerList m_6846_()
    {
        return playerList;
    }

    public PlayerList getPlayerList()
    {
        return m_6846_();
    }

    /** getTickCount. */
    public int m_129921_()
    {
        return tickCount;
    }

    public int getTickCount()
    {
        return m_129921_();
    }

    /** getCommands. */
    public Commands m_129892_()
    {
        return commands;
    }

    public Commands getCommands()
    {
        return m_129892_();
    }

    /** getRecipeManager: the host's one recipe manager (H7). */
    public RecipeManager m_129894_()
    {
        return RecipeManager.standin();
    }

    public RecipeManager getRecipeManager()
    {
        return m_129894_();
    }

    /** registryAccess: every registry of the host (see RegistryManager#access). */
    public RegistryAccess m_206579_()
    {
        return RegistryManager.access();
    }

    public RegistryAccess registryAccess()
    {
        return m_206579_();
    }

    /** getLootData: the host's one loot table store (H7). */
    public LootDataManager m_278653_()
    {
        return LootDataManager.standin();
    }

    /** createCommandSourceStack: the console, permission level 4, at the overworld spawn. */
    public CommandSourceStack m_129893_()
    {
        ServerLevel overworld = m_129783_();
        return new CommandSourceStack(this, Vec3.f_82478_, Vec2.f_82462_, overworld, 4, "Server", Component.m_237113_("Server"), this, null);
    }

    public CommandSourceStack createCommandSourceStack()
    {
        return m_129893_();
    }

    /** Host-internal: the world folder (holds serverconfig/). */
    public Path worldDirectory()
    {
        return worldDirectory;
    }

    /** Host-internal: marks the server stopped (the host posts ServerStoppedEvent). */
    public void markStopped()
    {
        running = false;
    }

    /** Runs the task on the server thread: now when called on it, else at the start of the next tick. */
    public void execute(Runnable task)
    {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task)
    {
        CompletableFuture<Void> done = new CompletableFuture<>();
        execute(() -> {
            try
            {
                task.run();
                done.complete(null);
            }
            catch (RuntimeException | Error e)
            {
                done.completeExceptionally(e);
            }
        });
        return done;
    }

    /** Host-internal: the thread that ticks the server. */
    public void setServerThread(Thread thread)
    {
        serverThread = thread;
    }

    public boolean isSameThread()
    {
        return Thread.currentThread() == serverThread;
    }

    /**
     * tickServer: runs queued tasks, posts ServerTickEvent START, then for each level
     * LevelTickEvent START, ServerLevel#tick, LevelTickEvent END, then ServerTickEvent END.
     */
    public void m_5705_(BooleanSupplier haveTime)
    {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        for (ServerLevel level : m_129785_())
        {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level, haveTime));
            level.tick(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level, haveTime));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    public void tickServer(BooleanSupplier haveTime)
    {
        m_5705_(haveTime);
    }

    /** sendSystemMessage: console output. */
    @Override
    public void m_213846_(Component message)
    {
        String text = message.getString();
        consoleLog.add(text);
        System.out.println("[Server] " + text);
    }

    /** Host-internal: every message the console received. */
    public List<String> consoleLog()
    {
        return consoleLog;
    }

    @Override
    public boolean m_6999_()
    {
        return true;
    }

    @Override
    public boolean m_7028_()
    {
        return true;
    }

    @Override
    public boolean m_6102_()
    {
        return true;
    }
}
