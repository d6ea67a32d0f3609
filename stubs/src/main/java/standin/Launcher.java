// Stand-in host launcher (replaces the Minecraft/Forge dedicated server start), written from chaosmod's needs.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

/**
 * Loads the mod named in META-INF/mods.toml as Forge would and starts a server. Modes:
 * "server" (default: ticks 20 times per second and runs console commands read from standard
 * input as an op; "stop" or end of input ends it) and "gametest" (runs every game test, prints
 * the summary, exits 1 when a test failed) and "data" (loads the mod and runs data generation into
 * {@code --output <dir>}, default {@code src/generated/resources}). Option {@code --world <dir>}
 * (default {@code run/world}; the game tests use a fresh temporary world unless it is given).
 */
public final class Launcher
{
    private Launcher()
    {
    }

    public static void main(String[] args) throws Exception
    {
        String mode = "server";
        Path world = null;
        Path output = Paths.get("src", "generated", "resources");
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--world") && i + 1 < args.length) world = Paths.get(args[++i]);
            else if (args[i].equals("--output") && i + 1 < args.length) output = Paths.get(args[++i]);
            else mode = args[i];
        }
        if (!mode.equals("server") && !mode.equals("gametest") && !mode.equals("data"))
        {
            System.out.println("Host: unknown mode " + mode + " (use server, gametest or data)");
            System.exit(2);
        }
        Host host;
        try
        {
            if (mode.equals("data"))
            {
                // Data generation: the mod is loaded (no server), then the data runner posts GatherDataEvent.
                Host.loadMod(false, System.out);
                Object written = Host.callHook("standin.DataRun", "run", new Class<?>[] { net.minecraftforge.eventbus.api.IEventBus.class, Path.class, java.io.PrintStream.class },
                        Host.modBus(), output, System.out);
                if (written == null) System.out.println("Host: no data runner (standin.DataRun) in the build");
                System.exit(written == null ? 2 : 0);
                return;
            }
            // Like the game-test server, the game tests run in a fresh world unless --world names one.
            if (world == null) world = mode.equals("gametest") ? java.nio.file.Files.createTempDirectory("chaosmod-gametest") : Paths.get("run", "world");
            host = Host.start(false, world, System.out);
        }
        catch (Host.ModNotInBuildException e)
        {
            System.out.println("Host: no @Mod(\"" + e.modId + "\") class is in the build yet; nothing to load.");
            System.exit(2);
            return;
        }
        if (mode.equals("gametest"))
        {
            host.server().setServerThread(Thread.currentThread());
            int failures = GameTestRunner.runAll(host.server(), System.out);
            host.stop();
            System.exit(failures > 0 ? 1 : 0);
            return;
        }
        runServer(host);
        System.exit(0);
    }

    /** Ticks at 20 per second; console lines are run on the server thread between ticks. */
    static void runServer(Host host) throws InterruptedException
    {
        MinecraftServer server = host.server();
        server.setServerThread(Thread.currentThread());
        AtomicBoolean stop = new AtomicBoolean();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)))
            {
                String line;
                while (!stop.get() && (line = in.readLine()) != null)
                {
                    String command = line.trim();
                    if (command.isEmpty()) continue;
                    if (command.equals("stop") || command.equals("/stop"))
                    {
                        break;
                    }
                    server.execute(() -> {
                        int result = Host.runCommand(server, command);
                        System.out.println("Host: '" + command + "' -> " + result);
                    });
                }
            }
            catch (java.io.IOException e)
            {
                System.out.println("Host: console closed: " + e);
            }
            // "stop" or end of input: the tasks queued so far run, then the loop ends.
            server.execute(() -> stop.set(true));
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Host: server running; type commands, 'stop' to end.");
        long next = System.nanoTime();
        while (!stop.get())
        {
            host.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        System.out.println("Host: stopping server after " + server.m_129921_() + " ticks");
        host.stop();
    }
}
