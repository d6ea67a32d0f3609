/*
 * Defines a directional machine block with a low shape; its state lives in a
 * ZenithAcceleratorInputEntity created for each position. FACING is set on placement, follows
 * rotation and mirroring, and turns a quarter clockwise on the server when the block is used with
 * a ConfiguratorItem in hand. Any other use opens the entity's screen for the server player. Each
 * tick is handed to the entity's tick method. Replacing the block with a different one first runs
 * the entity's drops, and the comparator output is left to MachineControl.comparator.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.ZenithAcceleratorInputEntity;
import net.soltatra.chaosmod.item.custom.ConfiguratorItem;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ZenithAcceleratorInputBlock extends BaseEntityBlock {

    /**
     * Sets the default state's FACING to NORTH in the constructor; placement replaces it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /**
     * Measured in sixteenths of a block: full width and depth but only 8 high, so it covers the
     * lower half. m_5940_ returns it for every state.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 8, 16);

    public ZenithAcceleratorInputBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    public BlockState m_5573_(BlockPlaceContext pContext) {
        // The placed state takes its FACING from the placement context's direction after
        // m_122424_, not from that direction itself.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    /**
     * These three overrides ignore their arguments and return constants, so every FACING value
     * behaves the same way.
     */
    @Override public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_222958_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return true;
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRotation) {
        return pState.m_61124_(FACING, pRotation.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        // A mirror is turned into the Rotation it implies for the current FACING, and the state
        // then applies that rotation.
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new ZenithAcceleratorInputEntity(pPos, pState);
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Drops run only when the new state belongs to another block, so a state-only change such
        // as the configurator's quarter turn keeps the contents.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ZenithAcceleratorInputEntity) {
                ((ZenithAcceleratorInputEntity) blockEntity).drops();
            }
        }
        // The parent call comes after drops, while the block entity can still be looked up at
        // pPos.
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        ItemStack heldItem = pPlayer.m_21120_(pHand);

        // The configurator turns the block instead of opening its screen
        if(heldItem.m_41720_() instanceof ConfiguratorItem) {
            if(!pLevel.m_5776_()) {
                // Only the server writes the rotated state. Flag 3 also notifies neighbours and
                // sends the change to clients.
                pLevel.m_7731_(pPos, pState.m_60717_(Rotation.CLOCKWISE_90), 3);
            }
            // Returns the side-dependent result without opening a screen: m_19078_ gets true on
            // the client and false on the server.
            return InteractionResult.m_19078_(pLevel.m_5776_());
        }

        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof ZenithAcceleratorInputEntity inputEntity) {
                // This runs only where m_5776_ is false, the side that has ServerPlayer instances.
                // pPos is sent with the request so the client menu can locate the same entity.
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), inputEntity, pPos);
            }
        }
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // m_152132_ gives a ticker only when pBlockEntityType matches ZENITH_INPUT_BE, and null
        // otherwise. Unlike the refiner, there is no side check, so tick also runs on the client.
        return m_152132_(pBlockEntityType, ModBlockEntities.ZENITH_INPUT_BE.get(), (level, pos, state, be) -> be.tick(level, pos, state));
    }

    @Override
    public boolean m_7278_(BlockState s) {
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p) {
        // The raw block entity at p is passed on, and it may be null or of another type.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
