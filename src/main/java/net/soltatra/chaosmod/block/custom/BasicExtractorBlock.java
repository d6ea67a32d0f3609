/*
 * Extractor block that adds, on top of AbstractExtractorBlock, only the item it drops and the
 * block entity it creates.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.BasicExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BasicExtractorBlock extends AbstractExtractorBlock {
    public BasicExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A fresh stack with no tag data, handed to the shared extractor logic as its drop.
        return new ItemStack(ModItems.BASIC_EXTRACTOR.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed extractor gets a new BasicExtractorEntity at its own position.
        return new BasicExtractorEntity(pos, state);
    }
}
