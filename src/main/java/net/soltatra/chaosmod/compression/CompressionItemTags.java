/*
 * Data generator that fills the item tags used for compression eligibility. The ALLOWED tag takes
 * six forge material tags plus fifteen listed items, and the DENIED tag takes the compressed
 * matter item itself.
 */
package net.soltatra.chaosmod.compression;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

public final class CompressionItemTags extends ItemTagsProvider {
    public CompressionItemTags(PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup,
            CompletableFuture<TagsProvider.TagLookup<Block>> blocks, ExistingFileHelper helper) {
        super(output, lookup, blocks, "chaosmod", helper);
    }

    /**
     * Returns the name this provider is shown under during data generation.
     */
    @Override
    public String m_6055_() { return "Chaos Mod Compression Material Tags"; }

    @Override
    protected void m_6577_(HolderLookup.Provider lookup) {
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<Item> allowed = m_206424_(CompressedMatterItem.ALLOWED);
        // Each path becomes a forge-namespace tag, for example forge:ingots, added as an optional
        // entry.
        for (String path : new String[] { "ingots", "gems", "dusts", "nuggets",
                "storage_blocks", "raw_materials" }) {
            allowed.m_176841_(new ResourceLocation("forge", path));
        }
        // These items are added to ALLOWED directly, alongside the forge tags; the game tests rely
        // on iron (f_42416_) being eligible.
        allowed.m_255179_(Items.f_42416_, Items.f_42417_, Items.f_151052_, Items.f_42418_,
                Items.f_42415_, Items.f_42616_, Items.f_42451_, Items.f_42525_, Items.f_42534_,
                Items.f_42692_, Items.f_42413_, Items.f_42414_, Items.f_151050_,
                Items.f_151053_, Items.f_151051_);
        // Compressed matter is denied, so it cannot be fed back in as ordinary material.
        m_206424_(CompressedMatterItem.DENIED).m_255245_(
                CompressionContent.COMPRESSED_MATTER.get());
    }
}
