/*
 * Extractor block entity that hands fixed numeric settings, its block entity type and the
 * translation key "block.chaosmod.nova_extractor" to AbstractExtractorEntity. It also supplies a
 * fixed table of fifteen ExtractorDrop entries mixing mod items, one mod block and vanilla items.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public class NovaExtractorEntity extends AbstractExtractorEntity {
    public NovaExtractorEntity(BlockPos pos, BlockState state) {
        // The four long values and the int 90 are interpreted by AbstractExtractorEntity; this
        // class only fixes them.
        super(ModBlockEntities.NOVA_EXTRACTOR_BE.get(), pos, state, 512_000_000L, 32_000_000L, 0L, 8_000_000L, 90, "block.chaosmod.nova_extractor");
    }

    @Override
    protected List<ExtractorDrop> getPossibleDrops() {
        // A new immutable list is built on every call. List.of rejects null elements, so each
        // registry lookup must yield a value.
        return List.of(
                new ExtractorDrop(ModItems.UNSTABLE_PARTICLE.get(), 10, 20, 20),
                new ExtractorDrop(ModItems.STABLE_PARTICLE.get(), 10, 20, 20),
                new ExtractorDrop(Items.f_151051_, 10, 4, 10),
                new ExtractorDrop(Items.f_151050_, 22, 4, 10),
                new ExtractorDrop(Items.f_151053_, 26, 3, 8),
                new ExtractorDrop(Items.f_42534_, 12, 2, 4),
                new ExtractorDrop(Items.f_42451_, 12, 2, 4),
                new ExtractorDrop(Items.f_42010_, 12, 1, 3),
                new ExtractorDrop(Items.f_42107_, 6, 1, 2),
                new ExtractorDrop(Items.f_42792_, 2, 1, 1),
                new ExtractorDrop(ModBlocks.STELLAR_FLOWER.get(), 15, 7, 24),
                new ExtractorDrop(ModItems.VOID_DUST.get(), 6, 12, 20),
                new ExtractorDrop(ModItems.VOID_FRAGMENT.get(), 5, 10, 20),
                new ExtractorDrop(ModItems.DARKLIGHT_FRAGMENT.get(), 3, 5, 10),
                new ExtractorDrop(Items.f_42686_, 4, 15, 15)
        );
    }
}
