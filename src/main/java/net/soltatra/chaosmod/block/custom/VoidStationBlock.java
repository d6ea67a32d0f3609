/*
 * Block for a machine whose state lives in a VoidStationEntity that this block creates for its
 * position. When m_5776_() is false, using the block opens that entity's screen through
 * NetworkHooks. Replacing the block with a different block first calls drops() on the entity.
 * Comparator output is computed by MachineControl.comparator from the same entity. A ticker that
 * forwards to entity.tick is handed out only when m_5776_() is false, and one fixed box serves as
 * the shape for every state.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class VoidStationBlock extends BaseEntityBlock {
    public boolean m_7923_(BlockState state) {
        return true;
    }

    public boolean m_222958_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    public boolean m_7420_(BlockState state, BlockGetter world, BlockPos pos) {
        return true;
    }

    /**
     * Full footprint in the 0–16 coordinates m_49796_ takes, 12 of 16 high; m_5940_ returns this
     * one shared instance for every state, so the box never changes.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    public VoidStationBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Compares block types, not states, so a state change that keeps this block leaves the
        // entity's contents in place; the entity is read and drops() runs before the super call.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof VoidStationEntity) {
                ((VoidStationEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Only the branch where m_5776_() is false opens the screen, and it is the only path that
        // casts pPlayer to ServerPlayer. A position whose entity is not a VoidStationEntity throws
        // IllegalStateException instead of returning quietly.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof VoidStationEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (VoidStationEntity)entity, pPos);
            } else {
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }
        // Reached on both sides; the result is chosen from m_5776_(), so the same call reports per
        // side.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public boolean m_180643_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Override
    public boolean m_7278_(BlockState s) {
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p) {
        // Passes the raw BlockEntity at p, whatever its type or null, straight to
        // MachineControl.comparator with no check here.
        return MachineControl.comparator(l.m_7702_(p));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new VoidStationEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker when m_5776_() is true, so entity.tick only runs on the other side.
        if (pLevel.m_5776_()) return null;

        // The requested type is passed alongside VOID_STATION_BE, and the lambda forwards level,
        // position and state to the entity's own tick.
        return m_152132_(
                pBlockEntityType,
                ModBlockEntities.VOID_STATION_BE.get(),
                (level, pos, state, entity) -> entity.tick(level, pos, state)
        );
    }
}
