/*
 * Runs a directional refiner block whose ChaoticRefinerEntity keeps its energy, but not its
 * contents or progress, when the block is broken and placed again. The drop method strips
 * "inventory" from the saved data, zeroes the refiner progress and stores energy as a long under
 * "energyData". Placement reads that long back or falls back to the item's Forge energy
 * capability. Holding a CONFIGURATOR skips the screen entirely; otherwise the server opens the
 * entity's screen. Ticking runs only on the server, and comparator output is left to
 * MachineControl.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.Collections;
import java.util.List;

import net.soltatra.chaosmod.block.entity.ChaoticRefinerEntity;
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
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ChaoticRefinerBlock extends BaseEntityBlock {
    /**
     * Full 16×16×16 box in sixteenth-of-a-block units, returned as the shape for every state.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 16, 16);
    /**
     * FACING is registered in m_7926_ and set only at placement; the constructor sets no default
     * for it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ChaoticRefinerBlock(Properties pProperties) {
        super(pProperties);
    }

    /**
     * These boolean overrides return fixed answers that ignore state, level and position.
     */
    public boolean m_7923_(BlockState pState) {
        return true;
    }

    public boolean m_222958_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return false;
    }

    public boolean m_7420_(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return true;
    }

    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        return SHAPE;
    }

    public BlockState m_5573_(BlockPlaceContext pContext) {
        // Only FACING differs from the default state; it is the context's direction passed through
        // m_122424_.
        return this.m_49966_().m_61124_(FACING, pContext.m_8125_().m_122424_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Without this registration, the m_61124_ call on FACING in placement would target a
        // property these states lack.
        pBuilder.m_61104_(new Property[]{FACING});
    }

    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    /**
     * Only a ChaoticRefinerEntity in the loot parameters replaces the inherited drops, and then
     * with exactly one item.
     */
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        BlockEntity blockEntity = pParams.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof ChaoticRefinerEntity chaoticRefinerBE) {
            ItemStack itemStack = new ItemStack((ItemLike)
                    ModItems.CHAOTIC_REFINER.get());

            CompoundTag blockEntityTag = chaoticRefinerBE.m_187482_();

            // With "inventory" removed and progress forced to 0, the item carries energy and other
            // saved fields but no stored items and no half-finished run.
            blockEntityTag.m_128473_("inventory");
            blockEntityTag.m_128405_("chaotic_refiner.progress", 0);

            itemStack.m_41784_().m_128365_("BlockEntityTag", blockEntityTag);

            CompoundTag energyData = new CompoundTag();
            // A long here keeps amounts above the int range that the capability fallback in
            // m_6402_ can carry.
            energyData.m_128356_("energy", chaoticRefinerBE.getLongEnergyStored());
            itemStack.m_41784_().m_128365_("energyData", energyData);

            return Collections.singletonList(itemStack);
        }

        // When the block entity is missing or of another type, the drop list comes from the
        // superclass.
        return super.m_49635_(pState, pParams);
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity livingEntity, ItemStack stack) {
        super.m_6402_(level, pos, state, livingEntity, stack);

        BlockEntity entity = level.m_7702_(pos);
        if (entity instanceof ChaoticRefinerEntity chaoticBE) {
            // An item without a tag, or without "energyData", uses its energy capability instead;
            // with neither, the entity's energy is left unset.
            if (stack.m_41782_() && stack.m_41783_().m_128441_("energyData")) {
                CompoundTag energy = stack.m_41783_().m_128469_("energyData");
                long realEnergy = energy.m_128454_("energy");
                chaoticBE.setEnergyFromItem(realEnergy);
            } else {
                stack.getCapability(ForgeCapabilities.ENERGY)
                        .ifPresent(itemEnergy -> chaoticBE.setEnergyFromItem(itemEnergy.getEnergyStored()));
            }
        }
    }

    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // The entity's drops run only when the block itself changes, not when only its state
        // changes, and before the inherited removal logic.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof ChaoticRefinerEntity) {
                ((ChaoticRefinerEntity) blockEntity).drops();
            }
        }

        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // This check comes first, so a CONFIGURATOR in the used hand returns PASS on both sides
        // before any screen opens.
        if(player.m_21120_(hand).m_41720_() == ModItems.CONFIGURATOR.get()) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_()) {
            BlockEntity entity = level.m_7702_(pos);
            // A missing or foreign entity is ignored here, with no exception, and the method still
            // returns the side-based result.
            if (entity instanceof ChaoticRefinerEntity) {
                NetworkHooks.openScreen((ServerPlayer) player, (ChaoticRefinerEntity) entity, pos);
            }
        }

        return InteractionResult.m_19078_(level.m_5776_());
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // Each placed block gets a new ChaoticRefinerEntity.
        return new ChaoticRefinerEntity(pPos, pState);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The client gets no ticker; on the server, m_152132_ yields the lambda only for
        // CHAOTIC_REFINER_BE, and the parameter named enderChest is the refiner entity.
        if (pLevel.m_5776_()) {
            return null;
        } else {
            return m_152132_(pBlockEntityType, ModBlockEntities.CHAOTIC_REFINER_BE.get(), (level, pos, state, enderChest) -> {
                enderChest.tick(level, pos, state);
            });
        }
    }

    public boolean m_7278_(BlockState pState) {
        return true;
    }

    public int m_6782_(BlockState blockState, Level world, BlockPos pos) {
        // The entity at pos is passed unchecked; MachineControl.comparator decides the signal
        // strength.
        return MachineControl.comparator(world.m_7702_(pos));
    }

}
