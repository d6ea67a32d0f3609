/*
 * Machine block with a FACING direction, backed by ChaosAnvilEntity. Placement sets the facing
 * from the context, use on the server opens the entity's menu, and the server ticker calls the
 * entity's tick. Replacing it with another block spills every slot of the entity's item handler.
 * Its loot method returns a Chaos Cube item carrying saved data and a 64-bit energy value when the
 * block entity is a ChaosCubeEntity, and the parent's drops otherwise. Comparator output comes
 * from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.List;

import javax.annotation.Nullable;

import net.soltatra.chaosmod.block.entity.ChaosAnvilEntity;
import net.soltatra.chaosmod.machine.MachineControl;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Chaos Anvil - opens its menu on use and drops its inventory when broken.
 */
public class ChaosAnvilBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ChaosAnvilBlock(Properties properties) {
        super(properties);
        // A fresh block defaults to facing NORTH; placement replaces this with a direction taken
        // from the context.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the placement context's direction, turned by m_122424_, the same call
        // the cable block uses to get a neighbour's opposite side.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // FACING is the only property and no parent properties are added, so rotation and
        // mirroring below need to transform just this one value.
        pBuilder.m_61104_(FACING);
    }

    @Override
    public BlockState m_6843_(BlockState pState, Rotation pRot) {
        return pState.m_61124_(FACING, pRot.m_55954_(pState.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState pState, Mirror pMirror) {
        return pState.m_60717_(pMirror.m_54846_(pState.m_61143_(FACING)));
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7923_(BlockState pState) {
        return true;
    }

    @Override
    public List<net.minecraft.world.item.ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // A Chaos Cube block entity drops a Chaos Cube item carrying its data and energy
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);

        // The stack is built only for a ChaosCubeEntity; for any other block entity, the parent's
        // drops are used.
        if (blockEntity instanceof net.soltatra.chaosmod.block.entity.ChaosCubeEntity chaosBE) {
            net.minecraft.world.item.ItemStack itemStack = new net.minecraft.world.item.ItemStack(
                    net.soltatra.chaosmod.item.ModItems.CHAOS_CUBE.get());

            // Save block entity data
            net.minecraft.nbt.CompoundTag blockEntityTag = chaosBE.m_187482_();
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Save energy
            net.minecraft.nbt.CompoundTag energyData = new net.minecraft.nbt.CompoundTag();
            // Energy is kept as a 64-bit long next to the full saved data under BlockEntityTag,
            // matching the tags the rod block writes.
            energyData.m_128356_("energy", chaosBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);

            return java.util.Collections.singletonList(itemStack);
        }

        return super.m_49635_(state, params);
    }

    @Override
    public boolean m_222958_(BlockState pState, net.minecraft.world.level.BlockGetter pLevel, BlockPos pPos) {
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer,
                                      InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof ChaosAnvilEntity) {
                // Opened on the server only, with the entity as menu provider and pos sent to the
                // client.
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), (ChaosAnvilEntity) entity, pPos);
            }
        }
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new ChaosAnvilEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState,
                                                                    BlockEntityType<T> pBlockEntityType) {
        // No ticker on the client, so the entity's tick runs only on the server.
        if (pLevel.m_5776_()) {
            return null;
        }

        return m_152132_(pBlockEntityType, net.soltatra.chaosmod.block.entity.ModBlockEntities.CHAOS_ANVIL_BE.get(),
                (level, pos, state, entity) -> entity.tick(level, pos, state));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Inventory is spilled only when the block is replaced by a different block, and before
        // super runs.
        if (state.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof ChaosAnvilEntity) {
                ChaosAnvilEntity anvilEntity = (ChaosAnvilEntity) blockEntity;
                dropInventoryContents(level, pos, anvilEntity);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    private void dropInventoryContents(Level level, BlockPos pos, ChaosAnvilEntity entity) {
        net.minecraftforge.items.ItemStackHandler handler = entity.getItemHandler();
        // Every slot from 0 to getSlots()-1 is passed to the spill helper, empty ones included,
        // all at pos's integer coordinates.
        for (int i = 0; i < handler.getSlots(); i++) {
            net.minecraft.world.Containers.m_18992_(
                    level,
                    pos.m_123341_(),
                    pos.m_123342_(),
                    pos.m_123343_(),
                    handler.getStackInSlot(i)
            );
        }
    }

    @Override
    public boolean m_7278_(BlockState pState) {
        return true;
    }

    @Override
    public int m_6782_(BlockState pState, Level pLevel, BlockPos pPos) {
        // Comparator level is delegated to MachineControl.comparator with the block entity found
        // at pos.
        return MachineControl.comparator(pLevel.m_7702_(pPos));
    }
}
