/*
 * Cable block whose state records a ConnectionType for each of six directions, chosen from the
 * neighbouring block entity, and whose outline is a central hub plus one arm for every direction
 * that is not NONE. On placement, getInitialState fills all six values, starting from the parent's
 * placement state. On the server, the block entity's updateConnections runs when the block is
 * added or a neighbour changes. The ItemNetworkSavedData manager is told of each placement,
 * removal or connection change. The cable gets a block entity but no ticker, so all its work is
 * driven by these callbacks.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.BasicTransporterCableBlockEntity;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.transport.ITransporterCable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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

/**
 * Cable block that physically connects to inventories and cables
 * based on proximity and item capabilities.
 */
public class BasicTransporterCableBlock extends WaterloggedCableBlock {

    // Properties for each direction
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);

    /**
     * The hub spans 6 to 10 in all three coordinate pairs. Each arm keeps that 4-wide
     * cross-section and runs along one axis from the hub face (6 or 10) out to the block edge (0
     * or 16), so the hub plus any set of arms forms one connected piece.
     */
    private static final VoxelShape CENTER_SHAPE = Block.m_49796_(6, 6, 6, 10, 10, 10);
    private static final VoxelShape NORTH_SHAPE = Block.m_49796_(6, 6, 0, 10, 10, 6);
    private static final VoxelShape SOUTH_SHAPE = Block.m_49796_(6, 6, 10, 10, 10, 16);
    private static final VoxelShape WEST_SHAPE = Block.m_49796_(0, 6, 6, 6, 10, 10);
    private static final VoxelShape EAST_SHAPE = Block.m_49796_(10, 6, 6, 16, 10, 10);
    private static final VoxelShape UP_SHAPE = Block.m_49796_(6, 10, 6, 10, 16, 10);
    private static final VoxelShape DOWN_SHAPE = Block.m_49796_(6, 0, 6, 10, 6, 10);

    public BasicTransporterCableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new cable starts unconnected on all six sides and not waterlogged. WATERLOGGED is
        // not declared here, so it comes from WaterloggedCableBlock.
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
        // The parent's properties must be added too, because the constructor's default state sets
        // WATERLOGGED alongside the six direction properties added below.
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The union is produced by a supplier handed to cachedCableShape along with the state. It
        // reads only the six direction properties, so equal states yield the same shape.
        return cachedCableShape(state, () -> {
            VoxelShape shape = CENTER_SHAPE;

            // Any value other than NONE, whether OUTPUT or INPUT_OUTPUT, adds that side's arm; the
            // kind of connection does not change the outline. Example: NORTH=OUTPUT and
            // UP=INPUT_OUTPUT give the hub plus the north and up arms and nothing else.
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
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Calculate initial connections when block is first placed.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The parent's placement state is taken as the base so its own properties survive. Only
        // the six direction properties are then overwritten from the neighbours.
        return getInitialState(ctx.m_43725_(), ctx.m_8083_(), super.m_5573_(ctx));
    }

    /**
     * Neighbor shape updates are left to the parent block.
     */
    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighborState,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return super.m_7417_(state, dir, neighborState, level, pos, neighborPos);
    }

    /**
     * Determine all initial connections based on neighbors.
     */
    private BlockState getInitialState(LevelAccessor level, BlockPos pos, BlockState state) {
        // Direction.values() covers all six sides, so every direction property is set, each from a
        // fresh look at the adjacent position.
        for (Direction dir : Direction.values()) {
            state = state.m_61124_(getProperty(dir), getInitialConnection(level, pos, dir));
        }
        return state;
    }

    /**
     * Get connection type for a specific direction based on what's there.
     */
    private ConnectionType getInitialConnection(LevelAccessor level, BlockPos pos, Direction dir) {
        // Check for block entity in that direction first
        BlockEntity neighbor = level.m_7702_(pos.m_121945_(dir));

        // Only neighbours that have a block entity can connect; a position without one gives NONE.
        if (neighbor == null) {
            return ConnectionType.NONE;
        }

        // Connect to other cables for INPUT_OUTPUT
        if (neighbor instanceof ITransporterCable) {
            // Checked before the capability test, so a neighbouring cable that also offers an item
            // handler still gets the two-way INPUT_OUTPUT rather than OUTPUT.
            return ConnectionType.INPUT_OUTPUT;
        }

        // Check for item handler capability
        // Use opposite direction - capability check looks FROM neighbor's perspective!
        // When we ask "what connects UP", we check "what neighbor offers for DOWN"
        if (neighbor.getCapability(ForgeCapabilities.ITEM_HANDLER, dir.m_122424_()).isPresent()) {
            // Inventories only ever get OUTPUT. Example: for dir EAST, the block entity to the
            // east is asked about its WEST side, and a handler there makes EAST become OUTPUT.
            return ConnectionType.OUTPUT;
        }

        // Also check for vanilla Container (chests, barrels, etc.)
        if (neighbor instanceof net.minecraft.world.Container) {
            // Reached only when the capability check found nothing, so a Container that offers no
            // handler on that side still connects as OUTPUT.
            return ConnectionType.OUTPUT;
        }

        return ConnectionType.NONE;
    }

    /**
     * Map direction to its corresponding property.
     */
    private EnumProperty<ConnectionType> getProperty(Direction dir) {
        // The switch lists every Direction constant, so it needs no default branch and each
        // direction maps to exactly one property.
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
    public void m_6807_(BlockState state, net.minecraft.world.level.Level level,
                        BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);

        // Everything below runs only when f_46443_ is false, and further only on a ServerLevel,
        // because ItemNetworkSavedData is fetched from that level.
        if (level.f_46443_) {
            return;
        }

        // Type pattern automatically handles null check
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Update BlockEntity connections
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof BasicTransporterCableBlockEntity cableBE) {
                // The block entity's connections are recomputed first; only then is the network
                // manager told that a cable now exists at pos.
                cableBE.updateConnections();
            }
            // Register with network
            net.soltatra.chaosmod.transport.ItemNetworkSavedData.get(serverLevel)
                    .getManager().onCablePlaced(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, net.minecraft.world.level.Level level,
                        BlockPos pos, BlockState newState, boolean isMoving) {
        // Removal handling runs only when the new state belongs to a different block. A state
        // change within this block, such as new connection values, leaves the network registration
        // alone.
        if (!state.m_60713_(newState.m_60734_())) {
            // Type pattern for cleaner server-side check
            if (!level.f_46443_ && level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                // The network is told of the removal before the parent's removal handling runs.
                net.soltatra.chaosmod.transport.ItemNetworkSavedData.get(serverLevel)
                        .getManager().onCableRemoved(level, pos);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public void m_6861_(BlockState state, net.minecraft.world.level.Level level,
                        BlockPos pos, net.minecraft.world.level.block.Block block,
                        BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);

        if (level.f_46443_) {
            return;
        }

        // Type pattern for cleaner handling
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            // Update our BlockEntity connections when neighbors change
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof BasicTransporterCableBlockEntity cableBE) {
                // The network hears of a connection change only when this position holds the cable
                // block entity, and only after its connections have been recomputed from the new
                // neighbours.
                cableBE.updateConnections();
                // Notify the network when connections change
                net.soltatra.chaosmod.transport.ItemNetworkSavedData.get(serverLevel)
                        .getManager().onCableConnectionsChanged(level, pos);
            }
        }
    }

    /**
     * Creates a BlockEntity for this cable.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BasicTransporterCableBlockEntity(pos, state);
    }

    /**
     * No ticker needed for cable block entity.
     * Updates happen via events, not ticking.
     */
    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            net.minecraft.world.level.Level level,
            BlockState state,
            BlockEntityType<T> blockEntityType) {
        // Returning null for every level and type means the cable entity is never ticked. Its
        // state changes only through the placement, removal and neighbour callbacks above.
        return null; // No ticking needed
    }
}
