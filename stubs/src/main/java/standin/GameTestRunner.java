// Stand-in host part: Minecraft/Forge's game-test runner, written from chaosmod's calls.
package standin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Finds every {@code @GameTestHolder} class in the classpath root(s) of the mod (the roots holding
 * META-INF/mods.toml), and runs each {@code @GameTest} method, batch by batch, one test at a time, over its own
 * area of the overworld: the area is cleared, the template ({@code data/<ns>/structures/<name>.nbt|.snbt}) placed
 * if present, then the server is ticked until the test succeeds, fails or times out.
 */
public final class GameTestRunner
{
    /** Spacing between test areas (blocks); large multiblock tests use up to ~105 blocks. */
    private static final int SPACING = 160;
    private static final int COLUMNS = 16;
    private static final int BASE_Y = 64;
    private static final String NAMESPACE = "chaosmod";

    private GameTestRunner()
    {
    }

    /** A test definition. */
    public record TestDef(Class<?> owner, Method method, String name, String template, String batch, int timeout)
    {
    }

    /**
     * Runs every game test of chaosmod (only those whose name contains -Dstandin.gametest.filter when set); returns the
     * number of failures.
     */
    public static int runAll(MinecraftServer server, PrintStream out)
    {
        return runMatching(server, out, System.getProperty("standin.gametest.filter"));
    }

    /** Runs the tests whose name contains {@code filter} (all when null); returns the number of failures. */
    public static int runMatching(MinecraftServer server, PrintStream out, String filter)
    {
        List<Class<?>> holders = findHolders(NAMESPACE);
        List<TestDef> tests = new ArrayList<>();
        Map<String, List<Method>> after = new LinkedHashMap<>();
        for (Class<?> holder : holders)
        {
            collect(holder, tests, after);
        }
        if (filter != null)
        {
            tests.removeIf(t -> !t.name().contains(filter.toLowerCase(Locale.ROOT)));
        }
        Map<String, List<TestDef>> batches = new LinkedHashMap<>();
        for (TestDef test : tests)
        {
            batches.computeIfAbsent(test.batch(), b -> new ArrayList<>()).add(test);
        }
        ServerLevel level = server.m_129783_();
        Map<Class<?>, int[]> perClass = new TreeMap<>(Comparator.comparing(Class::getName));
        int index = 0;
        int failures = 0;
        out.println("GameTest: " + tests.size() + " tests in " + holders.size() + " classes, " + batches.size() + " batches");
        for (Map.Entry<String, List<TestDef>> batch : batches.entrySet())
        {
            for (TestDef test : batch.getValue())
            {
                BlockPos origin = new BlockPos((index % COLUMNS) * SPACING, BASE_Y, 10_000 + (index / COLUMNS) * SPACING);
                index++;
                // Each test runs alone here, with the whole server ticked until it ends. Vanilla
                // instead starts the tests of a batch side by side and ticks them together, so
                // timing that depends on other tests sharing the world differs here.
                Result result = runOne(server, level, test, origin);
                int[] counts = perClass.computeIfAbsent(test.owner(), c -> new int[2]);
                counts[1]++;
                if (result.passed)
                {
                    counts[0]++;
                    out.println("[PASS] " + test.name() + " (" + result.ticks + " ticks)");
                }
                else
                {
                    failures++;
                    out.println("[FAIL] " + test.name() + " (" + result.ticks + " ticks): " + result.message);
                }
                out.flush();
            }
            // Only @AfterBatch methods run. Unlike vanilla, which calls a batch's @BeforeBatch
            // method with the level before the batch's tests start, no before-batch hook is looked
            // for or called.
            runBatchHooks(after.get(batch.getKey()), level, out, "after");
        }
        for (Map.Entry<Class<?>, int[]> entry : perClass.entrySet())
        {
            int[] counts = entry.getValue();
            out.println("[CLASS] " + entry.getKey().getName() + ": " + counts[0] + "/" + counts[1] + " passed"
                + (counts[0] == counts[1] ? "" : ", " + (counts[1] - counts[0]) + " failed"));
        }
        out.println("GameTest total: " + tests.size() + " tests, " + (tests.size() - failures) + " passed, " + failures + " failed");
        out.flush();
        return failures;
    }

    private static void runBatchHooks(List<Method> hooks, ServerLevel level, PrintStream out, String when)
    {
        if (hooks == null)
        {
            return;
        }
        for (Method hook : hooks)
        {
            try
            {
                hook.setAccessible(true);
                hook.invoke(null, level);
            }
            catch (InvocationTargetException e)
            {
                out.println("[BATCH] " + when + " hook " + hook.getDeclaringClass().getSimpleName() + "." + hook.getName() + " threw " + e.getCause());
            }
            catch (ReflectiveOperationException e)
            {
                out.println("[BATCH] " + when + " hook " + hook.getName() + " could not run: " + e);
            }
        }
    }

