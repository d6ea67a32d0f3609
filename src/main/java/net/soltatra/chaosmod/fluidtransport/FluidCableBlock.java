/*
 * A cable block that keeps one ConnectionType for each of its six sides on top of the waterlogged
 * state it inherits. It picks initial connections from its neighbours when placed. After placement
 * or a neighbour change on the server, it hands the work to its FluidCableEntity's
 * updateConnections. Its hit shape is a small central cube joined by one arm for each connected
 * side, so the outline matches the multipart model that FluidCableAssets builds from the same
 * properties.
 */
package net.soltatra.chaosmod.fluidtransport;

import net.soltatra.chaosmod.block.custom.WaterloggedCableBlock;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class FluidCableBlock extends WaterloggedCableBlock {
    public static final EnumProperty<ConnectionType> NORTH = EnumProperty.m_61587_("north", ConnectionType.class);
    public static final EnumProperty<ConnectionType> SOUTH = EnumProperty.m_61587_("south", ConnectionType.class);
    public static final EnumProperty<ConnectionType> EAST = EnumProperty.m_61587_("east", ConnectionType.class);
    public static final EnumProperty<ConnectionType> WEST = EnumProperty.m_61587_("west", ConnectionType.class);
    public static final EnumProperty<ConnectionType> UP = EnumProperty.m_61587_("up", ConnectionType.class);
    public static final EnumProperty<ConnectionType> DOWN = EnumProperty.m_61587_("down", ConnectionType.class);

    /**
     * Kept per block so the entity and other code can tell which tier a placed cable belongs to;
     * every tier shares this class.
     */
    private final FluidCableTier tier;

    public FluidCableBlock(FluidCableTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        // The default state is dry with every side NONE, so a freshly created state shows only the
        // centre part.
        BlockState state = this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false);
        for (Direction direction : Direction.values()) {
            state = state.m_61124_(property(direction), ConnectionType.NONE);
        }
        m_49959_(state);
    }

    public FluidCableTier tier() {
        return tier;
    }

    /**
     * The switch covers all six directions; the property names match Direction names, which
     * FluidCableAssets relies on when it looks them up by name.
     */
    public static EnumProperty<ConnectionType> property(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // The super call must stay: it contributes WATERLOGGED, which the constructor sets.
        // Without it, setting that property on the default state would fail.
        super.m_7926_(builder);
        builder.m_61104_(NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // The shape-building lambda is handed to cachedCableShape instead of being run directly.
        return cachedCableShape(state, () -> {
            // Coordinates are in sixteenths of a block: the core is the 4×4×4 cube from 6 to 10 on
            // each axis.
            VoxelShape shape = Block.m_49796_(6.0, 6.0, 6.0, 10.0, 10.0, 10.0);
            for (Direction direction : Direction.values()) {
                if (state.m_61143_(property(direction)) != ConnectionType.NONE) {
                    VoxelShape arm = switch (direction) {
                        case NORTH -> Block.m_49796_(6.0, 6.0, 0.0, 10.0, 10.0, 6.0);
                        case SOUTH -> Block.m_49796_(6.0, 6.0, 10.0, 10.0, 10.0, 16.0);
                        case EAST -> Block.m_49796_(10.0, 6.0, 6.0, 16.0, 10.0, 10.0);
                        case WEST -> Block.m_49796_(0.0, 6.0, 6.0, 6.0, 10.0, 10.0);
                        case UP -> Block.m_49796_(6.0, 10.0, 6.0, 10.0, 16.0, 10.0);
                        case DOWN -> Block.m_49796_(6.0, 0.0, 6.0, 10.0, 6.0, 10.0);
                    };
                    // Each arm runs from the core's face out to the block edge; for example, EAST
                    // spans x 10–16, so east neighbours meet it flush.
                    shape = Shapes.m_83110_(shape, arm);
                }
            }
            return shape;
        });
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Forces the block to draw through its block-state model, which is the multipart
        // definition built for each tier.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Starts from the parent's placement state, so waterlogging is decided there, and only the
        // six connection sides are changed below.
        BlockState state = super.m_5573_(context);
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = context.m_8083_().m_121945_(direction);
            // Only neighbours in loaded chunks are read, so placing a cable near an unloaded edge
            // leaves that side NONE.
            if (context.m_43725_().m_46805_(neighborPos)) {
                BlockEntity neighbor = context.m_43725_().m_7702_(neighborPos);
                // Another cable connects both ways unless it has forced its facing side (the
                // opposite direction) off. In that case the side stays NONE even if it could
                // expose a handler, because the else branch is skipped.
                if (neighbor instanceof FluidCableEntity cable) {
                    if (!cable.isForcedDisconnected(direction.m_122424_())) state = state.m_61124_(property(direction), ConnectionType.INPUT_OUTPUT);
                } else if (FluidCableEntity.handler(neighbor, direction.m_122424_()) != null) {
                    state = state.m_61124_(property(direction), ConnectionType.OUTPUT);
                }
            }
        }
        return state;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Only the server recomputes connections, so client states change only through state sync.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof FluidCableEntity cable) cable.updateConnections();
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        super.m_6861_(state, level, pos, neighbor, neighborPos, moving);
        // Runs on every neighbour update so connections follow blocks being added, removed or
        // changed next to the cable.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof FluidCableEntity cable) cable.updateConnections();
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every tier creates the same entity class; the entity type it belongs to is registered
        // for all tier blocks in FluidCableContent.
        return new FluidCableEntity(pos, state);
    }
}
