/*
 * Sets up one extractor variant on top of AbstractExtractorEntity. The constructor passes its
 * block entity type, four long values, an int and a translation key to the base class.
 * getPossibleDrops supplies a fixed list of ExtractorDrop entries.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class DarklightExtractorEntity extends AbstractExtractorEntity {
    public DarklightExtractorEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DARKLIGHT_EXTRACTOR_BE.get(), pos, state, 
              64_000_000L, 4_000_000L, 0L, 1_000_000L, 150, "block.chaosmod.darklight_extractor");
    }

    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        // List.of returns an unmodifiable list that is built again on every call. The entries mix
        // mod items, a mod block and vanilla Items fields, and each has three int arguments whose
        // meaning is defined by ExtractorDrop.
        return List.of(
            new ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 10, 10),
            new ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 10, 10),
            
            new ExtractorDrop(Items.f_151051_, 20, 3, 7),
            new ExtractorDrop(Items.f_151050_, 28, 3, 7),
            new ExtractorDrop(Items.f_151053_, 24, 2, 5),
            
            new ExtractorDrop(Items.f_42534_, 10, 1, 3),
            new ExtractorDrop(Items.f_42451_, 10, 1, 3),
            new ExtractorDrop(Items.f_42010_, 7, 1, 2),
            new ExtractorDrop(Items.f_42107_, 3, 1, 1),
            
            new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 20, 5, 16),
            
            new ExtractorDrop(ModItems.VOID_DUST.get(), 6, 6, 12),
            new ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 2, 9),
            new ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 1, 2, 3)
        );
    }
}