    private static final class Result
    {
        boolean passed;
        String message;
        long ticks;
    }

    private static Result runOne(MinecraftServer server, ServerLevel level, TestDef test, BlockPos origin)
    {
        Result result = new Result();
        Run run = new Run(level, origin);
        try
        {
            Vec3i size = TestStructures.prepare(level, origin, test.template());
            run.size = size;
        }
        catch (RuntimeException e)
        {
            result.message = "Could not prepare the test area: " + e;
            return result;
        }
        GameTestHelper helper = new GameTestHelper(run);
        try
        {
            test.method().setAccessible(true);
            test.method().invoke(null, helper);
        }
        catch (InvocationTargetException e)
        {
            run.fail(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            run.fail(e);
        }
        while (!run.done)
        {
            if (run.tick >= test.timeout())
            {
                run.fail(new IllegalStateException("Didn't succeed or fail within " + test.timeout() + " ticks"
                    + (run.lastRetryError != null ? " (last check: " + describe(run.lastRetryError) + ")" : "")));
                break;
            }
            try
            {
                server.m_5705_(() -> true);
            }
            catch (RuntimeException | LinkageError | StackOverflowError e)
            {
                run.fail(e);
                break;
            }
            run.tick++;
            run.runTick();
        }
        clearEntities(level, origin, run.size);
        result.passed = run.error == null;
        result.message = run.error == null ? "" : describe(run.error);
        result.ticks = run.tick;
        return result;
    }

    /** Like vanilla's cleanup: entities (not players) left in the test's area are discarded. */
    private static void clearEntities(ServerLevel level, BlockPos origin, Vec3i size)
    {
        if (size == null)
        {
            return;
        }
        AABB box = new AABB(origin.m_123341_() - 2, origin.m_123342_() - 2, origin.m_123343_() - 2,
            origin.m_123341_() + size.m_123341_() + 2, origin.m_123342_() + size.m_123342_() + 2, origin.m_123343_() + size.m_123343_() + 2);
        try
        {
            for (Entity entity : level.m_6443_(Entity.class, box, e -> !(e instanceof Player)))
            {
                entity.m_146870_();
            }
        }
        catch (RuntimeException e)
        {
            // Cleanup failures do not change the test's result.
        }
    }

    private static String describe(Throwable error)
    {
        String message = error.getMessage();
        String type = error.getClass().getSimpleName();
        StackTraceElement where = null;
        for (StackTraceElement element : error.getStackTrace())
        {
            if (element.getClassName().startsWith("net.soltatra."))
            {
                where = element;
                break;
            }
        }
        String text = type.equals("GameTestAssertException") ? String.valueOf(message) : type + ": " + message;
        return where == null ? text : text + " [at " + where.getClassName().substring(where.getClassName().lastIndexOf('.') + 1) + ":" + where.getLineNumber() + "]";
    }

    /** The state of one running test, driven by the helper's calls and the runner's ticks. */
    public static final class Run
    {
        public final ServerLevel level;
        public final BlockPos origin;
        public Vec3i size;
        public long tick;
        boolean done;
        Throwable error;
        Throwable lastRetryError;
        private final List<long[]> order = new ArrayList<>();
        private final List<Runnable> scheduled = new ArrayList<>();
        private final List<Runnable> everyTick = new ArrayList<>();
        private final List<Runnable> succeedWhen = new ArrayList<>();

        Run(ServerLevel level, BlockPos origin)
        {
            this.level = level;
            this.origin = origin;
        }

        public void succeed()
        {
            if (!done)
            {
                done = true;
            }
        }

        public void fail(Throwable cause)
        {
            if (!done)
            {
                done = true;
                error = cause;
            }
        }

        public void runAt(long when, Runnable task)
        {
            order.add(new long[] {when, scheduled.size()});
            scheduled.add(task);
        }

        public void onEachTick(Runnable task)
        {
            everyTick.add(task);
        }

        public void succeedWhen(Runnable check)
        {
            succeedWhen.add(check);
        }

        void runTick()
        {
            List<long[]> due = new ArrayList<>();
            for (long[] entry : order)
            {
                if (entry[0] <= tick)
                {
                    due.add(entry);
                }
            }
            due.sort(Comparator.comparingLong((long[] e) -> e[0]).thenComparingLong(e -> e[1]));
            order.removeAll(due);
            for (long[] entry : due)
            {
                if (done)
                {
                    return;
                }
                guarded(scheduled.get((int) entry[1]));
            }
            for (Runnable task : new ArrayList<>(everyTick))
            {
                if (done)
                {
                    return;
                }
                guarded(task);
            }
            if (!done && !succeedWhen.isEmpty())
            {
                try
                {
                    for (Runnable check : succeedWhen)
                    {
                        check.run();
                    }
                    succeed();
                }
                catch (GameTestAssertException e)
                {
                    // Like vanilla's thenWaitUntil: a failed assertion is retried next tick.
                    lastRetryError = e;
                }
                catch (Throwable t)
                {
                    fail(t);
                }
            }
        }

        private void guarded(Runnable task)
        {
            try
            {
                task.run();
            }
            catch (Throwable t)
            {
                fail(t);
            }
        }
    }

    private static void collect(Class<?> holder, List<TestDef> tests, Map<String, List<Method>> after)
    {
        GameTestHolder annotation = holder.getAnnotation(GameTestHolder.class);
        String namespace = annotation.value();
        PrefixGameTestTemplate classPrefix = holder.getAnnotation(PrefixGameTestTemplate.class);
        String className = holder.getSimpleName().toLowerCase(Locale.ROOT);
        Method[] methods = holder.getDeclaredMethods();
        java.util.Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods)
        {
            if (!Modifier.isStatic(method.getModifiers()))
            {
                continue;
            }
            GameTest test = method.getAnnotation(GameTest.class);
            if (test != null && method.getParameterCount() == 1 && method.getParameterTypes()[0] == GameTestHelper.class)
            {
                // Only the template, batch and timeout are read from the annotation. Vanilla also
                // honours setupTicks (a delay before the test starts), rotationSteps (a rotated
                // template) and required = false (a failure that does not count). Here every test
                // starts at once, unrotated, and every failure adds to the returned count.
                String template = pick(test.m_177046_(), test.template(), "");
                String batch = pick(test.m_177043_(), test.batch(), "defaultBatch");
                int timeout = test.m_177042_() != 100 ? test.m_177042_() : test.timeoutTicks();
                String name = className + "." + method.getName().toLowerCase(Locale.ROOT);
                if (template.isEmpty())
                {
                    template = method.getName().toLowerCase(Locale.ROOT);
                }
                PrefixGameTestTemplate methodPrefix = method.getAnnotation(PrefixGameTestTemplate.class);
                boolean prefix = methodPrefix != null ? methodPrefix.value() : classPrefix == null || classPrefix.value();
                String templateId = template.contains(":") ? template
                    : namespace + ":" + (prefix ? className + "." + template : template);
                tests.add(new TestDef(holder, method, namespace + ":" + name, templateId, batch, timeout));
            }
            AfterBatch afterBatch = method.getAnnotation(AfterBatch.class);
            if (afterBatch != null)
            {
                after.computeIfAbsent(afterBatch.m_177036_(), b -> new ArrayList<>()).add(method);
            }
        }
    }

