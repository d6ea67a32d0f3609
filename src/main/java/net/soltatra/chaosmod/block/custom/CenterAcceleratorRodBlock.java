/*
 * Rod block backed by CenterAcceleratorRodEntity that carries its stored energy through being
 * broken and placed again. Its drops write the entity's saved data onto the item, plus a separate
 * long under energyData.energy. Placement reads that long back into setEnergyFromItem, falling
 * back to the item's Forge energy capability when the tag is absent. Server-side use opens the
 * entity's menu, a server-only ticker drives the entity's tick, replacement by another block calls
 * the entity's drops(), and comparator output comes from MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.CenterAcceleratorRodEntity;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class CenterAcceleratorRodBlock extends BaseEntityBlock {
    /**
     * The column runs 7 to 9 on the first and third coordinate pairs and 0 to 16 on the second,
     * making a 2-unit-wide post through the full block.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(7, 0, 7, 9, 16, 9);
    public CenterAcceleratorRodBlock(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    @Override
    public boolean m_222958_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return false;
    }


    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return true;
    }

    @Override
    public boolean m_7923_(BlockState pState) {
        return true;
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The block entity comes from the loot parameters. When it is missing or of another type,
        // the parent's drops are returned.
        BlockEntity blockEntity = params.m_287159_(LootContextParams.f_81462_);

        if (blockEntity instanceof CenterAcceleratorRodEntity rodBE) {
            // Create item stack
            ItemStack itemStack = new ItemStack(ModItems.CENTER_ACCELERATOR_ROD.get());

            // Save block entity data to item
            CompoundTag blockEntityTag = rodBE.m_187482_();
            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            // Also save energy separately for easier access, as a 64-bit long
            CompoundTag energyData = new CompoundTag();
            // Stored as a long so amounts beyond int range survive the round trip; placement reads
            // this value first.
            energyData.m_128356_("energy", rodBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);

            // This single stack replaces whatever the parent would drop, so the rod drops only
            // this item.
            return Collections.singletonList(itemStack);
        }

        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof CenterAcceleratorRodEntity rodBE) {
            // Restore energy from item (always use our custom 64-bit tag)
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energyData = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energyData.m_128454_("energy");
                rodBE.setEnergyFromItem(realEnergy);
            } else {
                // Fallback: try Forge capability (shouldn't happen with our drops)
                stack.getCapability(ForgeCapabilities.ENERGY).ifPresent(cap -> {
                    rodBE.setEnergyFromItem(cap.getEnergyStored());
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // drops() runs only when the block is replaced by a different block, and before super;
        // state changes within the same block skip it.
        if (state.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof CenterAcceleratorRodEntity) {
                ((CenterAcceleratorRodEntity) blockEntity).drops();
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if (entity instanceof CenterAcceleratorRodEntity) {
                // Opened on the server only. The entity serves as the menu provider, and pos is
                // sent along to the client.
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), (CenterAcceleratorRodEntity) entity, pPos);
            }
        }
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new CenterAcceleratorRodEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The client gets no ticker, so the entity's tick runs only on the server.
        if (pLevel.m_5776_()) {
            return null;
        }

        return m_152132_(pBlockEntityType, ModBlockEntities.CENTER_ROD_BE.get(),
                (level, blockPos, blockState, blockEntity) -> blockEntity.tick(level, blockPos, blockState));
    }

    @Override
    public boolean m_7278_(BlockState pState) {
        return true;
    }

    @Override
    public int m_6782_(BlockState pState, Level pLevel, BlockPos pPos) {
        // MachineControl.comparator receives whatever block entity is at the position, which may
        // be null or of another type.
        return MachineControl.comparator(pLevel.m_7702_(pPos));
    }
}
