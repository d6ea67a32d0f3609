/*
 * Defines one directional block class for every part of the Reality Devourer multiblock. create()
 * routes TERMINAL to a subclass that owns a ticking DevourerMachineEntity, routes the two port
 * parts to one that owns a DevourerPortEntity, and gives every other part a plain block. When a
 * different block is placed or removed, the server calls DevourerMachineEntity.markDirtyAround so
 * nearby machines recheck their structure. Using the terminal or the intake forces a validation
 * step and publishes machine state before it opens the machine screen, so the menu starts from
 * fresh data.
 */
package net.soltatra.chaosmod.devourer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class DevourerBlock extends Block {
    /**
     * Every state carries this facing; the constructor makes NORTH the default state.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public final DevourerPart part;

    /**
     * Protected so that blocks are built through create(), which picks the subclass that matches
     * the part.
     */
    protected DevourerBlock(DevourerPart part) {
        super(propertiesFor(part));
        this.part = part;
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    private static Properties propertiesFor(DevourerPart part) {
        // The light level is fixed per part and ignores the state, so each block emits a constant
        // light; for example INTAKE gives 12, CHAMBER gives 6, and CASING falls through to 0.
        int light = switch (part) {
            case ENERGY_PORT, INTAKE, TERMINAL -> 12;
            case COMPRESSOR, CONDUIT, ANCHOR -> 9;
            case CHAMBER -> 6;
            default -> 0;
        };
        return Properties.m_60926_(Blocks.f_50721_)
                .m_60913_(16.0f, 2400.0f)
                .m_60918_(SoundType.f_56725_)
                .m_60999_()
                .m_60953_(s -> light);
    }

    /**
     * The parts routed to Terminal or Port (TERMINAL, ENERGY_PORT, INTAKE) are exactly the ones
     * flagged hasBlockEntity in DevourerPart; every other part gets a block with no entity.
     */
    public static DevourerBlock create(DevourerPart part) {
        if (part == DevourerPart.TERMINAL) return new Terminal(part);
        if (part.isPort()) return new Port(part);
        return new DevourerBlock(part);
    }

    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // A placed block faces the opposite of the direction the placement context reports.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation of the current facing and applied to the whole
        // state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        // This runs only on the server, and only when the block type really changed, so state-only
        // updates such as a facing change do not trigger a rescan.
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            DevourerMachineEntity.markDirtyAround(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // A change that keeps the same block is ignored entirely, and super is skipped too, so the
        // block entity survives state changes.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                // The terminal is told about its removal while its block entity is still present,
                // because super may remove it afterwards.
                if (part == DevourerPart.TERMINAL && level.m_7702_(pos) instanceof DevourerMachineEntity terminal) {
                    terminal.onTerminalRemoved();
                }
                DevourerMachineEntity.markDirtyAround(level, pos);
            }
            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A validation step is forced and the state published before the screen opens, so the
        // first snapshot the menu sends is current.
        if (part == DevourerPart.TERMINAL) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                    && level.m_7702_(pos) instanceof DevourerMachineEntity terminal) {
                terminal.forceValidationStep();
                terminal.publish(true);
                NetworkHooks.openScreen(serverPlayer, terminal, pos);
            }
            // The result comes from the level's client flag, so the click is claimed on both sides
            // rather than passed on.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (part == DevourerPart.INTAKE) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                // The owner may be null when the intake belongs to no machine that claims it; the
                // click is still claimed but no screen opens.
                DevourerMachineEntity owner = DevourerMachineEntity.findOwnerForPort(level, pos);
                if (owner != null) {
                    owner.forceValidationStep();
                    owner.publish(true);
                    // The screen opens at the owner terminal's position, not the intake's, because
                    // DevourerMenu reads that position from the buffer to find the machine entity.
                    NetworkHooks.openScreen(serverPlayer, owner, owner.m_58899_());
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Parts other than the terminal and the intake do not react to use.
        return InteractionResult.PASS;
    }

    private static final class Terminal extends DevourerBlock implements EntityBlock {
        Terminal(DevourerPart part) {
            super(part);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new DevourerMachineEntity(pos, state);
        }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // The ticker exists only on the server and only for the registered terminal entity
            // type, which makes the cast to DevourerMachineEntity hold; the client gets no ticker.
            return level.f_46443_ || type != DevourerContent.TERMINAL_ENTITY.get() ? null : (lvl, p, st, be) -> ((DevourerMachineEntity) be).tick();
        }
    }

    /**
     * The port variant supplies a block entity but no ticker.
     */
    private static final class Port extends DevourerBlock implements EntityBlock {
        Port(DevourerPart part) {
            super(part);
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new DevourerPortEntity(pos, state);
        }
    }
}
