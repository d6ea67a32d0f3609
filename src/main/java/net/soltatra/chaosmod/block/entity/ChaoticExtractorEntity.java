/*
 * Configures the chaotic extractor on top of AbstractExtractorEntity. The constructor passes its
 * block entity type, four long values, the int 20 and the translation key used for its name.
 * getPossibleDrops supplies the drop table: sixteen ExtractorDrop entries, each an item or block
 * followed by three ints, handed to withAntimatter together with 32.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class ChaoticExtractorEntity extends AbstractExtractorEntity {

    public ChaoticExtractorEntity(BlockPos pPos, BlockState pBlockState) {
        // The long arguments relate by powers of two: 32_768_000_000 is 32 times 1_024_000_000 and
        // 64 times 512_000_000.
        super(ModBlockEntities.CHAOTIC_EXTRACTOR_BE.get(), pPos, pBlockState,
                32_768_000_000L, 1_024_000_000L, 0L, 512_000_000L, 20,
                "block.chaosmod.chaotic_extractor");
    }

    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        // List.of yields an unmodifiable list, so withAntimatter must build a new list rather than
        // add to this one if it extends the table; whatever it returns is the table the base class
        // gets.
        return withAntimatter(List.of(
                new ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 64, 64),
                new ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 64, 64),
                new ExtractorDrop(Items.f_151051_, 10, 8, 20),
                new ExtractorDrop(Items.f_151050_, 12, 16, 32),
                new ExtractorDrop(Items.f_151053_, 22, 12, 28),
                new ExtractorDrop(Items.f_42534_, 12, 6, 12),
                new ExtractorDrop(Items.f_42451_, 12, 6, 12),
                new ExtractorDrop(Items.f_42010_, 20, 4, 10),
                new ExtractorDrop(Items.f_42107_, 14, 4, 8),
                new ExtractorDrop(Items.f_42792_, 8, 2, 4),
                new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 20, 64),
                new ExtractorDrop(ModItems.VOID_DUST.get(), 6, 48, 80),
                new ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 40, 80),
                new ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 20, 40),
                new ExtractorDrop(ModItems.NOVA_FRAGMENT.get(), 1, 4, 8),
                new ExtractorDrop(ModItems.ZENITH_SHARD.get(), 1, 2, 2)
        ), 32);
    }
}
