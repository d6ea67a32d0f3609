/*
 * Defines a six-sided item transport cable block whose state holds one ConnectionType per side. On
 * placement each side is set from whatever block entity sits next to it: another cable, an item
 * handler or a Container. The outline is a central 4-pixel cube with an arm for every side that is
 * not NONE. Server-side placement, removal and neighbour changes refresh the cable's block entity
 * and notify the manager kept in ItemNetworkSavedData, so the saved item network follows the
 * cables in the world.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.entity.ZenithTransporterCableBlockEntity;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.jetbrains.annotations.Nullable;

public class ZenithTransporterCableBlock extends WaterloggedCableBlock {

    /**
     * One property per Direction, mapped by getProperty; each side can be NONE or another
     * ConnectionType independently.
     */
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);

    /**
     * Boxes are in sixteenths of a block: the core spans 6 to 10 on every axis, and each arm runs
     * from the core out to that face, e.g. NORTH_SHAPE covers z 0 to 6.
     */
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);

    public ZenithTransporterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is unconnected on all six sides and not waterlogged; m_5573_ replaces
        // the sides with real connections when the block is placed.
        m_49959_(this.f_49792_.m_61090_()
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
        // The parent's properties, including WATERLOGGED, must be registered before the six side
        // properties are added.
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The supplier ORs in one arm per connected side, whatever its ConnectionType. For
        // example, NORTH and UP connected give the core plus the z 0 to 6 and y 10 to 16 arms. The
        // supplier is handed to the parent's cachedCableShape.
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
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Starts from the parent's placement state so that the parent's properties are kept, then
        // sets every side from the neighbouring block entities.
        return getInitialState(ctx.m_43725_(), ctx.m_8083_(), super.m_5573_(ctx));
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    private BlockState getInitialState(LevelAccessor level, BlockPos pos, BlockState state) {
        // Each of the six directions is visited once, so every side property is written even when
        // its result is NONE.
        for (Direction d : Direction.values()) {
            state = state.m_61124_(getProperty(d), getInitialConnection(level, pos, d));
        }
        return state;
    }

    /**
     * Checks run in order, and the first match wins. A neighbouring cable gives INPUT_OUTPUT.
     * Other block entities give OUTPUT if they expose an item handler on the face toward this
     * cable or are a Container. An empty neighbour position or anything else gives NONE.
     */
    private ConnectionType getInitialConnection(LevelAccessor level, BlockPos pos, Direction d) {
        BlockEntity neighbor = level.m_7702_(pos.m_121945_(d));
        if (neighbor == null) return ConnectionType.NONE;
        if (neighbor instanceof ITransporterCable) return ConnectionType.INPUT_OUTPUT;

        // The capability is asked for on the opposite side. For example, a chest to the east is
        // queried on its west face, the face that touches this cable.
        if (neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, d.m_122424_()).isPresent()) {
            return ConnectionType.OUTPUT;
        }
        if (neighbor instanceof Container) return ConnectionType.OUTPUT;
        return ConnectionType.NONE;
    }

    private EnumProperty<ConnectionType> getProperty(Direction d) {
        // The switch covers all six Direction values, so no default branch is needed.
        return switch (d) {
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
        // Skips client-side levels, so the saved network data is only read and changed on the
        // server.
        if (level.f_46443_) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ZenithTransporterCableBlockEntity cableBE) {
            // The block entity recomputes its connections before the network manager is told a
            // cable was placed at this position.
            cableBE.updateConnections();
        }
        ItemNetworkSavedData.get(serverLevel).getManager().onCablePlaced(level, pos);
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Runs only when the block itself changes. A state change that keeps this block, such as a
        // side or waterlogging update, neither notifies the manager nor reaches super.
        if (!pState.m_60713_(pNewState.m_60734_())) {
            if (!pLevel.f_46443_ && pLevel instanceof ServerLevel serverLevel) {
                ItemNetworkSavedData.get(serverLevel).getManager().onCableRemoved(pLevel, pPos);
            }
            super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean isMoving) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, isMoving);
        // The same server-only guard as placement. The manager hears about changed connections
        // only when this position still holds the cable's block entity.
        if (level.f_46443_) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ZenithTransporterCableBlockEntity cableBE) {
            cableBE.updateConnections();
            ItemNetworkSavedData.get(serverLevel).getManager().onCableConnectionsChanged(level, pos);
        }
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // Each cable position gets its own ZenithTransporterCableBlockEntity, which the placement
        // and neighbour handlers look up and update.
        return new ZenithTransporterCableBlockEntity(pPos, pState);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returns null for every block entity type, so this block supplies no ticker to its block
        // entity.
        return null;
    }

}
