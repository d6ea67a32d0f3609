/*
 * Runs an item-transport cable block with six ConnectionType properties, one for each Direction,
 * on top of a waterlogging-capable cable base. At placement, each side's value is derived from the
 * neighbouring block entity. The outline is the centre cube plus one arm for every side that is
 * not NONE. On the server, placement, removal and neighbour updates refresh the cable block
 * entity's connections and report to the level's item-network manager, taken from
 * ItemNetworkSavedData. No ticker is provided, so network activity is driven only by these events.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.NovaTransporterCableBlockEntity;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.soltatra.chaosmod.transport.ItemNetworkSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.jetbrains.annotations.Nullable;

public class NovaTransporterCableBlock extends WaterloggedCableBlock {
    /**
     * The names given here are the keys these values use within the block state, one for each
     * side.
     */
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);


    // Shape constants
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    /**
     * On one axis, each arm runs from the block's edge (0 or 16) to the centre cube's 6–10 span.
     * On the other two axes it matches the cube's 6–10 cross-section.
     */
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);


    public NovaTransporterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state has all six sides at NONE and is not waterlogged; WATERLOGGED is
        // inherited from the base class.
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
        // Calling super first registers the inherited WATERLOGGED property, which the
        // constructor's default state depends on.
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The union is built inside a supplier passed to cachedCableShape. Any non-NONE value adds
        // an arm, so a state with only NORTH=OUTPUT and UP=INPUT_OUTPUT gives the centre cube
        // joined with the north and up arms.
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
    public @Nullable BlockState m_5573_(BlockPlaceContext context) {
        // The state from the inherited placement logic is kept, and its six connection properties
        // are then overwritten from the neighbours.
        return this.getInitialState(context.m_43725_(), context.m_8083_(), super.m_5573_(context));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // This only delegates, so the six connection properties are not recomputed here.
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    private BlockState getInitialState(LevelAccessor level, BlockPos pos, BlockState state) {
        // Each of the six directions is checked once, and each result is written to that side's
        // property.
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(getProperty(dir), getInitialConnection(level, pos, dir));
        }
        return state;
    }

    /**
     * Checks run in a fixed order. With no block entity the result is NONE. Another cable gives
     * INPUT_OUTPUT, even if it also exposes an item handler. An item handler on the side facing
     * this cable gives OUTPUT, and so does a plain Container. Anything else is NONE. So a
     * neighbour that is only a Container makes that side OUTPUT.
     */
    private ConnectionType getInitialConnection(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
        if (neighbor == null) return ConnectionType.NONE;
        if (neighbor instanceof ITransporterCable) return ConnectionType.INPUT_OUTPUT;
        if (neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) return ConnectionType.OUTPUT;
        if (neighbor instanceof Container) return ConnectionType.OUTPUT;
        return ConnectionType.NONE;
    }

    private EnumProperty<ConnectionType> getProperty(Direction dir) {
        // The switch covers all six Direction constants, so every case returns a property and no
        // default is needed.
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    //Network
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);

        // Only the logical server refreshes connections or touches the saved network data.
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof NovaTransporterCableBlockEntity cableBE) {
                // The block entity's connections are updated before the manager is told about the
                // placement.
                cableBE.updateConnections();
            }

            var networkManager = ItemNetworkSavedData.get(serverLevel).getManager();
            networkManager.onCablePlaced(level, pos);
        }
    }



    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a change to a different block counts as a removal, so a change to a side property
        // or to waterlogging on this cable does not reach onCableRemoved.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
                var manager = ItemNetworkSavedData.get(serverLevel).getManager();
                manager.onCableRemoved(level, pos);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);

        // The manager hears about a connection change only if a cable block entity exists here,
        // and only after that entity has refreshed its connections.
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof NovaTransporterCableBlockEntity cableBE) {
                cableBE.updateConnections();

                ItemNetworkSavedData.get(serverLevel).getManager()
                        .onCableConnectionsChanged(level, pos);
            }
        }
    }


    // Block Entity
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NovaTransporterCableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // No ticker on either side, so the cable does nothing per tick.
        return null;
    }
}
