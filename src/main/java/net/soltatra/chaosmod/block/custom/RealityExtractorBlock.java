/*
 * Defines a directional machine block backed by a reality extractor entity. The entity ticks when
 * m_5776_ is false, and the block opens its screen on use unless the player holds the
 * configurator. Once the block type changes, breaking it calls the entity's drops(). The loot step
 * yields one extractor item carrying the entity's tag without its inventory and with progress
 * zeroed, plus the energy as a long. Placing the item restores only that energy, preferring the
 * long over the item's energy capability.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.RealityExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class RealityExtractorBlock extends BaseEntityBlock {

    /**
     * Horizontal facing, registered in m_7926_ so the constructor's default state can set it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public RealityExtractorBlock(Properties pProperties) {
        super(pProperties);
        // The default state faces NORTH until m_5573_ chooses a facing from the placement context.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING comes from the context's direction passed through m_122424_, applied to the
        // default state.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(FACING);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Without an extractor entity in the loot parameters, the parent's drops apply.
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);

        if (be instanceof RealityExtractorEntity extractor) {
            ItemStack stack = new ItemStack(ModItems.REALITY_EXTRACTOR.get());
            var tag = extractor.m_187482_();
            // The inventory key is stripped from the item's copy of the tag, while m_6810_
            // separately calls drops() on the entity, so the item carries no inventory entries.
            tag.m_128473_("inventory");
            // Progress is written as 0, so an extractor stopped at, say, 40 progress is stored on
            // the item at 0 and the item never holds a partial run.
            tag.m_128405_("reality_extractor.progress", 0); // Reset progress
            stack.m_41784_().m_128365_("BlockEntityTag", tag);

            // Energy is kept as a long beside the tag because the placement fallback reads the
            // int-valued Forge capability; values above 2,147,483,647 survive only here.
            CompoundTag energyCompound = new CompoundTag();
            energyCompound.m_128356_("energy", extractor.getLongEnergyStored());
            stack.m_41784_().m_128365_("energyData", energyCompound);

            return java.util.Collections.singletonList(stack);
        }

        return super.m_49635_(state, params);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @Nullable net.minecraft.world.entity.LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);
        BlockEntity blockEntity = pLevel.m_7702_(pPos);
        // Only energy is restored here; nothing in this method reads BlockEntityTag back, so the
        // trimmed tag on the item is not loaded by this code.
        if(blockEntity instanceof RealityExtractorEntity extractor) {

            // energyData wins when present; otherwise the item's energy capability is used, and
            // with neither, the entity's energy is left untouched.
            if (pStack.m_41782_() && pStack.m_41783_().m_128441_("energyData")) {
                long realEnergy = pStack.m_41783_().m_128469_("energyData").m_128454_("energy");
                extractor.setEnergyFromItem(realEnergy);
            } else {
                pStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyStorage -> {
                    extractor.setEnergyFromItem(energyStorage.getEnergyStored());
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Blocks are compared by reference, so a state change that keeps the same block, such as a
        // new FACING, does not trigger drops().
        if(pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            // drops() runs before the parent's removal handling, while the entity can still be
            // fetched from pos.
            if(blockEntity instanceof RealityExtractorEntity) {
                ((RealityExtractorEntity)blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Holding the configurator in the used hand returns PASS before anything else, so the
        // screen stays closed and the interaction is left to other handlers.
        if (pPlayer.m_21120_(pHand).m_41720_() == ModItems.CONFIGURATOR.get())
            return InteractionResult.PASS;
        // The screen opens only when m_5776_ is false; the ServerPlayer cast and the position
        // passed with the menu assume that side.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof RealityExtractorEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (RealityExtractorEntity)entity, pPos);
            }
        }

        // The result is derived from the same flag, whether or not an extractor entity was found.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new RealityExtractorEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null when m_5776_ is true keeps tick from running on that side.
        if(pLevel.m_5776_()) {
            return null;
        }
        // m_152132_ pairs the requested type with the registered extractor type before handing
        // over the lambda.
        return m_152132_(pBlockEntityType, ModBlockEntities.REALITY_EXTRACTOR_BE.get(),
                (pLevel1, pPos, pState1, pBlockEntity) -> pBlockEntity.tick(pLevel1, pPos, pState1));
    }

    @Override
    public boolean m_7278_(BlockState s){
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p){
        // The comparator value comes from MachineControl.comparator for whatever block entity is
        // at the position.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
