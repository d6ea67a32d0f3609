// Stand-in for Minecraft's net.minecraft.world.level.ClipContext, written from chaosmod's calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another: which block shapes and fluids stop it. */
public class ClipContext
{
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity)
    {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
    }

    public Vec3 getTo() { return to; }
    public Vec3 m_45693_() { return getTo(); }

    public Vec3 getFrom() { return from; }
    public Vec3 m_45702_() { return getFrom(); }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collisionContext); }
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) { return getBlockShape(state, level, pos); }

    /** Whether the ray stops at this fluid. */
    public boolean isFluid(FluidState state) { return fluid.canPick(state); }
    public boolean m_45698_(FluidState state) { return isFluid(state); }

    public enum Block
    {
        COLLIDER,
        OUTLINE,
        VISUAL,
        FALLDAMAGE_RESETTING;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx)
        {
            return switch (this)
            {
                // Vanilla gives FALLDAMAGE_RESETTING a full block for blocks tagged
                // fall_damage_resetting and an empty shape otherwise, not the collision shape.
                case COLLIDER, FALLDAMAGE_RESETTING -> state.getCollisionShape(level, pos, ctx);
                case OUTLINE -> state.getShape(level, pos, ctx);
                case VISUAL -> state.m_60771_(level, pos, ctx);
            };
        }
    }

    public enum Fluid
    {
        NONE,
        SOURCE_ONLY,
        ANY,
        WATER;

        boolean canPick(FluidState state)
        {
            return switch (this)
            {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_ || state.m_76152_() == net.minecraft.world.level.material.Fluids.f_76192_;
            };
        }
    }
}
