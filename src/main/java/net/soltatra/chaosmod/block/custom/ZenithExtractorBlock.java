/*
 * Zenith extractor block: AbstractExtractorBlock supplies the behaviour, and this subclass adds
 * only the item to drop and a ZenithExtractorEntity for each position and state.
 */
package net.soltatra.chaosmod.block.custom;

import net.soltatra.chaosmod.block.entity.ZenithExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ZenithExtractorBlock extends AbstractExtractorBlock {

    public ZenithExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemStack getDropStack() {
        // A new stack of one ZENITH_EXTRACTOR is built on each call, so no caller shares it with
        // another.
        return new ItemStack(ModItems.ZENITH_EXTRACTOR.get());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ZenithExtractorEntity(pos, state);
    }
}
