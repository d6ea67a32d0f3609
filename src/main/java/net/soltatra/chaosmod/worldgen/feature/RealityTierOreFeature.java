/*
 * Places ore veins for one tier of reality. Before any block is written, the origin must pass four
 * gates in order: deposit-block states only in rift levels, a matching tier, a non-zero
 * resourceGrade, and a random roll against that grade's chance. A passing origin gets one vein
 * from placeVein, or two at grade 4. Each vein rechecks the tier at every position and uses
 * canReplaceInReality to decide which blocks it may overwrite.
 */
package net.soltatra.chaosmod.worldgen.feature;

import com.mojang.serialization.Codec;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.RealityDepositBlock;
import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class RealityTierOreFeature extends Feature<RealityTierOreFeatureConfiguration> {
    public RealityTierOreFeature(Codec<RealityTierOreFeatureConfiguration> codec) { super(codec); }

    @Override public boolean m_142674_(FeaturePlaceContext<RealityTierOreFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();
        RealityTierOreFeatureConfiguration config = context.m_159778_();
        GeneratedReality reality = RealityRegionResolver.resolve(origin);
        // Only states whose block is a RealityDepositBlock are limited to rift levels; other
        // states pass this gate in any level.
        if (config.state().m_60734_() instanceof RealityDepositBlock && !RealityStabilityEvents.isRift(level.m_6018_())) return false;
        if (reality.tier != config.tier()) return false;
        int grade = reality.resourceGrade;
        if (grade == 0) return false;
        // The chances are indexed by grade from 0 to 4: grade 1 places 25% of the time, grade 2
        // 60%, grade 3 85%, and grade 4 always, because a draw never exceeds 1.0.
        double[] chances = {0, .25, .60, .85, 1.0};
        if (random.m_188500_() > chances[grade]) return false;
        boolean placed = placeVein(level, random, origin, config);
        // Grade 4 realities get a second vein from the same origin.
        if (grade == 4) placed |= placeVein(level, random, origin, config);
        return placed;
    }

    private boolean placeVein(WorldGenLevel level, RandomSource random, BlockPos origin,
                              RealityTierOreFeatureConfiguration config) {
        boolean placed = false;
        for (int i = 0; i < config.size(); i++) {
            // Offsets span -3 to 3 in x and z and -2 to 2 in y, a 7x5x7 box of 245 positions.
            // Draws can repeat, so a size of 64 may cover fewer distinct blocks.
            BlockPos pos = origin.m_7918_(random.m_188503_(7) - 3, random.m_188503_(5) - 2, random.m_188503_(7) - 3);
            BlockState state = level.m_8055_(pos);
            // Rechecking the tier at each position stops a vein from spilling into an adjacent
            // region of another tier.
            if (RealityRegionResolver.resolve(pos).tier == config.tier() && canReplaceInReality(level, pos, state)) {
                level.m_7731_(pos, config.state(), 2);
                placed = true;
            }
        }
        return placed;
    }

    /**
     * Only solid blocks without fluids or block entities are replaced; air, existing
     * deposits, gateway blocks and a few protected blocks are never touched.
     */
    private boolean canReplaceInReality(WorldGenLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_60734_() instanceof RealityDepositBlock || !level.m_6425_(pos).m_76178_()
                || level.m_6425_(pos).m_205070_(FluidTags.f_13131_) || level.m_6425_(pos).m_205070_(FluidTags.f_13132_)) return false;
        return !state.m_60713_(Blocks.f_50752_) && !state.m_60713_(Blocks.f_49990_)
                && !state.m_60713_(Blocks.f_49991_)
                && !state.m_60713_(ModBlocks.GATEWAY_FRAME.get())
                && !state.m_60713_(ModBlocks.GATEWAY_TERMINAL.get())
                && !state.m_60713_(ModBlocks.GATEWAY_PORTAL.get())
                && !state.m_155947_() && !state.m_60713_(Blocks.f_50083_)
                && !state.m_60713_(Blocks.f_50359_) && !state.m_60713_(Blocks.f_50036_)
                && !state.m_60713_(Blocks.f_50191_)
                && !state.m_60812_(level, pos).m_83281_();
    }
}
