/*
 * Supplies the two pieces AbstractExtractorBlock leaves open: the item dropped for this block, a
 * CHAOTIC_EXTRACTOR stack, and a new ChaoticExtractorEntity for each placed block.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ChaoticExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ChaoticExtractorBlock extends AbstractExtractorBlock {
    public ChaoticExtractorBlock(Properties pProperties) {
        super(pProperties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A fresh stack is built on every call, so the caller may change it freely.
        return new ItemStack(ModItems.CHAOTIC_EXTRACTOR.get());
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new ChaoticExtractorEntity(pPos, pState);
    }
}
