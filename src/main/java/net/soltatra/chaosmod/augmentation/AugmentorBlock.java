/*
 * A machine block with a horizontal facing, backed by `AugmentorEntity`. Placement sets the facing
 * from the placing player, and rotation and mirroring transform that same property. A right-click
 * on the server opens the entity's menu. Replacing the block with a different block makes the
 * entity drop its contents before the base removal runs.
 */
package net.soltatra.chaosmod.augmentation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Dimensional Augmentor block. It is placed facing the player; right-click opens its menu,
 * and its contents drop when the block is removed.
 */
public class AugmentorBlock extends BaseEntityBlock {

    public AugmentorBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default state faces `NORTH`; placement then overrides it, and this only works
        // because the state-definition override below adds the facing property.
        m_49959_(f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(BlockStateProperties.f_61374_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Face the placing player.
        return m_49966_().m_61124_(BlockStateProperties.f_61374_, ctx.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(BlockStateProperties.f_61374_, rot.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // `BaseEntityBlock` defaults to an invisible render shape, so without this override the
        // block model would not draw.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, which holds the items, the energy and the menu
        // provider used below.
        return new AugmentorEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The screen opens only when the side flag is false, the player is a `ServerPlayer` and
        // the position holds an `AugmentorEntity`. `openScreen` writes the position into the
        // buffer, and `AugmentorMenu`'s buffer constructor reads it back to find the entity.
        if (!level.f_46443_ && player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof AugmentorEntity be) {
            NetworkHooks.openScreen(sp, be, pos);
        }
        // The result depends only on the side flag, so a click reports the same outcome whether or
        // not a screen opened.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Contents drop only when the block becomes a different block, so a same-block state
        // change such as a new facing keeps them. The drop happens before `super`, while the
        // entity still exists.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())
                && level.m_7702_(pos) instanceof AugmentorEntity be) {
            be.drops();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
