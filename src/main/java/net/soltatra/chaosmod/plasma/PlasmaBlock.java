/*
 * Keeps generator structure checks current and routes player clicks to the right machine. Placing,
 * removing or replacing a part, or a neighbour update, calls PlasmaMachineEntity.markDirtyAround.
 * create() picks the subclass: the terminal by identity, ports by part.port(), and a plain block
 * otherwise. Every part carries a FACING property that follows placement, rotation and mirroring.
 * Interaction runs only on the server and main hand. A fluid transfer wins over opening the menu,
 * and each successful transfer is followed by marking the machine changed and publishing it.
 */
package net.soltatra.chaosmod.plasma;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour for the generator's parts.
 * <ul>
 *   <li>A plain part has no block entity; placing, breaking or changing a neighbour marks
 *       nearby generators for a structure re-check.</li>
 *   <li>The TERMINAL ({@link PlasmaBlock.Terminal}) IS the machine — holds the tanks, ticks and
 *       opens the GUI.</li>
 *   <li>A PORT ({@link PlasmaBlock.Port}) accepts fluid containers on itself and otherwise opens
 *       the GUI of the generator it belongs to.</li>
 * </ul>
 */
public class PlasmaBlock extends Block {
    /**
     * PlasmaAssets reads this same property to pick model rotations, so the two must stay in step.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public final PlasmaPart part;

    public PlasmaBlock(PlasmaPart part) {
        super(properties(part));
        this.part = part;
        // South is the default until placement sets FACING, for example when a block state is made
        // without a placement context.
        this.m_49959_(this.m_49966_().m_61124_(FACING, Direction.SOUTH));
    }

    private static BlockBehaviour.Properties properties(PlasmaPart part) {
        // Glass is softer, doesn't occlude, and neither conducts redstone, suffocates nor blocks
        // view. Every other part needs the correct tool to drop; the collector and terminal glow.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.m_284310_()
                .m_60913_(part == PlasmaPart.GLASS ? 3.0F : 5.0F, part == PlasmaPart.GLASS ? 9.0F : 25.0F)
                .m_60918_(part == PlasmaPart.GLASS ? SoundType.f_56744_ : SoundType.f_56743_);
        if (part != PlasmaPart.GLASS) {
            props.m_60999_();
        }
        if (part == PlasmaPart.GLASS) {
            props.m_60955_()
                    .m_60971_((state, level, pos) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60924_((state, level, pos) -> false);
        }
        // Light levels are fixed per part: the collector emits 8, the terminal 5, and every other
        // part none.
        if (part == PlasmaPart.COLLECTOR) {
            props.m_60953_(state -> 8);
        }
        if (part == PlasmaPart.TERMINAL) {
            props.m_60953_(state -> 5);
        }
        return props;
    }

    /** Factory that returns the appropriate block subclass for the given part. */
    public static PlasmaBlock create(PlasmaPart part) {
        // The terminal is matched before port(), so it always becomes a Terminal even if its part
        // reports as a port.
        if (part == PlasmaPart.TERMINAL) {
            return new Terminal(part);
        }
        if (part.port()) {
            return new Port(part);
        }
        return new PlasmaBlock(part);
    }

