/*
 * Implements the block for every reprocessor part, with create() choosing the subclass. The core
 * carries the machine block entity and a ticker that runs only on the server. Port parts carry a
 * port block entity, and all other parts are plain blocks. Every part has a six-way FACING that is
 * set at placement and kept through rotation and mirroring. Placing or removing a part calls
 * ReprocessorMachineEntity.invalidate at its position, and a neighbour update calls it at the
 * neighbour's position. Right-clicking the terminal opens a menu bound to its core, and the fluid
 * port works with held fluid containers.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.network.NetworkHooks;

public class ReprocessorBlock extends Block {
    /**
     * FACING covers all six directions, including up and down, so ports can face any side.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public final ReprocessorPart part;

    protected ReprocessorBlock(ReprocessorPart part) {
        super(properties(part));
        this.part = part;
        // The default state faces north, and placement replaces it.
        m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
    }

    private static BlockBehaviour.Properties properties(ReprocessorPart part) {
        var props = BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                .m_60913_(5.0F, 30.0F).m_60918_(SoundType.f_56743_).m_60999_();
        // Every part except the casing gets the no-occlusion setting, so faces of neighbouring
        // blocks behind it are not culled.
        return part == ReprocessorPart.CASING ? props : props.m_60955_();
    }

    public static ReprocessorBlock create(ReprocessorPart part) {
        // The core check runs before the port check, so the core always gets the machine entity
        // rather than a port entity.
        if (part == ReprocessorPart.CORE) {
            return new Core(part);
        }
        return part.port() ? new Port(part) : new ReprocessorBlock(part);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The cap is four stacked boxes, in pixels. The base is full width and 3 high, a 10-wide
        // column rises to 12, a 12-wide collar reaches 14, and a 6-wide top ends at 16.
        if (part == ReprocessorPart.CAP) {
            return Shapes.m_83124_(
                    Block.m_49796_(0, 0, 0, 16, 3, 16),
                    Block.m_49796_(3, 3, 3, 13, 12, 13),
                    Block.m_49796_(2, 12, 2, 14, 14, 14),
                    Block.m_49796_(5, 14, 5, 11, 16, 11)
            );
        }
        return super.m_5940_(state, level, pos, context);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front faces back toward the placer, the opposite of the direction they look most
        // toward. For example, a player looking down places it facing up.
        return m_49966_().m_61124_(FACING, context.m_7820_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_61124_(FACING, mirror.m_54848_(state.m_61143_(FACING)));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.m_6807_(state, level, pos, oldState, moving);
        // Only a change of block triggers invalidation, not a state change such as a new facing.
        if (state.m_60734_() != oldState.m_60734_()) {
            ReprocessorMachineEntity.invalidate(level, pos);
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // This uses the same block-change test as placement, so rotating a part in place does not
        // invalidate anything.
        if (state.m_60734_() != newState.m_60734_()) {
            ReprocessorMachineEntity.invalidate(level, pos);
        }
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        // Invalidation uses the position of the neighbour that changed, not this block's own
        // position.
        ReprocessorMachineEntity.invalidate(level, from);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        if (part == ReprocessorPart.TERMINAL) {
            // The menu is opened only on the server, and the client goes straight to the return
            // below.
            if (!level.f_46443_ && player instanceof ServerPlayer server) {
                var core = ReprocessorMachineEntity.owner(level, pos);
                // When owner finds no core for this terminal, the player gets an action-bar
                // message instead of a menu.
                if (core != null) {
                    // The extra data sent to the client is the core position followed by the
                    // terminal position, so the client-side menu must read them in that order.
                    NetworkHooks.openScreen(server,
                            new SimpleMenuProvider((id, inv, viewer) -> new ReprocessorMenu(id, inv, core, pos),
                                    Component.m_237115_("block.chaosmod.reprocessor_terminal")),
                            (Consumer<FriendlyByteBuf>) buf -> { buf.m_130064_(core.m_58899_()); buf.m_130064_(pos); });
                } else {
                    player.m_5661_(Component.m_237115_("gui.chaosmod.reprocessor.missing_core"), true);
                }
            }
            // This returns success on the client and consume on the server, so the arm swings
            // client-side and the click goes no further on either side.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The fluid port tries a fluid-container interaction on the side that was hit. On the client
        // it reports SUCCESS when the held item is a fluid container. If nothing happens, or for any
        // other part, the result is PASS.
        if (part == ReprocessorPart.FLUID_PORT && !level.f_46443_ && FluidUtil.interactWithFluidHandler(player, hand, level, pos, hit.m_82434_())) {
            return InteractionResult.SUCCESS;
        }
        if (part == ReprocessorPart.FLUID_PORT && level.f_46443_ && FluidUtil.getFluidHandler(player.m_21120_(hand)).isPresent()) {
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    private static final class Core extends ReprocessorBlock implements EntityBlock {
        Core(ReprocessorPart part) {
            super(part);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ReprocessorMachineEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // A ticker is returned only on the server and only for the machine entity type, which
            // makes the cast safe to perform; clients get null and never tick the entity.
            return !level.f_46443_ && type == ReprocessorContent.MACHINE_ENTITY.get()
                    ? (blockLevel, blockPos, blockState, blockEntity) -> ((ReprocessorMachineEntity) blockEntity).tick() : null;
        }
    }

    private static final class Port extends ReprocessorBlock implements EntityBlock {
        Port(ReprocessorPart part) {
            super(part);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ReprocessorPortEntity(pos, state);
        }
    }
}
