/*
 * Passes every config operation to a wrapped ForgeConfigSpec while keeping two flags that decide
 * what isCorrecting reports. updating is set during each acceptConfig and correct call.
 * watchingReady is cleared by every acceptConfig and set only by enableWatching, which runs for
 * all constructed specs when the server is about to start. Until then the spec reports itself as
 * correcting.
 */
package net.soltatra.chaosmod.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.IConfigSpec;

/**
 * Wraps a {@link ForgeConfigSpec} and reports it as correcting until watching is enabled,
 * so a config watcher stays out while the config is being bound or corrected.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class StartupConfigSpec extends UnmodifiableConfigWrapper<ForgeConfigSpec> implements IConfigSpec<StartupConfigSpec> {
    /**
     * Every instance registers here when constructed and none is removed; the copy-on-write list
     * lets the start event iterate while another thread adds a spec.
     */
    private static final List<StartupConfigSpec> SPECS = new CopyOnWriteArrayList<>();
    /**
     * Both flags are volatile and isCorrecting is not synchronized, so another thread can read
     * them without waiting for the lock held during acceptConfig or correct.
     */
    private volatile boolean watchingReady;
    private volatile boolean updating;

    public StartupConfigSpec(ForgeConfigSpec delegate) {
        super(delegate);
        SPECS.add(this);
    }

    public boolean isLoaded() {
        return config.isLoaded();
    }

    @Override
    public synchronized void acceptConfig(CommentedConfig data) {
        updating = true;
        // Any rebinding, including unbinding with null, closes the gate until enableWatching runs
        // again.
        watchingReady = false;
        // The finally block resets updating even when the delegate throws.
        try {
            config.acceptConfig(data);
        } finally {
            updating = false;
        }
    }

    @Override
    public boolean isCorrecting() {
        return !watchingReady || updating || config.isCorrecting();
    }

    @Override
    public synchronized boolean isCorrect(CommentedConfig data) {
        return config.isCorrect(data);
    }

    @Override
    public synchronized int correct(CommentedConfig data) {
        updating = true;
        try {
            return config.correct(data);
        } finally {
            updating = false;
        }
    }

    @Override
    public synchronized void afterReload() {
        config.afterReload();
    }

    public synchronized void enableWatching() {
        // Watching opens only if the delegate reports a loaded config, so calling this on an
        // unbound spec leaves it closed.
        watchingReady = config.isLoaded();
    }

    /**
     * Enables watching for every created spec once the server is about to start.
     */
    @SubscribeEvent
    public static void serverAboutToStart(ServerAboutToStartEvent event) {
        SPECS.forEach(StartupConfigSpec::enableWatching);
    }
}
