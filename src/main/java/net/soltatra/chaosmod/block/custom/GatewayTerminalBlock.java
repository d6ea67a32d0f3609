/*
 * Defines the gateway terminal, a horizontally facing block whose GatewayTerminalEntity holds the
 * gateway logic. On the server, a sneaking use while holding the chaotic catalyst hands activation
 * to the entity, and any other use first forces a structure check and then opens the terminal's
 * menu. Ticking exists only on the server and is forwarded to the entity's tick. When the block is
 * replaced by a different block, the entity removes its portal before the base removal runs. The
 * comparator signal is computed by MachineControl from the block entity.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class GatewayTerminalBlock extends BaseEntityBlock {

    /**
     * FACING is the only state property. It is registered in m_7926_ and set to NORTH in the
     * default state by the constructor.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public GatewayTerminalBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
        );
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Placement starts from the default state and stores the opposite of the context's m_8125_
        // direction in FACING.
        return this.m_49966_()
                .m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRotation) {
        // Rotation maps the current FACING through the rotation, so a north-facing block turned
        // clockwise by 90 degrees ends up facing east.
        return pState.m_61124_(FACING, pRotation.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        // Mirroring is turned into a rotation of FACING and applied through m_60717_.
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        ItemStack held = pPlayer.m_21120_(pHand);

        // All lookups, messages and menu opening happen only on the server side; the client falls
        // straight through to the return below.
        if (!pLevel.m_5776_()) {
            BlockEntity be = pLevel.m_7702_(pPos);
            // A missing or wrong block entity only produces a chat error, and the use is still
            // consumed so nothing else handles the click.
            if (!(be instanceof GatewayTerminalEntity terminal)) {
                pPlayer.m_213846_(Component.m_237113_("§c[Gateway] terminal block entity missing."));
                return InteractionResult.CONSUME;
            }

            // Shift + Rechtsklick mit Chaotic Catalyst = immer aktivieren (Menü wird NICHT geöffnet)
            if (pPlayer.m_6144_() && held.m_150930_(ModItems.CHAOTIC_CATALYST.get())) {
                boolean activated = terminal.activateChaosGateway(pPlayer, held);
                // A failed activation returns FAIL and does not fall back to opening the menu.
                return activated ? InteractionResult.CONSUME : InteractionResult.FAIL;
            }

            // Normaler Rechtsklick = UI öffnen
            terminal.forceStructureCheck();
            // The terminal acts as the menu provider, and pPos is written into the open-screen
            // data sent to the client.
            NetworkHooks.openScreen((ServerPlayer) pPlayer, terminal, pPos);
        }

        // Both sides return the result of m_19078_ for the client-side flag, so client and server
        // report the click consistently.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new GatewayTerminalEntity(blockPos, blockState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null on the client means tick is only ever called on the server.
        if (pLevel.m_5776_()) return null;

        // m_152132_ gives back the lambda only when the requested type is GATEWAY_TERMINAL_BE, and
        // null for any other type.
        return m_152132_(pBlockEntityType, ModBlockEntities.GATEWAY_TERMINAL_BE.get(),
                (world, pos, state, be) -> be.tick(world, pos, state));
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pMovedByPiston) {
        // The portal is removed only when the block itself changes, not on a state change such as
        // a new FACING. The entity is read before super runs, because super removes the block
        // entity.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity be = pLevel.m_7702_(pPos);
            if (be instanceof GatewayTerminalEntity terminal) {
                terminal.forceRemovePortal();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pMovedByPiston);
    }

    @Override
    public boolean m_7278_(BlockState pState) {
        // Always reports an analog output, so comparators read the value from m_6782_.
        return true;
    }

    @Override
    public int m_6782_(BlockState pBlockState, Level pLevel, BlockPos pPos) {
        // The block entity at pPos, which may be absent, is passed straight to MachineControl to
        // produce the signal.
        return MachineControl.comparator(pLevel.m_7702_(pPos));
    }

}
