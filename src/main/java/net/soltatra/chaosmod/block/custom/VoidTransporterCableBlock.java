/*
 * Item-transport cable block that keeps one ConnectionType per face in its own state property and
 * builds its shape from a centre cube plus an arm for each face that is not NONE, cached through
 * cachedCableShape. At placement each face is classified once from the neighbouring block entity.
 * Later neighbour changes refresh the TransporterCableBlockEntity through updateConnections
 * instead of the state. Placement, neighbour changes and removal are reported to the manager held
 * in ItemNetworkSavedData for the ServerLevel. No ticker is ever returned, so the cable does no
 * per-tick work of its own.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.TransporterCableBlockEntity;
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

public class VoidTransporterCableBlock extends WaterloggedCableBlock {
    // Direções
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    /**
     * cachedCableShape finds these face properties by looking each one up with dir.m_122433_(); a
     * face whose property it cannot find is left out of the cache mask.
     */
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST  = EnumProperty.m_61587_("east",  ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST  = EnumProperty.m_61587_("west",  ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP    = EnumProperty.m_61587_("up",    ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN  = EnumProperty.m_61587_("down",  ConnectionType.class);

    /**
     * Centre cube spans 6..10 on every axis; each arm runs from the cube to its face, e.g.
     * NORTH_SHAPE spans z 0..6, so all six arms together form three 4-wide bars crossing the
     * block.
     */
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);

    public VoidTransporterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default is dry and unconnected on every face; WATERLOGGED is only present because the
        // superclass registers it.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(WATERLOGGED, false)
                .m_61124_(NORTH, ConnectionType.NONE)
                .m_61124_(SOUTH, ConnectionType.NONE)
                .m_61124_(EAST, ConnectionType.NONE)
                .m_61124_(WEST, ConnectionType.NONE)
                .m_61124_(UP, ConnectionType.NONE)
                .m_61124_(DOWN, ConnectionType.NONE));
    }

    //---- BLOCKSTATE ----
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // super adds WATERLOGGED; without this call the constructor and the superclass would refer
        // to a property the state does not have.
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    //---- FORMA ----
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The lambda runs at most once per connection mask, so it must depend only on which faces
        // are not NONE; INPUT_OUTPUT and OUTPUT arms look the same. E.g. NORTH and UP connected
        // gives centre ∪ NORTH_SHAPE ∪ UP_SHAPE, stored at index 4|2=6.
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
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    //---- DETETAR BLOCKS ----

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // super fills WATERLOGGED from the fluid at the position, then getInitialState overwrites
        // all six face properties on top of that state.
        return getInitialState(ctx.m_43725_(), ctx.m_8083_(), super.m_5573_(ctx));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the superclass's waterlogging work happens here; face properties are not recomputed
        // on neighbour changes, so they keep the values chosen at placement.
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    //---- PRE-CONFIG ----

    private BlockState getInitialState(LevelAccessor level, BlockPos pos, BlockState state) {
        // Direction.values() yields all six faces, so every face property is written, including
        // those that end up NONE.
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(getProperty(dir), getInitialConnection(level, pos, dir));
        }
        return state;
    }

    private ConnectionType getInitialConnection(LevelAccessor level, BlockPos pos, Direction dir) {
        BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));
        // Checks run in order: no block entity gives NONE; another cable gives INPUT_OUTPUT before
        // the capability test; an item handler exposed on the face dir.m_122424_() or a plain
        // Container gives OUTPUT; anything else gives NONE. E.g. a Container to the east yields
        // EAST=OUTPUT.
        if (neighbor == null) return ConnectionType.NONE;
        if (neighbor instanceof ITransporterCable) return ConnectionType.INPUT_OUTPUT;

        if (neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
            return ConnectionType.OUTPUT;
        }
        if (neighbor instanceof Container) {
            return ConnectionType.OUTPUT;
        }
        return ConnectionType.NONE;
    }

    private EnumProperty<ConnectionType> getProperty(Direction dir) {
        // Exhaustive switch over all six Direction constants, so no default branch is needed.
        return switch (dir) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    //---- REGISTAR NETWORK ----

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // When f_46443_ is true it returns early; the ServerLevel check below is what allows
        // ItemNetworkSavedData.get to be called.
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof TransporterCableBlockEntity cableBE) {
                // Runs before onCablePlaced, so the manager is notified after the entity has
                // recomputed its connections; a missing or different entity skips the refresh but
                // the manager is still notified.
                cableBE.updateConnections();
            }
            ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(level, pos);
            return;
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Both the manager notification and the super call happen only when the new block differs;
        // a state-only change of this cable, such as waterlogging, does neither. The manager hears
        // of the removal before super runs.
        if (!pState.m_60713_(pNewState.m_60734_())) {
            if (!pLevel.f_46443_ && pLevel instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel).getManager().onCableRemoved(pLevel, pPos);
            }
            super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        if (level.f_46443_) return;

        if (level instanceof ServerLevel serverLevel) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof TransporterCableBlockEntity cableBE) {
                cableBE.updateConnections();
                // Unlike placement, the manager is told here only when the entity is a
                // TransporterCableBlockEntity.
                ItemNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(level, pos);
            }
            return;
        }
    }

    //---- BE ----

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new TransporterCableBlockEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returns null for every level, state and type, so this block never ticks; its work
        // happens in the placement, removal and neighbour handlers.
        return null;
    }
}
