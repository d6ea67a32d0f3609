/*
 * Sets up one extractor tier by passing fixed numeric limits, a tick count of 40 and a translation
 * key to AbstractExtractorEntity, then calling limitInputPerTick. It supplies its drop table as a
 * list of ExtractorDrop entries that goes through withAntimatter.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class ZenithExtractorEntity extends AbstractExtractorEntity {
    public ZenithExtractorEntity(BlockPos pos, BlockState state) {
        super(
                ModBlockEntities.ZENITH_EXTRACTOR_BE.get(),
                pos,
                state,
                512_000_000_000L,
                32_000_000_000L,
                0L,
                4_000_000_000L,
                40,
                "block.chaosmod.zenith_extractor"
        );
        // Runs once per construction, after the base class has received the limits above.
        limitInputPerTick();
    }

    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        // The list goes to withAntimatter with 15, and its result is the table actually returned.
        // The two particle entries share the last two numbers, 40 and 40, and ZENITH_SHARD uses 1
        // for all three.
        return withAntimatter(List.of(
                new ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 40, 40),
                new ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 40, 40),
                new ExtractorDrop(Items.f_151051_, 10, 4, 10),
                new ExtractorDrop(Items.f_151050_, 12, 8, 16),
                new ExtractorDrop(Items.f_151053_, 22, 6, 14),
                new ExtractorDrop(Items.f_42534_, 12, 3, 6),
                new ExtractorDrop(Items.f_42451_, 12, 3, 6),
                new ExtractorDrop(Items.f_42010_, 20, 2, 5),
                new ExtractorDrop(Items.f_42107_, 14, 2, 4),
                new ExtractorDrop(Items.f_42792_, 8, 1, 2),
                new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 10, 32),
                new ExtractorDrop(ModItems.VOID_DUST.get(), 6, 24, 40),
                new ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 20, 40),
                new ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 10, 20),
                new ExtractorDrop(ModItems.NOVA_FRAGMENT.get(), 1, 2, 4),
                new ExtractorDrop(ModItems.ZENITH_SHARD.get(), 1, 1, 1)
        ), 15);
    }
}
