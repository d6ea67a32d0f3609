/*
 * Builds block loot tables from one list of blocks gathered from the mod's block registers.
 * generate walks that list and gives each block either a self-drop or an empty table. It then
 * writes the viewer's table on its own so that the dropped stack carries block-entity data. A
 * block in a register left out of getKnownBlocks gets no table.
 */
package net.soltatra.chaosmod.datagen.loot;

import java.util.Set;
import java.util.stream.Stream;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.plasma.PlasmaContent;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.storage.DimensionalChestBlock;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyNbtFunction;
import net.minecraft.world.level.storage.loot.providers.nbt.ContextNbtProvider;
import net.minecraftforge.registries.RegistryObject;

/**
 * Loot for the mod's blocks: every block drops itself, except that a dimensional chest's table
 * yields nothing (its only drop is the stack its m_5707_ spawns, carrying the storage), a block
 * registered without an item drops nothing, and the multiblock viewer keeps its energy and token
 * on the dropped stack. The liquids have no loot table.
 */
public final class ModBlockLoot extends BlockLootSubProvider {
    public ModBlockLoot() {
        // The empty set marks no block as explosion-resistant, and only vanilla feature flags are
        // enabled.
        super(Set.of(), FeatureFlags.VANILLA_SET);
    }

    @Override
    protected void generate() {
        Block viewer = ViewerContent.BLOCK.get();
        for (Block block : getKnownBlocks()) {
            // The viewer is skipped so the loop cannot give it a plain self-drop; its table is
            // written after the loop. Liquids get no table at all.
            if (block == viewer || block instanceof LiquidBlock) continue;
            // A block registered without an item reports Items.f_41852_ from asItem(). Such a
            // block, like a dimensional chest, gets an empty table.
            if (block instanceof DimensionalChestBlock || block.asItem() == Items.f_41852_) add(block, noDrop());
            else dropSelf(block);
        }
        // The pool drops only if it survives an explosion. It copies the block entity's Energy and
        // ViewerToken into BlockEntityTag on the item, which is loaded back into the block entity
        // when the stack is placed.
        add(viewer, LootTable.lootTable().withPool(applyExplosionCondition(viewer, LootPool.lootPool()
                .add(LootItem.lootTableItem(viewer).apply(CopyNbtFunction.copyData(ContextNbtProvider.BLOCK_ENTITY)
                        .copy("Energy", "BlockEntityTag.Energy")
                        .copy("ViewerToken", "BlockEntityTag.ViewerToken"))))));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Each register's entries are resolved with get(), which needs the registers to be filled,
        // as they are when providers run. The list keeps register order.
        return Stream.of(ModBlocks.BLOCKS, ReactorExpansionContent.BLOCKS, InversionContent.BLOCK_REGISTRY,
                        ZenithContent.BLOCKS, FluidCableContent.BLOCKS, ViewerContent.BLOCKS, StellarContent.BLOCK_REGISTRY,
                        PlasmaContent.BLOCK_REGISTRY, CompressionContent.BLOCKS, ForgeContent.BLOCK_REGISTRY,
                        ExtractorContent.BLOCK_REGISTRY, HorizonContent.BLOCK_REGISTRY, MatrixContent.BLOCK_REGISTRY,
                        ReprocessorContent.BLOCK_REGISTRY, DevourerContent.BLOCKS)
                .flatMap(register -> register.getEntries().stream())
                .map(RegistryObject::get)
                .toList();
    }
}
