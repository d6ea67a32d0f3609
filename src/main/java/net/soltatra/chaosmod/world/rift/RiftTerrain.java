/*
 * Decides which blocks a rift may convert, what they become, and how strongly a position is
 * affected. safe filters by the block itself, its chunk and a 5×4×5 neighbourhood. variant maps a
 * source block to a tiered material. influence gives a weight that fades with distance from the
 * center, with the edge made irregular by a noise patch.
 */
package net.soltatra.chaosmod.world.rift;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.worldgen.feature.RealityMaterialsFeature;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class RiftTerrain {
    public static boolean natural(BlockState s) {
        // Whitelist of fourteen block types; any other block is rejected by safe.
        return s.m_60713_(Blocks.f_50440_) || s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50546_)
            || s.m_60713_(Blocks.f_152549_) || s.m_60713_(Blocks.f_50069_) || s.m_60713_(Blocks.f_50334_)
            || s.m_60713_(Blocks.f_50228_) || s.m_60713_(Blocks.f_50122_) || s.m_60713_(Blocks.f_152550_)
            || s.m_60713_(Blocks.f_152496_) || s.m_60713_(Blocks.f_49992_) || s.m_60713_(Blocks.f_49993_)
            || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50129_);
    }

    public static boolean safe(LevelAccessor level, BlockPos p) {
        BlockState s = level.m_8055_(p);
        // The block must have no block entity and must pass the fluid check, and the chunk's
        // m_62769_ collection must be empty.
        if(s.m_155947_() || level.m_7702_(p) != null || !s.m_60819_().m_76178_()
            || !natural(s) || !level.m_46865_(p).m_62769_().isEmpty()) return false;
        // reject when anything nearby is unloaded or looks player-made
        for(BlockPos other : BlockPos.m_121940_(p.m_7918_(-2, -1, -2), p.m_7918_(2, 2, 2))) {
            // The box from -2,-1,-2 to +2,+2,+2 covers 100 positions; any one that is unloaded
            // rejects the position.
            if(!level.m_46805_(other)) return false;
            BlockState n = level.m_8055_(other);
            if(n.m_155947_() || n.m_204336_(BlockTags.f_13090_) || n.m_204336_(BlockTags.f_13091_)
                || n.m_204336_(BlockTags.f_13103_) || n.m_204336_(BlockTags.f_13031_)
                || n.m_204336_(BlockTags.f_13030_) || n.m_60713_(Blocks.f_50091_)
                || n.m_60713_(Blocks.f_50058_) || n.m_60713_(Blocks.f_50076_)) return false;
        }
        return true;
    }

    public static BlockState variant(BlockState source, int tier, long seed, BlockPos pos) {
        // f_50440_ always becomes kind 16; other blocks take the feature's kind, and negative
        // kinds clamp to 0.
        int kind = source.m_60713_(Blocks.f_50440_) ? 16 : RealityMaterialsFeature.kind(source,
            seed, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return RealityMaterials.get(tier, Math.max(0, kind)).m_49966_();
    }

    public static double influence(long seed, BlockPos center, BlockPos pos, double radius) {
        double dx = pos.m_123341_() - center.m_123341_();
        double dz = pos.m_123343_() - center.m_123343_();
        // The seed is mixed so this noise is not the same as other patch calls on the same seed,
        // and coordinates are tripled so it varies faster.
        double taint = RealityMaterialsFeature.patch(seed ^ 0x73a92fL, pos.m_123341_() * 3, pos.m_123343_() * 3);
        double d = Math.sqrt(dx * dx + dz * dz) / (radius * (.65 + .35 * taint));
        // Example: radius 20 with taint 0.5 gives an effective radius of 16.5; a position 8.25
        // away gives d = 0.5, so the weight is 0.5 * 0.675 = 0.3375.
        return Math.max(0, 1 - d) * (.35 + .65 * taint);
    }
}
