/*
 * Runs two GameTests against a StartupConfigSpec built around a fresh ForgeConfigSpec. The first
 * walks a file-backed config through startup: unbound, bound, saved with watching enabled,
 * corrected, unloaded and reopened. After each step it checks whether a separate watcher thread
 * would be let in. The second binds in-memory configs, first a corrected default one and then a
 * synced one, and checks that the original Forge values follow each binding.
 */
package net.soltatra.chaosmod.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * GameTests for the watcher gating and value binding of {@link StartupConfigSpec}.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class StartupConfigGameTests {
    @GameTest(m_177046_ = "control_test", m_177043_ = "config_startup")
    public static void startupWatcherWaitsForFinalSaveAndPreservesSettings(GameTestHelper helper) throws Exception {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.LongValue energy = builder.defineInRange("energy", 256000L, 1L, Long.MAX_VALUE);
        ForgeConfigSpec.IntValue work = builder.defineInRange("work", 512, 16, 65536);
        StartupConfigSpec spec = new StartupConfigSpec(builder.build());
        // A real temp file backs the config under test, and the finally block deletes it even when
        // a check throws.
        Path path = Files.createTempFile("chaosmod-config-startup-", ".toml");

        try (CommentedFileConfig file = CommentedFileConfig.builder(path).sync().autosave().build()) {
            file.load();
            // A brand-new spec has never had watching enabled, so isCorrecting is true and the
            // watcher is refused.
            helper.m_246336_(!watcherCanEnter(spec), "Watcher cannot read or back up a new unbound config");

            spec.acceptConfig(file);
            // acceptConfig clears the watching flag, so binding alone never reopens the gate.
            helper.m_246336_(!watcherCanEnter(spec), "Watcher stays excluded after binding until ConfigTracker's final save");

            file.save();
            spec.enableWatching();
            helper.m_246336_(watcherCanEnter(spec), "Normal hot reload is restored after startup");

            file.set("energy", 12345L);
            // 0 is below the range 16..65536, so correction sets work to its minimum of 16, while
            // 12345 lies within 1..Long.MAX_VALUE and is kept.
            file.set("work", 0);
            spec.correct(file);
            spec.afterReload();
            helper.m_246336_(energy.get() == 12345L && work.get() == 16,
                    "Correction retains valid customized values and clamps invalid fields using Forge's range policy");

            spec.acceptConfig(null);
            helper.m_246336_(!watcherCanEnter(spec), "Unloading closes the gate before another world is opened");

            // Reloading and rebinding the same file checks that the saved values survive; watching
            // has to be enabled again after the rebind.
            file.load();
            spec.acceptConfig(file);
            file.save();
            spec.enableWatching();
            helper.m_246336_(energy.get() == 12345L && work.get() == 16,
                    "Reopening preserves saved settings");
        } finally {
            // Unbinds the spec before the temp file is removed, however the try block ends.
            spec.acceptConfig(null);
            Files.deleteIfExists(path);
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "config_startup")
    public static void defaultsAndServerSyncStillBindForgeValues(GameTestHelper helper) {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.LongValue limit = builder.defineInRange("limit", 2048L, 1L, Long.MAX_VALUE);
        StartupConfigSpec spec = new StartupConfigSpec(builder.build());

        CommentedConfig defaults = CommentedConfig.inMemory();
        // Correcting the empty in-memory config fills in the declared default, so binding it gives
        // 2048 with no file at all.
        spec.correct(defaults);
        spec.acceptConfig(defaults);
        helper.m_246336_(limit.get() == 2048L, "Client default SERVER values are available before a world opens");

        CommentedConfig synced = CommentedConfig.inMemory();
        synced.set("limit", 8192L);
        spec.acceptConfig(synced);
        helper.m_246336_(limit.get() == 8192L,
                "Server-synced in-memory config still updates the original Forge ConfigValues");
        spec.acceptConfig(null);
        helper.m_177412_();
    }

    /**
     * Calls isCorrecting from a separate thread and waits up to two seconds. If the call blocks,
     * the thread is still alive and the test fails with an AssertionError instead of hanging.
     * Returns true only when the spec reports that it is not correcting.
     */
    private static boolean watcherCanEnter(StartupConfigSpec spec) throws InterruptedException {
        AtomicBoolean entered = new AtomicBoolean();
        Thread watcher = new Thread(() -> entered.set(!spec.isCorrecting()), "chaosmod-config-test-watcher");
        watcher.start();
        watcher.join(2000L);
        if (watcher.isAlive()) {
            throw new AssertionError("Config watcher check blocked");
        }
        return entered.get();
    }
}
