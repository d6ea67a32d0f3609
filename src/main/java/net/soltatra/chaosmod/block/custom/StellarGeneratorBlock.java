/*
 * Defines an unrotated machine block for a stellar generator entity, with a fixed outline shape, a
 * ticker withheld when m_5776_ is true, a screen opened on use and comparator output from
 * MachineControl. Removing the block calls the entity's drops(). The loot step yields one
 * generator item holding the entity's full tag and its energy as a long, and placement restores
 * only the energy from it. Unlike the similar machine blocks, it has no FACING property, and its
 * use handler throws when the expected entity is absent.
 */
package net.soltatra.chaosmod.block.custom;

import java.util.List;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.StellarGeneratorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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

public class StellarGeneratorBlock extends BaseEntityBlock {

    /**
     * Returned by m_5940_ for every state and context; with no facing property, no rotation
     * applies.
     */
    public static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 12, 16);

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public boolean m_222958_(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    public boolean m_7420_(BlockState pState, BlockGetter level, BlockPos pos) {
        return true;
    }

    public StellarGeneratorBlock(Properties pProperties) {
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
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // Without a generator entity in the loot parameters, the parent's drops apply.
        BlockEntity be = pParams.m_287159_(LootContextParams.f_81462_);
        if(be instanceof StellarGeneratorEntity stellarBE) {
            ItemStack stack = new ItemStack(ModItems.STELLAR_GENERATOR.get());
            var tag = stellarBE.m_187482_();
            // The full entity tag, inventory included, goes onto the item unchanged, unlike the
            // extractor's trimmed tag.
            stack.m_41784_().m_128365_("BlockEntityTag", tag);
            // Energy goes in separately as a long because the fallback in m_6402_ reads the
            // int-valued Forge capability, which would cap anything above 2,147,483,647.
            CompoundTag energyCompound = new CompoundTag();
            energyCompound.m_128356_("energy", stellarBE.getLongEnergyStored());
            stack.m_41784_().m_128365_("energyData", energyCompound);

            // A single-element list, so exactly one generator item drops.
            return java.util.Collections.singletonList(stack);
        }

        return super.m_49635_(pState, pParams);
    }

    @Override
    public void m_6402_(Level pLevel, BlockPos pPos, BlockState pState, @org.jetbrains.annotations.Nullable net.minecraft.world.entity.LivingEntity pPlacer, ItemStack pStack) {
        super.m_6402_(pLevel, pPos, pState, pPlacer, pStack);
        BlockEntity blockEntity = pLevel.m_7702_(pPos);
        // Only energy is restored on placement; BlockEntityTag is not read back in this method.
        if(blockEntity instanceof StellarGeneratorEntity stellarBE) {
            // energyData takes precedence; otherwise the item's energy capability supplies the
            // value, and with neither, energy is left as the new entity has it.
            if (pStack.m_41782_() && pStack.m_41783_().m_128441_("energyData")) {
                long realEnergy = pStack.m_41783_().m_128469_("energyData").m_128454_("energy");
                stellarBE.setEnergyFromItem(realEnergy);
            } else {
                pStack.getCapability(ForgeCapabilities.ENERGY).ifPresent(energyStorage -> {
                    stellarBE.setEnergyFromItem(energyStorage.getEnergyStored());
                });
            }
        }
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Reference comparison means only a change to a different block triggers drops(), not a
        // state change of this one.
        if(pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            // drops() is called before the parent's removal handling so the entity is still found
            // at pos.
            if(blockEntity instanceof  StellarGeneratorEntity) {
                ((StellarGeneratorEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Work happens only when m_5776_ is false, where the player is cast to ServerPlayer and
        // the position is sent with the menu.
        if(!pLevel.m_5776_()) {
            BlockEntity entity = pLevel.m_7702_(pPos);
            if(entity instanceof StellarGeneratorEntity) {
                NetworkHooks.openScreen(((ServerPlayer)pPlayer), (StellarGeneratorEntity)entity, pPos);
            } else {
                // Reaching this branch means there is no generator entity at the position, and the
                // interaction ends with an exception instead of a result.
                throw new IllegalStateException("Our Container provider is missing!");
            }
        }
        
        // The returned result follows the same m_5776_ flag the method branched on.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Override
    public boolean m_180643_(BlockState state, BlockGetter world, BlockPos pos) {
        return false;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new StellarGeneratorEntity(pPos, pState);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // No ticker is handed out when m_5776_ is true, so tick runs only on the other side.
        if(pLevel.m_5776_()) return null;
        // m_152132_ matches the requested type against the registered generator type; the cast in
        // the lambda depends on that match.
        return m_152132_(pBlockEntityType, ModBlockEntities.STELLAR_GENERATOR_BE.get(),
                (pLevel1, pPos, pState1, pBlockEntity) -> ((StellarGeneratorEntity) pBlockEntity).tick(pLevel1, pPos, pState1));
    }

    @Override
    public boolean m_7278_(BlockState s){
        return true;
    }

    @Override
    public int m_6782_(BlockState s, Level l, BlockPos p){
        // Delegates to MachineControl.comparator with the block entity at the position, which may
        // be absent.
        return MachineControl.comparator(l.m_7702_(p));
    }
}
