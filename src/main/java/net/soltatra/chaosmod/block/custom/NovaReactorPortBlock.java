/*
 * Defines the reactor port, a block with a horizontal FACING and an OUTPUT flag whose
 * NovaReactorPortEntity holds the port's input or output mode. Using it while holding a
 * ConfiguratorItem toggles the entity's mode on the server and tells the player the new mode. A
 * use with any other item is passed to the base handler. No ticker is set up for this block.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.NovaReactorPortEntity;
import net.soltatra.chaosmod.item.custom.ConfiguratorItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class NovaReactorPortBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * OUTPUT is registered together with FACING and starts as false in the default state; nothing
     * in this block's code changes it after placement.
     */
    public static final BooleanProperty OUTPUT = BooleanProperty.m_61465_("output");

    public NovaReactorPortBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(OUTPUT, false)
        );
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Placement sets only FACING, so OUTPUT keeps its default value of false.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Both properties must be registered here, because the constructor's m_61124_ calls on an
        // unregistered property would throw.
        pBuilder.m_61104_(FACING, OUTPUT);
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRotation) {
        return pState.m_61124_(FACING, pRotation.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // The configurator check runs on both sides, so the client and the server both treat the
        // click as handled instead of passing it to super.
        if (held.m_41720_() instanceof ConfiguratorItem) {
            if (!level.m_5776_()) {

                BlockEntity be = level.m_7702_(pos);
                if (be instanceof NovaReactorPortEntity portEntity) {

                    // The mode is toggled first and isInput is read afterwards, so the message
                    // shows the new mode: true gives INPUT, false gives OUTPUT.
                    portEntity.toggleIO();
                    String mode = portEntity.isInput() ? "§bINPUT" : "§6OUTPUT";
                    player.m_213846_(Component.m_237113_("§e[Reator] §fPort mode set to: " + mode));
                }
            }
            // The return value comes from the client-side flag through m_19078_, the same way as
            // in the other blocks.
            return InteractionResult.m_19078_(level.m_5776_());
        }
        // Without a configurator in hand, the click goes to the base block's default use
        // behaviour.
        return super.m_6227_(state, level, pos, player, hand, hit);
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        // Mirroring turns the mirror into a rotation of FACING and leaves OUTPUT unchanged.
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Rendered as a normal block model, like the other machine blocks.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placement gets its own NovaReactorPortEntity, which stores the mode that toggleIO
        // flips.
        return new NovaReactorPortEntity(blockPos, blockState);
    }

}
