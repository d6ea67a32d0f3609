/*
 * Gives AbstractExtractorBlock its void-tier pieces through two overrides; everything else is
 * inherited.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.VoidExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the void-tier parts to AbstractExtractorBlock: the drop item and a new
 * VoidExtractorEntity for each position.
 */
public class VoidExtractorBlock extends AbstractExtractorBlock
{
    public VoidExtractorBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected ItemStack getDropStack()
    {
        // Builds a new stack on each call, so callers can change it freely.
        return new ItemStack(ModItems.VOID_EXTRACTOR.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        // Each position gets its own entity, bound to the given state.
        return new VoidExtractorEntity(pos, state);
    }
}
