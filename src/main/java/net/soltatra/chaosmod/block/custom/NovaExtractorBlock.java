/*
 * Concrete extractor block built on AbstractExtractorBlock. It provides the nova extractor item as
 * its drop stack and a NovaExtractorEntity as its block entity, and leaves all other behaviour to
 * the base class.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.NovaExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class NovaExtractorBlock extends AbstractExtractorBlock {
    public NovaExtractorBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A new stack is built on each call, so every drop gets its own instance.
        return new ItemStack(ModItems.NOVA_EXTRACTOR.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Each placement gets its own NovaExtractorEntity bound to that position and state.
        return new NovaExtractorEntity(blockPos, blockState);
    }
}