    // ── Block state ───────────────────────────────────────────────────────────

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is added to every part, including non-directional ones whose model ignores it.
        super.m_7926_(builder);
        builder.m_61104_(FACING);
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        // The stored facing is the reverse of the direction given by the placement context.
        return this.m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotating and mirroring remap FACING, so structure templates keep orientation.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)));
    }

    @Override
    public void m_6807_(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState old,
            boolean movedByPiston
    ) {
        super.m_6807_(state, level, pos, old, movedByPiston);
        // This fires only when the block type actually changes; a state-only update such as a new
        // FACING does not trigger a structure rescan.
        if (!state.m_60713_(old.m_60734_())) {
            PlasmaMachineEntity.markDirtyAround(level, pos);
        }
    }

    @Override
    public void m_6861_(
            BlockState state,
            Level level,
            BlockPos pos,
            Block neighborBlock,
            BlockPos neighborPos,
            boolean isMoving
    ) {
        super.m_6861_(state, level, pos, neighborBlock, neighborPos, isMoving);
        // The rescan is centred on the neighbour that changed, not on this block.
        PlasmaMachineEntity.markDirtyAround(level, neighborPos);
    }

    @Override
    public void m_6810_(
            BlockState state,
            Level level,
            BlockPos pos,
            BlockState newState,
            boolean movedByPiston
    ) {
        // The mark happens before super, and only when a different block replaces this one, so
        // state-only changes are skipped.
        if (!state.m_60713_(newState.m_60734_())) {
            PlasmaMachineEntity.markDirtyAround(level, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    // ── Terminal ──────────────────────────────────────────────────────────────

    /** The controller. Owns the tanks, ticking, and GUI. */
    public static final class Terminal extends PlasmaBlock implements EntityBlock {
        public Terminal(PlasmaPart part) {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PlasmaMachineEntity(pos, state);
        }

        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
                Level level,
                BlockState state,
                BlockEntityType<T> type
        ) {
            // On the client no ticker is returned, so the machine ticks only on the server. The
            // ticker checks the entity type itself, because the BlockEntityType argument is
            // ignored.
            return level.f_46443_ ? null : (lvl, p, st, be) -> {
                if (be instanceof PlasmaMachineEntity machine) {
                    machine.tick();
                }
            };
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state,
                Level level,
                BlockPos pos,
                Player player,
                InteractionHand hand,
                BlockHitResult hit
        ) {
            // Off-hand clicks pass, so one right-click is handled once.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            // The client just reports success; all work happens on the server.
            if (level.f_46443_) return InteractionResult.SUCCESS;
            if (player instanceof ServerPlayer serverPlayer) {
                BlockEntity be = level.m_7702_(pos);
                if (be instanceof PlasmaMachineEntity machine) {
                    // The darklight tank is tried first; the stellar tank is tried only if that
                    // moved nothing. A successful transfer returns without opening the menu.
                    if (FluidUtil.interactWithFluidHandler(player, hand, machine.darklightTank)
                            || FluidUtil.interactWithFluidHandler(player, hand, machine.stellarTank)) {
                        machine.m_6596_();
                        machine.publish(true);
                        return InteractionResult.CONSUME;
                    }
                    // The structure is re-validated right before the menu opens, so the screen
                    // shows the current formed state.
                    machine.validateStructure();
                    NetworkHooks.openScreen(serverPlayer, machine, pos);
                }
            }
            // CONSUME is returned even if the entity is missing or the player is not a
            // ServerPlayer.
            return InteractionResult.CONSUME;
        }
    }

    // ── Port ──────────────────────────────────────────────────────────────────

    /**
     * A port on the generator's shell. Right-clicking with a fluid container fills or drains
     * through the port itself; otherwise it opens the GUI of the generator it is connected to.
     */
    public static final class Port extends PlasmaBlock implements EntityBlock {
        public Port(PlasmaPart part) {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PlasmaPortEntity(pos, state);
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state,
                Level level,
                BlockPos pos,
                Player player,
                InteractionHand hand,
                BlockHitResult hit
        ) {
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
            if (level.f_46443_) return InteractionResult.SUCCESS;

            BlockEntity be = level.m_7702_(pos);
            if (be instanceof PlasmaPortEntity portBe) {
                // The fluid handler is looked up at the port's own position and clicked face, so
                // the transfer goes through whatever handler the port entity exposes on that side.
                if (FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.m_82434_())) {
                    // owner() can be null for an unconnected port; the fluid move still counts,
                    // but nothing is published.
                    PlasmaMachineEntity master = portBe.owner();
                    if (master != null) {
                        master.m_6596_();
                        master.publish(true);
                    }
                    return InteractionResult.CONSUME;
                }
                PlasmaMachineEntity master = portBe.owner();
                if (master != null && player instanceof ServerPlayer serverPlayer) {
                    master.validateStructure();
                    // The menu opens at the owner's position, so the screen binds to the terminal,
                    // not to this port.
                    NetworkHooks.openScreen(serverPlayer, master, master.m_58899_());
                    return InteractionResult.CONSUME;
                }
                // This runs when there is no owner, or the player is not a ServerPlayer.
                player.m_213846_(Component.m_237115_("gui.chaosmod.plasma.port_unconnected"));
            }
            // SUCCESS also covers a port position whose entity is not a PlasmaPortEntity.
            return InteractionResult.SUCCESS;
        }
    }
}
