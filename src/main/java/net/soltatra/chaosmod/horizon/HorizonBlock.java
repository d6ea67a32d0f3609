/*
 * Defines the block for every event horizon part, with placement, rotation and click rules that
 * keep ports and the terminal pointing away from an adjacent control core. Each block carries
 * FACING, PROJECTOR_FACING and OUTPUT, whatever its part. create picks the class: the control core
 * gets a ticking HorizonMachineEntity, ports and the terminal get a HorizonPortEntity, and the
 * rest get no entity. Placing a core reorients its neighbours through orientControls, and placing
 * a port looks for a core through assemblyFacing. State changes, removals and neighbour updates
 * call HorizonMachineEntity.invalidateNear.
 */
package net.soltatra.chaosmod.horizon;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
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
import net.minecraftforge.network.NetworkHooks;

public class HorizonBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Kept apart from FACING and allowed to hold any of the six directions, so a port can point
     * straight up or down from its core.
     */
    public static final DirectionProperty PROJECTOR_FACING = DirectionProperty.m_61549_("projector_facing", Direction.values());
    /**
     * Only the item port's model reads this flag, choosing its "_output" or "_input" model.
     */
    public static final BooleanProperty OUTPUT = BooleanProperty.m_61465_("output");

    /**
     * Fixed for each block instance. Most behaviour below branches on it, and subclasses are used
     * only to attach block entities.
     */
    public final HorizonPart part;

    public HorizonBlock(HorizonPart part) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(6.0f, 30.0f)
            .m_60999_().m_60955_());
        this.part = part;
        // Defaults for every part: FACING east, PROJECTOR_FACING north, OUTPUT false.
        m_49959_(m_49966_().m_61124_(FACING, Direction.EAST)
            .m_61124_(PROJECTOR_FACING, Direction.NORTH).m_61124_(OUTPUT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PROJECTOR_FACING, OUTPUT);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING takes the placement direction reversed for every part. For ports and the
        // terminal, PROJECTOR_FACING points away from an adjacent control core if one is found;
        // otherwise, and for every other part, it comes from the placement context.
        Direction toward = part.port() || part == HorizonPart.TERMINAL
            ? assemblyFacing(context.m_43725_(), context.m_8083_()) : null;
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_())
            .m_61124_(PROJECTOR_FACING, toward == null ? context.m_43719_() : toward);
    }

    /** Direction from an adjacent control core toward this position, or null when none is loaded next to it. */
    private static Direction assemblyFacing(Level level, BlockPos pos) {
        // Checks five sides and returns the first match in Direction.values() order, so with two
        // adjacent cores only one counts. UP is skipped, so a core directly below never matches;
        // this mirrors orientControls, which never turns a block on top of the core. For example,
        // a core directly above gives DOWN.
        for (Direction direction : Direction.values()) {
            if (direction == Direction.UP) continue;
            BlockPos candidate = pos.m_121945_(direction.m_122424_());
            if (level.m_46805_(candidate)
                && HorizonStructure.part(level.m_8055_(candidate)) == HorizonPart.CONTROL_CORE) {
                return direction;
            }
        }
        return null;
    }

    /**
     * Turns each loaded port or terminal on the core's five non-UP sides so that PROJECTOR_FACING
     * points from the core to it. For example, a port east of the core gets EAST.
     */
    public static void orientControls(Level level, BlockPos corePos) {
        if (level.f_46443_) return;
        for (Direction direction : Direction.values()) {
            if (direction == Direction.UP) continue;
            BlockPos pos = corePos.m_121945_(direction);
            if (!level.m_46805_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            HorizonPart part = HorizonStructure.part(state);
            if (part != null && (part.port() || part == HorizonPart.TERMINAL)
                && state.m_61143_(PROJECTOR_FACING) != direction) {
                level.m_7731_(pos, state.m_61124_(PROJECTOR_FACING, direction), 3);
            }
        }
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Both facings rotate together, so a rotated assembly keeps its ports pointing away from
        // the core; mirror below does the same.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)))
            .m_61124_(PROJECTOR_FACING, rotation.m_55954_(state.m_61143_(PROJECTOR_FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)))
            .m_61124_(PROJECTOR_FACING, mirror.m_54848_(state.m_61143_(PROJECTOR_FACING)));
    }

    public static HorizonBlock create(HorizonPart part) {
        // Must agree with HorizonContent: MACHINE_ENTITY accepts only the control core, and
        // PORT_ENTITY accepts only the terminal and the port blocks listed there.
        return part == HorizonPart.CONTROL_CORE ? new Core(part)
            : part.port() || part == HorizonPart.TERMINAL ? new Port(part) : new HorizonBlock(part);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Only the terminal reacts; every other part passes the click on.
        if (part != HorizonPart.TERMINAL) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The screen belongs to the machine that owns this position, found through
            // HorizonMachineEntity.owner; if there is none, the player gets the missing-core
            // message instead.
            HorizonMachineEntity machine = HorizonMachineEntity.owner(level, pos);
            if (machine != null) {
                NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (id, inventory, carried) -> new HorizonMenu(id, inventory, machine, pos),
                    Component.m_237115_("block.chaosmod.event_horizon_forge_terminal")),
                    buffer -> {
                        // The menu's client side receives the machine position first and then the
                        // terminal position; whatever reads the buffer must keep this order.
                        buffer.m_130064_(machine.m_58899_());
                        buffer.m_130064_(pos);
                    });
            } else {
                player.m_5661_(Component.m_237115_("gui.chaosmod.horizon.missing_core"), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_) {
            // A placed core reorients its neighbours. A port or terminal placed later turns itself
            // toward any core it finds, and keeps its placed PROJECTOR_FACING if none is found.
            if (part == HorizonPart.CONTROL_CORE) {
                orientControls(level, pos);
            } else if (part.port() || part == HorizonPart.TERMINAL) {
                Direction toward = assemblyFacing(level, pos);
                if (toward != null && state.m_61143_(PROJECTOR_FACING) != toward) {
                    level.m_7731_(pos, state.m_61124_(PROJECTOR_FACING, toward), 3);
                }
            }
        }
        // Runs on both sides, but only when the state really changed.
        if (!state.equals(oldState)) HorizonMachineEntity.invalidateNear(level, pos);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // Invalidates around the neighbour that changed, not around this block.
        HorizonMachineEntity.invalidateNear(level, fromPos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs before the superclass removal logic, and only when the state actually changes.
        if (!state.equals(newState)) HorizonMachineEntity.invalidateNear(level, pos);
        super.m_6810_(state, level, pos, newState, moving);
    }

    private static final class Core extends HorizonBlock implements EntityBlock {
        Core(HorizonPart part) {
            super(part);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new HorizonMachineEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // A ticker is returned only when the level flag is unset and the type is
            // MACHINE_ENTITY, and all it does is call tick on the machine. Ports get no ticker.
            return !level.f_46443_ && type == HorizonContent.MACHINE_ENTITY.get()
                ? (tickLevel, pos, tickState, machine) -> ((HorizonMachineEntity) machine).tick() : null;
        }
    }

    private static final class Port extends HorizonBlock implements EntityBlock {
        Port(HorizonPart part) {
            super(part);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new HorizonPortEntity(pos, state);
        }
    }
}
