/*
 * Configures a concrete extractor on top of AbstractExtractorEntity. It passes a fixed set of
 * numeric settings and a translation key to the superclass, and supplies the table of possible
 * drops.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class VoidExtractorEntity extends AbstractExtractorEntity {
    public VoidExtractorEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_EXTRACTOR_BE.get(), pos, state,
            1_024_000L, 64_000L, 0L, 16_000L, 220, "block.chaosmod.void_extractor");
    }

    /**
     * Returns an immutable List.of with eleven entries that mix mod items, vanilla items and a
     * block; each ExtractorDrop takes three numbers after the item.
     */
    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        return List.of(
            new ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 5, 5),
            new ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 5, 5),
            new ExtractorDrop(Items.f_151051_, 32, 2, 5),
            new ExtractorDrop(Items.f_151050_, 30, 2, 5),
            new ExtractorDrop(Items.f_151053_, 20, 1, 4),
            new ExtractorDrop(Items.f_42534_, 8, 1, 2),
            new ExtractorDrop(Items.f_42451_, 8, 1, 2),
            new ExtractorDrop(Items.f_42010_, 3, 1, 1),
            new ExtractorDrop(Blocks.f_50080_, 5, 1, 3),
            new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 30, 2, 9),
            new ExtractorDrop(ModItems.VOID_DUST.get(), 1, 3, 6)
        );
    }
}
