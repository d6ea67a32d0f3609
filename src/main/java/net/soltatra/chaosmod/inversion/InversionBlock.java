/*
 * Defines the block for every inversion part, with per-part material settings and a subclass
 * chosen by part. create maps the core to a ticking machine entity and the ports and terminal to a
 * port entity. Glass gets overrides for light and face rendering, and the conduit adds six arm
 * flags and a cached hit shape. Placing, removing or changing a neighbour asks
 * InversionMachineEntity to invalidate nearby machines, so the structure re-checks itself when its
 * blocks change. Clicking the terminal binds it to its owning core and opens the menu, while the
 * fluid ports pass held containers to the fluid handler.
 */
package net.soltatra.chaosmod.inversion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class InversionBlock extends Block {
    /**
     * Every part has FACING with a default of SOUTH, even parts whose model ignores it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * One flag per direction, indexed by Direction ordinal. Only the conduit adds these to its
     * state definition, so they exist only in conduit states.
     */
    public static final BooleanProperty[] ARMS = java.util.Arrays.stream(Direction.values()).map(dir -> BooleanProperty.m_61465_(dir.m_122433_())).toArray(BooleanProperty[]::new);
    public final InversionPart part;

    protected InversionBlock(InversionPart part) {
        super(properties(part));
        this.part = part;
        // This runs after super, so the default state being edited already contains FACING.
        m_49959_(m_49966_().m_61124_(FACING, Direction.SOUTH));
    }

    private static BlockBehaviour.Properties properties(InversionPart part) {
        // Glass copies a different base block and sound from every other part, and all parts share
        // the two strength values 5 and 25.
        var props = BlockBehaviour.Properties.m_60926_(part == InversionPart.GLASS ? Blocks.f_50058_ : Blocks.f_50075_).m_60913_(5.0F, 25.0F).m_60918_(part == InversionPart.GLASS ? SoundType.f_56744_ : SoundType.f_56743_);
        if (part != InversionPart.GLASS) props.m_60999_();
        if (part == InversionPart.GLASS || part == InversionPart.CONDUIT || part == InversionPart.MATRIX_CASING || part == InversionPart.EMITTER || part == InversionPart.EMITTER_SUPPORT)
            props.m_60955_();
        // For these four parts, both predicates return false for every state and position.
        if (part == InversionPart.GLASS || part == InversionPart.EMITTER || part == InversionPart.EMITTER_SUPPORT || part == InversionPart.CONDUIT)
            props.m_60971_((s, l, p) -> false).m_60960_((s, l, p) -> false);
        if (part == InversionPart.GLASS) props.m_60924_((s, l, p) -> false);
        // For the core, this function returns 5 for every state.
        if (part == InversionPart.CORE) props.m_60953_(s -> 5);
        return props;
    }

    /**
     * The checks run in order, so CORE is matched first and any part for which port() holds goes
     * to Port. Any part left over gets a plain block with no entity.
     */
    public static InversionBlock create(InversionPart part) {
        if (part == InversionPart.CORE) return new Core(part);
        if (part.port() || part == InversionPart.TERMINAL) return new Port(part);
        if (part == InversionPart.GLASS) return new Glass(part);
        if (part == InversionPart.CONDUIT) return new Conduit(part);
        return new InversionBlock(part);
    }

    /**
     * Recomputes all six arm flags from InversionTopology.canConnect. The given state must carry
     * the ARMS properties, as a conduit state does.
     */
    public static BlockState connectedState(LevelAccessor level, BlockPos position, BlockState state) {
        for (Direction side : Direction.values())
            state = state.m_61124_(ARMS[side.ordinal()], InversionTopology.canConnect(level, position, side));
        return state;
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); }
    /**
     * The facing is derived from the placement context.
     */
    @Override public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_()); }
    /**
     * These two methods only remap FACING; the conduit extends both to also move its arm flags.
     */
    @Override public BlockState m_6843_(BlockState state, Rotation rotation) { return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING))); }
    @Override public BlockState m_6943_(BlockState state, Mirror mirror) { return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING))); }

    /**
     * Equal states are skipped, so setting the same state again does not invalidate nearby
     * machines.
     */
    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.m_6807_(state, level, pos, old, moving);
        if (!state.equals(old)) InversionMachineEntity.invalidateNear(level, pos);
    }

    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // As on placement, a removal that leaves the state unchanged triggers no invalidation.
        if (!state.equals(next)) InversionMachineEntity.invalidateNear(level, pos);
        super.m_6810_(state, level, pos, next, moving);
    }

    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moving) {
        // Invalidation centres on the neighbour that changed, not on this block.
        InversionMachineEntity.invalidateNear(level, from);
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (part == InversionPart.TERMINAL) {
            // Only the server binds the terminal and opens screens; the client just returns the
            // result below.
            if (!level.f_46443_ && player instanceof ServerPlayer server) {
                InversionMachineEntity core = InversionMachineEntity.owner(level, pos);
                // The menu opens only when an owning core exists and accepts a binding for this
                // position and facing; otherwise the player gets the missing-core message. The
                // extra data holds the core position and then the terminal position, so it must be
                // read back in that order.
                if (core != null && core.bindTerminal(pos, state.m_61143_(FACING)))
                    NetworkHooks.openScreen(server, new SimpleMenuProvider((id, inventory, p) -> new InversionMenu(id, inventory, core, pos), Component.m_237115_("block.chaosmod.matter_inversion_terminal")), (java.util.function.Consumer<net.minecraft.network.FriendlyByteBuf>) buffer -> { buffer.m_130064_(core.m_58899_()); buffer.m_130064_(pos); });
                else player.m_5661_(Component.m_237115_("gui.chaosmod.inversion.missing_core"), true);
            }
            // The terminal handles the click whether or not a core was found.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Only the two fluid ports accept containers, and only under the same level check as the
        // terminal. On the client they report SUCCESS when the held item is a fluid container.
        // Every other case falls through to PASS.
        if ((part == InversionPart.STELLAR_PORT || part == InversionPart.DARKLIGHT_PORT) && !level.f_46443_ && net.minecraftforge.fluids.FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.m_82434_()))
            return InteractionResult.SUCCESS;
        if ((part == InversionPart.STELLAR_PORT || part == InversionPart.DARKLIGHT_PORT) && level.f_46443_ && net.minecraftforge.fluids.FluidUtil.getFluidHandler(player.m_21120_(hand)).isPresent())
            return InteractionResult.SUCCESS;
        return InteractionResult.PASS;
    }

    private static final class Core extends InversionBlock implements EntityBlock {
        Core(InversionPart part) { super(part); }
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new InversionMachineEntity(pos, state); }
        @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // The ticker is returned only on the server and only for the machine entity type. The
            // null returned on the client means the core entity never ticks there.
            return !level.f_46443_ && type == InversionContent.MACHINE_ENTITY.get() ? (l, p, s, be) -> ((InversionMachineEntity) be).tick() : null;
        }
    }

    private static final class Port extends InversionBlock implements EntityBlock {
        Port(InversionPart part) { super(part); }
        /**
         * The four ports and the terminal all get this entity.
         */
        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new InversionPortEntity(pos, state); }
    }

    private static final class Glass extends InversionBlock {
        Glass(InversionPart part) { super(part); }
        /**
         * These overrides ignore state and position and return fixed values.
         */
        @Override public int m_7753_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return 0; }
        @Override public boolean m_7420_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return true; }
        @Override public float m_7749_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p) { return 1.0F; }
        @Override public VoxelShape m_5909_(BlockState s, net.minecraft.world.level.BlockGetter l, BlockPos p, CollisionContext c) { return net.minecraft.world.phys.shapes.Shapes.m_83040_(); }
        /**
         * A face touching another block of this same glass is skipped; any other neighbour falls
         * back to the parent's test.
         */
        @Override public boolean m_6104_(BlockState state, BlockState adjacent, Direction side) { return adjacent.m_60713_(this) || super.m_6104_(state, adjacent, side); }
    }

    private static final class Conduit extends InversionBlock {
        // shapes cached by a bitmask of connected arms, one bit per direction ordinal
        private final VoxelShape[] shapes = new VoxelShape[64];
        /**
         * The parent constructor sets a default holding FACING. This one then clears all six arms,
         * so a new conduit starts unconnected.
         */
        Conduit(InversionPart part) {
            super(part);
            BlockState state = m_49966_();
            for (BooleanProperty arm : ARMS) state = state.m_61124_(arm, false);
            m_49959_(state);
        }

        /**
         * Keeps FACING from the parent and adds the six arms, so rotation and mirroring can work
         * on both.
         */
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            super.m_7926_(builder);
            builder.m_61104_(ARMS);
        }

        @Override public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos adjacent) {
            // Only the arm toward the changed side is recomputed; the other five keep their
            // values.
            return state.m_61124_(ARMS[side.ordinal()], InversionTopology.canConnect(level, pos, side));
        }

        @Override public BlockState m_5573_(BlockPlaceContext context) {
            // Starts from the parent's facing state and fills in all six arms, because a fresh
            // placement has received no neighbour updates yet.
            return connectedState(context.m_43725_(), context.m_8083_(), super.m_5573_(context));
        }

        @Override public VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) {
            int mask = 0;
            // Bit i is set when the arm at ordinal i is on, so arms at ordinals 0 and 2 give mask
            // 5. Six bits give the 64 cache slots.
            for (Direction dir : Direction.values()) if (state.m_61143_(ARMS[dir.ordinal()])) mask |= 1 << dir.ordinal();
            // Each shape is built on first use for its mask and reused after that. It depends only
            // on the arm flags, not on FACING or position.
            if (shapes[mask] == null) {
                // The centre cube spans 5 to 11 on every axis, and each arm is a 4-wide bar from
                // the cube to the block face.
                VoxelShape shape = Block.m_49796_(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);
                for (Direction dir : Direction.values()) {
                    if (!state.m_61143_(ARMS[dir.ordinal()])) continue;
                    VoxelShape arm = switch (dir) {
                        case NORTH -> Block.m_49796_(6.0, 6.0, 0.0, 10.0, 10.0, 5.0);
                        case SOUTH -> Block.m_49796_(6.0, 6.0, 11.0, 10.0, 10.0, 16.0);
                        case WEST -> Block.m_49796_(0.0, 6.0, 6.0, 5.0, 10.0, 10.0);
                        case EAST -> Block.m_49796_(11.0, 6.0, 6.0, 16.0, 10.0, 10.0);
                        case DOWN -> Block.m_49796_(6.0, 0.0, 6.0, 10.0, 5.0, 10.0);
                        case UP -> Block.m_49796_(6.0, 11.0, 6.0, 10.0, 16.0, 10.0);
                    };
                    // Each connected arm is merged into the growing union.
                    shape = net.minecraft.world.phys.shapes.Shapes.m_83110_(shape, arm);
                }
                shapes[mask] = shape;
            }
            return shapes[mask];
        }

        @Override public BlockState m_6843_(BlockState state, Rotation rotation) {
            BlockState result = super.m_6843_(state, rotation);
            // Values are read from the original state and written into result under the rotated
            // direction, so moving one arm never overwrites another before it is read. An arm
            // whose direction the rotation maps to d ends up stored at d.
            for (Direction dir : Direction.values()) result = result.m_61124_(ARMS[rotation.m_55954_(dir).ordinal()], state.m_61143_(ARMS[dir.ordinal()]));
            return result;
        }

        @Override public BlockState m_6943_(BlockState state, Mirror mirror) {
            BlockState result = super.m_6943_(state, mirror);
            // Mirroring uses the same remapping, and a direction the mirror leaves in place keeps
            // its own flag.
            for (Direction dir : Direction.values()) result = result.m_61124_(ARMS[mirror.m_54848_(dir).ordinal()], state.m_61143_(ARMS[dir.ordinal()]));
            return result;
        }
    }
}
