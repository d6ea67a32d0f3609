/*
 * Fixes the settings and drop entries of one extractor on top of AbstractExtractorEntity, which
 * holds the behaviour. The constructor passes the block entity type, five numeric settings and a
 * key string, and getPossibleDrops supplies the entries.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BasicExtractorEntity extends AbstractExtractorEntity {

    public BasicExtractorEntity(BlockPos pos, BlockState state) {
        super(
                ModBlockEntities.BASIC_EXTRACTOR_BE.get(),
                pos,
                state,
                128000,
                8000,
                0,
                2000,
                300,
                "block.chaosmod.basic_extractor"
        );
    }

    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        // Returns an unmodifiable List.of with eight ExtractorDrop entries, each an item or block
        // plus three ints read by the base class. The second values add up to 126.
        return List.of(
                new ExtractorDrop(Items.f_151051_, 40, 1, 3),
                new ExtractorDrop(Items.f_151050_, 35, 1, 3),
                new ExtractorDrop(Items.f_151053_, 15, 1, 2),

                new ExtractorDrop(Items.f_42534_, 4, 1, 2),
                new ExtractorDrop(Items.f_42451_, 4, 1, 3),

                new ExtractorDrop(Items.f_42010_, 1, 1, 1),
                new ExtractorDrop(Blocks.f_50080_, 2, 1, 1),

                new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 25, 1, 5)
        );
    }
}
