/*
 * Directional half-height block with no block entity whose only state is FACING. Placement sets
 * FACING from pContext.m_8125_().m_122424_(), and rotation maps FACING through the given Rotation.
 * Mirroring is applied as a rotation taken from the mirror and the current FACING. Using it while
 * holding a ConfiguratorItem writes it back turned by Rotation.CLOCKWISE_90, without any chat
 * message.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.item.custom.ConfiguratorItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ZenithAcceleratorCurveBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Full 16×16 footprint, 8 high; one shared instance for every state, so FACING never changes
     * the box.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 8, 16);

    public ZenithAcceleratorCurveBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // NORTH is only the default; placement overwrites FACING.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext pContext) {
        // FACING comes from the placement context; no other property exists to set.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
            pBuilder.m_61104_(FACING);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Maps the stored FACING through rot.m_55954_ and stores the result; the box is
        // unaffected.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    public boolean m_7923_(BlockState state) {
        return true;
    }

    public boolean m_222958_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return true;
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Passes mirror.m_54846_(FACING) to m_60717_, the same method the use handler calls with
        // Rotation.CLOCKWISE_90, so mirroring changes only FACING.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Only a ConfiguratorItem in the hand that was used turns the block; anything else falls
        // through to super. The state is written only when m_5776_() is false, so each use turns
        // it once, while the returned result is chosen from m_5776_() on both sides.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof ConfiguratorItem) {
            if (!pLevel.m_5776_()) {
                // Writes pState turned by Rotation.CLOCKWISE_90 at pPos with flag 3.
                pLevel.m_7731_(pPos, pState.m_60717_(Rotation.CLOCKWISE_90), 3);
            }
            return InteractionResult.m_19078_(pLevel.m_5776_());
        }
        return super.m_6227_(pState, pLevel, pPos, pPlayer, pHand, pHit);
    }
}
