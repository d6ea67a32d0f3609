/*
 * Abstract base for cable blocks that adds a WATERLOGGED flag and a per-instance shape cache keyed
 * by which faces are connected. Subclasses must call super from m_7926_ to keep WATERLOGGED and
 * can start their placement state from super.m_5573_. The factory they pass to cachedCableShape
 * must give a shape that depends only on the set of faces that are not NONE.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract  class WaterloggedCableBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    // Cache dos shapes por bitmask (DOWN=1, UP=2, NORTH=4, SOUTH=8, WEST=16, EAST=32)
    private final VoxelShape[] connectionShapes = new VoxelShape[64];

    protected WaterloggedCableBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Builds a 6-bit mask: for each Direction it looks up, in this block's state definition, the
     * property found by dir.m_122433_() and sets bit 1 << ordinal when that property exists and is
     * not NONE. The factory is called only on the first miss for a mask, e.g. UP and EAST gives
     * 2|32=34. Locking on the block instance keeps two threads from filling a slot at once.
     */
    protected final synchronized VoxelShape cachedCableShape(BlockState state, Supplier<VoxelShape> factory) {
        int mask = 0;
        for (Direction dir : Direction.values()) {
            Property<? extends Comparable<?>> property = state.m_60734_().m_49965_().m_61081_(dir.m_122433_());
            if (property != null && state.m_61143_(property) != ConnectionType.NONE) {
                mask |= 1 << dir.ordinal();
            }
        }
        if (connectionShapes[mask] == null) connectionShapes[mask] = factory.get();
        return connectionShapes[mask];
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(WATERLOGGED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // WATERLOGGED becomes true only when the fluid at the placement position has type
        // Fluids.f_76193_; every other property keeps its default.
        return m_49966_()
                .m_61124_(WATERLOGGED, context.m_43725_().m_6425_(context.m_8083_()).m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // Reports the state from Fluids.f_76193_.m_76068_(false) while WATERLOGGED is set,
        // otherwise defers to super.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(WATERLOGGED)) {
            // On every neighbour update a waterlogged cable schedules a Fluids.f_76193_ tick at
            // its own position, with the delay from m_6718_(level), before super computes the
            // returned state.
            level.m_186469_(pos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(level));
        }
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }
}
