/*
 * Declares the Viewer's options in a multiblockViewer section of a Forge config. There are five
 * energy amounts as longs and eight integer limits for scanning, caching, saved projects, planned
 * exceptions and client rendering. All values are built once in the static initializer, and the
 * finished spec is wrapped in SPEC. ViewerContent registers SPEC as a server config.
 */
package net.soltatra.chaosmod.viewer;

import net.soltatra.chaosmod.config.StartupConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ViewerConfig {
    private ViewerConfig() {}
    public static final StartupConfigSpec SPEC;
    public static final ForgeConfigSpec.LongValue CAPACITY, INPUT, STANDBY, PREVIEW, PROJECTION;
    public static final ForgeConfigSpec.IntValue WORK, CACHE_BYTES, MAX_PROJECTS, MAX_OVERRIDES;
    public static final ForgeConfigSpec.IntValue PREVIEW_CELLS, HOLOGRAM_CELLS, CLIENT_SCAN, HOLOGRAM_DISTANCE;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("multiblockViewer");
        // Each energy value accepts 1 up to Long.MAX_VALUE, so no cost or capacity can be set to
        // zero.
        CAPACITY = b.defineInRange("energyCapacity", 256_000L, 1L, Long.MAX_VALUE);
        INPUT = b.defineInRange("energyInputPerTick", 2048L, 1L, Long.MAX_VALUE);
        STANDBY = b.defineInRange("standbyFEPerTick", 4L, 1L, Long.MAX_VALUE);
        PREVIEW = b.defineInRange("previewFEPerTick", 8L, 1L, Long.MAX_VALUE);
        PROJECTION = b.defineInRange("projectionFEPerTick", 32L, 1L, Long.MAX_VALUE);
        WORK = b.comment("Maximum cells examined per physical Viewer and tick, shared fairly between online projects; native audits use an equally bounded budget.")
            .defineInRange("scanCellsPerTick", 512, 16, 65_536);
        // The default 16 * 1024 * 1024 is 16,777,216 bytes, and the allowed range runs from 4,096
        // up to 268,435,456 bytes.
        CACHE_BYTES = b.comment("Technical 2-bit status-cache budget per active projection. Increase for enormous projects; dimensions remain unrestricted.")
            .defineInRange("statusCacheBytes", 16 * 1024 * 1024, 4096, 256 * 1024 * 1024);
        MAX_PROJECTS = b.comment("Technical persistence bound per player.")
            .defineInRange("savedProjectsPerPlayer", 64, 1, 1024);
        MAX_OVERRIDES = b.comment("Maximum explicit Planned Build exceptions per project; defaults are generated lazily.")
            .defineInRange("plannedOverrides", 8192, 1, 32_768);
        PREVIEW_CELLS = b.defineInRange("previewRenderCells", 4096, 128, 32_768);
        HOLOGRAM_CELLS = b.defineInRange("hologramRenderCells", 1024, 64, 8192);
        CLIENT_SCAN = b.defineInRange("clientCellChecks", 2048, 64, 65_536);
        HOLOGRAM_DISTANCE = b.defineInRange("hologramDistance", 48, 8, 128);
        // pop closes the section opened by push. It has to run before build, so that every value
        // sits inside multiblockViewer.
        b.pop();
        SPEC = new StartupConfigSpec(b.build());
    }
}
