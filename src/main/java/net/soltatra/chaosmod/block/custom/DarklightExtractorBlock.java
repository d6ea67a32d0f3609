/*
 * Fills in the two hooks AbstractExtractorBlock leaves open: the drop item, a new
 * DARKLIGHT_EXTRACTOR stack on each call, and a new DarklightExtractorEntity for each placed
 * block.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.DarklightExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class DarklightExtractorBlock extends AbstractExtractorBlock {
    public DarklightExtractorBlock(Properties pProperties) {
        super(pProperties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A fresh stack is built on every call, so the caller may change it freely.
        return new ItemStack(ModItems.DARKLIGHT_EXTRACTOR.get());
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new DarklightExtractorEntity(pPos, pState);
    }
}
