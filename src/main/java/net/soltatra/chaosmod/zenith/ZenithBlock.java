/*
 * Supplies the block class behind every Zenith part. Each instance carries its ZenithPart, and
 * that part decides the light level, the shape and what a right-click does. The create factory
 * chooses one of three classes: the terminal gets a ZenithMachineEntity and a ticker, parts where
 * isPort() holds get a ZenithPortEntity, and every other part is a plain block. When placing or
 * removing a part changes the block itself, nearby machines are told through
 * ZenithMachineEntity.markDirtyAround. Using the terminal, a casing next to a terminal, or a fuel
 * injector opens the machine's screen, after a forced validation step and a publish.
 */
package net.soltatra.chaosmod.zenith;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ZenithBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Built once and shared by every reaction core; no other part uses it (see the shape method).
     */
    private static final VoxelShape CORE_SHAPE = Shapes.m_83124_(
            Block.m_49796_(1, 0, 1, 15, 4, 15),
            Block.m_49796_(3, 4, 3, 13, 14, 13),
            Block.m_49796_(2, 12, 2, 14, 16, 14));

    /**
     * Fixed at construction. The methods below branch on this field rather than on block state, so
     * FACING never affects behaviour.
     */
    public final ZenithPart part;

    protected ZenithBlock(ZenithPart part) {
        super(propertiesFor(part));
        this.part = part;
        // The default state faces NORTH; the placement method replaces it when the block is
        // placed.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    private static Properties propertiesFor(ZenithPart part) {
        // Each part gets one fixed level, for example REACTION_CORE 15, BEAM_GUIDE 12 and both
        // coil types 9; parts not listed get 0.
        int light = switch (part) {
            case REACTION_CORE -> 15;
            case BEAM_GUIDE -> 12;
            case CONTAINMENT_COIL, ACCELERATION_COIL -> 9;
            case TERMINAL, ENERGY_PORT, FUEL_INJECTOR, CONTAINMENT_PYLON -> 7;
            default -> 0;
        };
        Properties props = Properties.m_60926_(Blocks.f_50721_)
                .m_60913_(12.0F, 1200.0F)
                .m_60918_(SoundType.f_56725_)
                .m_60999_()
                .m_60953_(state -> light);
        // Only the reaction core gets this extra property call; every other part keeps the shared
        // set built above.
        if (part == ZenithPart.REACTION_CORE) {
            props.m_60955_();
        }
        return props;
    }

    public static ZenithBlock create(ZenithPart part) {
        // TERMINAL is tested before isPort(), so the terminal always becomes a Terminal, even if
        // its part also counted as a port.
        if (part == ZenithPart.TERMINAL) {
            return new Terminal(part);
        }
        if (part.isPort()) {
            return new Port(part);
        }
        return new ZenithBlock(part);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return part == ZenithPart.REACTION_CORE ? CORE_SHAPE : Shapes.m_83144_();
    }

    /** A placed part changes the assembly, so nearby machines are marked dirty.
     * State changes within the same block are ignored. */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        if (!level.f_46443_ && !state.m_60713_(oldState.m_60734_())) {
            ZenithMachineEntity.markDirtyAround(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a real block change counts; a state change within the same block
        // leaves the machine alone. Side effects run on the server only.
        if (!state.m_60713_(newState.m_60734_())) {
            if (!level.f_46443_) {
                // The contents are dropped before super runs, while the machine entity can still
                // be found at pos.
                if (part == ZenithPart.TERMINAL
                        && level.m_7702_(pos) instanceof ZenithMachineEntity machine) {
                    machine.dropContents();
                }
                ZenithMachineEntity.markDirtyAround(level, pos);
            }
            // Super runs only for a real block change, so a state change within the same block
            // also skips the parent's removal handling.
            super.m_6810_(state, level, pos, newState, moving);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (part == ZenithPart.TERMINAL) {
            return openTerminalAt(level, pos, player);
        }
        if (part == ZenithPart.CASING) {
            // Checks the six neighbours in Direction enum order and opens the first terminal it
            // finds. A casing that touches two terminals always opens the one in the earlier
            // direction.
            for (Direction dir : Direction.values()) {
                var adj = pos.m_121945_(dir);
                var adjState = level.m_8055_(adj);
                if (adjState.m_60734_() instanceof ZenithBlock zb && zb.part == ZenithPart.TERMINAL) {
                    return openTerminalAt(level, adj, player);
                }
            }
            // A casing with no terminal next to it ignores the click.
            return InteractionResult.PASS;
        }
        // The fuel injector opens the screen of the machine it belongs to.
        if (part == ZenithPart.FUEL_INJECTOR) {
            if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
                // When this returns null, no screen opens, yet the method still returns the same
                // result as when a screen does open.
                ZenithMachineEntity owner = ZenithMachineEntity.findOwnerForPort(level, pos);
                if (owner != null) {
                    owner.forceValidationStep();
                    owner.publish(true);
                    // The owner's position, not the injector's, is sent with the screen, so the
                    // menu is tied to the terminal's machine.
                    NetworkHooks.openScreen(serverPlayer, owner, owner.m_58899_());
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Every other part ignores the click.
        return InteractionResult.PASS;
    }

    /**
     * Shared by the terminal and casing branches. It does nothing unless it runs where f_46443_ is
     * false, the player is a ServerPlayer, and a ZenithMachineEntity sits at terminalPos.
     */
    private static InteractionResult openTerminalAt(Level level, BlockPos terminalPos, Player player) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(terminalPos) instanceof ZenithMachineEntity machine) {
            // forceValidationStep and publish(true) run before openScreen, so their work is
            // finished by the time the screen opens.
            machine.forceValidationStep();
            machine.publish(true);
            NetworkHooks.openScreen(serverPlayer, machine, terminalPos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static final class Terminal extends ZenithBlock implements EntityBlock {
        Terminal(ZenithPart part) {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ZenithMachineEntity(pos, state);
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // No ticker is handed out where f_46443_ is set, so tick() runs only on the other
            // side.
            if (level.f_46443_) {
                return null;
            }
            // The cast holds because a ticker is returned only when type equals TERMINAL_ENTITY.
            return type == ZenithContent.TERMINAL_ENTITY.get()
                    ? (lvl, p, st, be) -> ((ZenithMachineEntity) be).tick()
                    : null;
        }
    }

    /**
     * Port blocks get a block entity but no ticker.
     */
    private static final class Port extends ZenithBlock implements EntityBlock {
        Port(ZenithPart part) {
            super(part);
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ZenithPortEntity(pos, state);
        }
    }
}
