/*
 * Two game tests check the sky-island terrain. The first finds the first of 100 grid cells that
 * `RealityWorldType.at` reports as `SKY_ISLANDS`. It scans `SkyIslandTerrain.column` near that
 * cell for a thick, non-rocky column, generates that chunk, and counts matching blocks over its
 * full 16x16 footprint. The second calls `column` directly with fixed seeds and bounds to check
 * determinism, seed sensitivity, gaps, ponds and height spread. Both pass their conditions with
 * messages to `m_246336_` and finish with `m_177412_`.
 */
package net.soltatra.chaosmod.world.reality;

import java.util.Objects;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class SkyIslandGameTests {
    @GameTest(m_177046_ = "control_test", m_177042_ = 2000)
    public static void overworldLandAboveVoid(GameTestHelper h) {
        ServerLevel realities = h.m_177100_().m_7654_().m_129880_(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
        BlockPos center = null;
        // Both loop conditions stop once `center` is set, so it is the first match in gx-major
        // order.
        for (int gx = 0; gx < 10 && center == null; gx++) {
            for (int gz = 0; gz < 10 && center == null; gz++) {
                if (RealityWorldType.at(gx, gz) == RealityWorldType.SKY_ISLANDS) {
                    // For example, gx=2 and gz=3 give (129096, 0, 179096).
                    center = new BlockPos(gx * 50000 + 29096, 0, gz * 50000 + 29096);
                }
            }
        }
        h.m_246336_(center != null, "Find sky region");
        // Find a thick, dry, non-rocky island column near the region.
        BlockPos sample = null;
        // Covers a 512x512 square in +x/+z from `center` on an 8-block step (64x64 = 4096 columns)
        // and stops at the first match.
        for (int dx = 0; dx < 512 && sample == null; dx += 8) for (int dz = 0; dz < 512 && sample == null; dz += 8) {
            int x = center.m_123341_() + dx, z = center.m_123343_() + dz;
            SkyIslandTerrain.Column column = SkyIslandTerrain.column(
                    realities.m_7328_(), x, z, realities.m_141937_(), realities.m_151558_());
            // `water() < top()` holds when there is no pond, because `water` is then
            // `Integer.MIN_VALUE`. It fails at pond centres, where water sits 3 above top, and the
            // thickness must exceed 35.
            if (column != null && !column.rocky() && column.water() < column.top() && column.top() - column.bottom() > 35) {
                sample = new BlockPos(x, column.top(), z);
            }
        }
        h.m_246336_(sample != null, "Find thick grassy island");
        // Load and generate the sampled chunk.
        realities.m_46745_(sample);

        int grass = 0, dirt = 0, stone = 0;
        // `& ~15` rounds down to a multiple of 16, also for negatives: -5 becomes -16.
        int baseX = sample.m_123341_() & ~15, baseZ = sample.m_123343_() & ~15;
        for (int x = baseX; x < baseX + 16; x++) {
            for (int z = baseZ; z < baseZ + 16; z++) {
                h.m_246336_(realities.m_8055_(new BlockPos(x, realities.m_141937_() + 8, z)).m_60795_(), "Void stays clear below islands");
                // Starting 24 above the floor matches the lowest `bottom` that `column` normally
                // clamps to.
                for (int y = realities.m_141937_() + 24; y < realities.m_151558_() - 8; y++) {
                    BlockState s = realities.m_8055_(new BlockPos(x, y, z));
                    if (s.m_60713_(Blocks.f_50440_)) grass++;
                    if (s.m_60713_(Blocks.f_50493_)) dirt++;
                    if (s.m_60713_(Blocks.f_50069_)) stone++;
                    // Stops at the first material whose block matches. Kinds 5 and 14 to 16 add to
                    // `dirt`, and any non-soil kind also adds to `stone`.
                    for (RealityMaterials.Material m : RealityMaterials.ALL) {
                        if (!s.m_60713_(m.block().get())) continue;
                        if (m.kind() == 5
                                || m.kind() >= 14
                                && m.kind() <= 16) dirt++;
                        if (!RealityMaterials.isSoil(m.kind())) stone++;
                        break;
                    }
                }
            }
        }
        // Requires more than 20 `grass`, 40 `dirt` and 300 `stone` blocks across the 256 columns.
        h.m_246336_(grass > 20 && dirt > 40 && stone > 300, "Real generated island retains grass, soil and a rocky body");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void seededVariety(GameTestHelper h) {
        int air = 0, land = 0, ponds = 0;
        int minTop = 999, maxTop = -999, changedSeed = 0;
        // The 128x128 lattice gives 16384 samples with floor -64 and limit 320.
        for (int x = -512; x < 512; x += 8) {
            for (int z = -512; z < 512; z += 8) {
                var a = SkyIslandTerrain.column(1234L, x, z, -64, 320);
                var b = SkyIslandTerrain.column(9876L, x, z, -64, 320);
                // Recomputing seed 1234 after a 9876 call shows that no state carries between
                // calls. Record equality compares all four components, and `Objects.equals` also
                // matches two nulls.
                var again = SkyIslandTerrain.column(1234L, x, z, -64, 320);
                h.m_246336_(Objects.equals(a, again), "Deterministic columns across generation order");
                if (!Objects.equals(a, b)) changedSeed++;
                if (a == null) air++;
                else {
                    land++;
                    // Only pond centres set water (base+4) above top (base+1).
                    if (a.water() > a.top()) ponds++;
                    minTop = Math.min(minTop, a.top());
                    maxTop = Math.max(maxTop, a.top());
                    // A top below 305 follows from `column` capping top at limit-16 = 304.
                    h.m_246336_(a.bottom() < a.top() && a.bottom() > -40 && a.top() < 305, "Bounded, nonempty land with room for trees");
                }
            }
        }
        // Each threshold guards one property, such as more than 1000 of the 16384 samples changing
        // with the seed, and a top range wider than 70.
        h.m_246336_(air > 1000 && land > 1000 && ponds > 10 && maxTop - minTop > 70 && changedSeed > 1000,
                "Gaps, lakes, varied elevations and world-seed variation");
        h.m_177412_();
    }
}