    private static String pick(String srg, String mojang, String fallback)
    {
        if (!srg.equals(fallback) && !srg.isEmpty())
        {
            return srg;
        }
        if (!mojang.equals(fallback) && !mojang.isEmpty())
        {
            return mojang;
        }
        return fallback;
    }

    /** Every class annotated @GameTestHolder(namespace) in the roots that hold META-INF/mods.toml. */
    static List<Class<?>> findHolders(String namespace)
    {
        ClassLoader loader = GameTestRunner.class.getClassLoader();
        Set<String> names = new LinkedHashSet<>();
        try
        {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements())
            {
                URL toml = tomls.nextElement();
                if ("file".equals(toml.getProtocol()))
                {
                    Path root = Paths.get(toml.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root))
                    {
                        files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                    }
                }
                else if ("jar".equals(toml.getProtocol()))
                {
                    JarURLConnection connection = (JarURLConnection) toml.openConnection();
                    try (JarFile jar = new JarFile(connection.getJarFileURL().getFile()))
                    {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements())
                        {
                            String name = entries.nextElement().getName();
                            if (name.endsWith(".class"))
                            {
                                names.add(name);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        List<Class<?>> holders = new ArrayList<>();
        for (String file : names)
        {
            if (file.startsWith("standin/") || file.startsWith("net/minecraft/") || file.startsWith("net/minecraftforge/"))
            {
                continue;
            }
            String className = file.substring(0, file.length() - ".class".length()).replace('/', '.');
            try
            {
                Class<?> c = Class.forName(className, false, loader);
                GameTestHolder holder = c.getAnnotation(GameTestHolder.class);
                if (holder != null && holder.value().equals(namespace))
                {
                    holders.add(c);
                }
            }
            catch (Throwable ignored)
            {
                // Classes that cannot be linked are not test holders the run can use.
            }
        }
        holders.sort(Comparator.comparing(Class::getName));
        return holders;
    }
}
