// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter, written from chaosmod's calls.
package net.minecraft.world.level;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor
{
    @Nullable
    BlockEntity m_7702_(BlockPos pos);

    BlockState m_8055_(BlockPos pos);

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Nullable
    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    default FluidState getFluidState(BlockPos pos) { return m_6425_(pos); }

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type)
    {
        BlockEntity be = m_7702_(pos);
        return be != null && be.m_58903_() == type ? Optional.of(type.cast(be)) : Optional.empty();
    }
    default <T extends BlockEntity> Optional<T> m_141902_(BlockPos pos, BlockEntityType<T> type) { return getBlockEntity(pos, type); }

    default int getLightEmission(BlockPos pos) { return m_8055_(pos).m_60791_(); }
    default int m_7146_(BlockPos pos) { return getLightEmission(pos); }

    default int getMaxLightLevel() { return 15; }
    default int m_7469_() { return getMaxLightLevel(); }

    /** Block ray trace: walks the grid cells along the segment and tests each block's shape. */
    default BlockHitResult clip(ClipContext ctx)
    {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        if (from.equals(to))
        {
            return BlockHitResult.m_82426_(to, Direction.m_122366_(to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_), BlockPos.m_274446_(to));
        }
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Sampling at every eighth of a block can miss a cell the ray only clips at a corner;
        // vanilla walks exactly the cells the segment crosses.
        int steps = Math.max(1, (int) Math.ceil(len * 8));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++)
        {
            double t = (double) i / steps;
            BlockPos p = BlockPos.m_274561_(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            if (p.equals(last)) continue;
            last = p;
            BlockState state = m_8055_(p);
            VoxelShape shape = ctx.m_45694_(state, this, p);
            // A block hit is returned before the fluid in the same cell is tested; vanilla tests
            // both and returns the nearer hit.
            BlockHitResult hit = shape.m_83220_(from, to, p);
            if (hit != null) return hit;
            FluidState fluid = m_6425_(p);
            if (ctx.m_45698_(fluid))
            {
                VoxelShape fs = fluid.m_76183_(this, p);
                BlockHitResult fhit = fs.m_83220_(from, to, p);
                if (fhit != null) return fhit;
            }
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
    default BlockHitResult m_45547_(ClipContext ctx) { return clip(ctx); }
}
