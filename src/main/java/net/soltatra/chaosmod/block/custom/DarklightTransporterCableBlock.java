/*
 * Connects item-transport cables to their neighbours by storing a ConnectionType for each of six
 * sides in the block state. The sides are filled in at placement from the surrounding block
 * entities and later refreshed through the block entity's updateConnections. At placement, another
 * ITransporterCable gives INPUT_OUTPUT, an item-handler capability or a Container gives OUTPUT,
 * and anything else gives NONE. The collision shape is the centre cube plus one arm per connected
 * side, built through cachedCableShape. Where f_46443_ is false, placing, removing and neighbour
 * changes notify the manager held in ItemNetworkSavedData; no ticker is supplied.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.DarklightTransporterCableBlockEntity;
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

public class DarklightTransporterCableBlock extends WaterloggedCableBlock {
    /**
     * Each side property holds a ConnectionType; getProperty maps a Direction to its property.
     */
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);


    /**
     * The centre is a 4-pixel cube spanning 6..10 on every axis; each arm fills the space from it
     * to one face, e.g. NORTH_SHAPE covers z 0..6 and UP_SHAPE covers y 10..16.
     */
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);

    public DarklightTransporterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state: dry and NONE on all six sides; m_5573_ overwrites the sides on placement.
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
        // The parent registers its own properties first, including the WATERLOGGED property set in
        // the constructor.
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The shape builder goes to cachedCableShape with the state; it unions one arm per side
        // not NONE, e.g. NORTH=OUTPUT and UP=INPUT_OUTPUT yield centre + north arm + up arm.
        return this.cachedCableShape(state, () -> {
            VoxelShape shape = CENTER_SHAPE;

            if (state.m_61143_(NORTH) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, NORTH_SHAPE);
            }
            if (state.m_61143_(SOUTH) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, SOUTH_SHAPE);
            }
            if (state.m_61143_(EAST) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, EAST_SHAPE);
            }
            if (state.m_61143_(WEST) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, WEST_SHAPE);
            }
            if (state.m_61143_(UP) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, UP_SHAPE);
            }
            if (state.m_61143_(DOWN) != ConnectionType.NONE) {
                shape = Shapes.m_83110_(shape, DOWN_SHAPE);
            }

            return shape;
        });
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Starts from the parent's placement state and replaces all six side values from the
        // current neighbours.
        return getInitialState(ctx.m_43725_(), ctx.m_8083_(), super.m_5573_(ctx));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only delegates; side values are not recomputed here but through m_6861_ and the block
        // entity's updateConnections.
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    private BlockState getInitialState(LevelAccessor level, BlockPos pos, BlockState state) {
        // Every Direction is visited, so no side keeps the constructor's default.
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(getProperty(dir), getInitialConnection(level, pos, dir));
        }
        return state;
    }

    private ConnectionType getInitialConnection(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));

        // No block entity on that side means NONE, whatever block is there.
        if (neighbor == null) {
            return ConnectionType.NONE;
        }

        // Checked first, so a neighbouring cable gets INPUT_OUTPUT even if it also exposes an item
        // handler.
        if (neighbor instanceof ITransporterCable) {
            return ConnectionType.INPUT_OUTPUT;
        }

        // The capability is requested on side dir.m_122424_() of the neighbour; if present, this
        // cable connects to it as OUTPUT.
        if (neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
            return ConnectionType.OUTPUT;
        }

        // A Container without that capability still counts as OUTPUT.
        if (neighbor instanceof Container) {
            return ConnectionType.OUTPUT;
        }

        return ConnectionType.NONE;
    }

    private EnumProperty<ConnectionType> getProperty(Direction dir) {
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);

        // Connection refresh and network registration happen only where f_46443_ is false.
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);

            if (be instanceof DarklightTransporterCableBlockEntity cableBE) {
                // Runs before onCablePlaced, so the manager is notified after the entity has
                // refreshed its connections.
                cableBE.updateConnections();
            }

            ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // A state change on the same block, such as a side value update, returns early: no removal
        // notice and no parent call.
        if (pState.m_60713_(pNewState.m_60734_())) return;

        if (!pLevel.f_46443_ && pLevel instanceof ServerLevel serverLevel) {
            // Notified before the parent call, while the block entity at pPos is still in place.
            ItemNetworkSavedData.get(serverLevel).getManager().onCableRemoved(pLevel, pPos);
        }

        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);

        // Neighbour updates are ignored where f_46443_ is true.
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);

            if (be instanceof DarklightTransporterCableBlockEntity cableBE) {
                cableBE.updateConnections();

                // The manager hears about the change only when the position still holds a cable
                // block entity, and only after updateConnections.
                ItemNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(level, pos);
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new DarklightTransporterCableBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker on either side, so this block never ticks its cable entity.
        return null;
    }
}
