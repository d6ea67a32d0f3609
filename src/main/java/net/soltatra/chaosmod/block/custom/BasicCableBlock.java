package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.BasicCableBlockEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.energy.network.EnergyNetworkSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Energy cable block. The block entity decides each side's connection and writes it into these
 * properties; the block reports placement, neighbour changes and removal to the energy network
 * manager of its level.
 */
public class BasicCableBlock extends WaterloggedCableBlock {

    // Read by the block entity's getProperty, one per side.
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);

    /**
     * Same geometry as the transporter cables: a 6..10 core with one arm per connected side.
     */
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);

    public BasicCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every side starts at NONE and dry; the block entity connects the sides once it loads.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(WATERLOGGED, false)
                .m_61124_(NORTH, ConnectionType.NONE)
                .m_61124_(SOUTH, ConnectionType.NONE)
                .m_61124_(EAST, ConnectionType.NONE)
                .m_61124_(WEST, ConnectionType.NONE)
                .m_61124_(UP, ConnectionType.NONE)
                .m_61124_(DOWN, ConnectionType.NONE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return cachedCableShape(state, () -> {
            VoxelShape shape = CENTER_SHAPE;
            if (state.m_61143_(NORTH) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, NORTH_SHAPE);
            if (state.m_61143_(SOUTH) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, SOUTH_SHAPE);
            if (state.m_61143_(EAST) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, EAST_SHAPE);
            if (state.m_61143_(WEST) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, WEST_SHAPE);
            if (state.m_61143_(UP) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, UP_SHAPE);
            if (state.m_61143_(DOWN) != ConnectionType.NONE) shape = Shapes.m_83110_(shape, DOWN_SHAPE);
            return shape;
        });
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        if (level.f_46443_) {
            return;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Connections first, so the manager sees this cable's sides when it joins a network.
            updateConnections(level.m_7702_(pos));
            EnergyNetworkSavedData.get(serverLevel).getManager().onCablePlaced(serverLevel, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A state change of the same block keeps the cable; only a real removal is reported.
        if (!state.m_60713_(newState.m_60734_())) {
            super.m_6810_(state, level, pos, newState, isMoving);
            // The block entity is gone now, so the manager finds no cable here and drops it,
            // splitting the network if this cable joined two parts.
            if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
                EnergyNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(serverLevel, pos);
            }
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (level.f_46443_) {
            return;
        }
        if (level instanceof ServerLevel serverLevel && updateConnections(level.m_7702_(pos))) {
            EnergyNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(serverLevel, pos);
        }
    }

    /**
     * Lets this tier's cable entity recompute its sides; false when the entity is not one.
     */
    protected boolean updateConnections(@Nullable BlockEntity blockEntity) {
        if (!(blockEntity instanceof BasicCableBlockEntity cableBE)) return false;
        cableBE.updateConnections();
        return true;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BasicCableBlockEntity(pos, state);
    }

    /**
     * The network manager moves the energy, so the cable itself does not tick.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        return null;
    }
}
