// Stand-in for Minecraft's net.minecraft.data.loot.BlockLootSubProvider, written from chaosmod's calls.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Block loot: generate() adds a table per block under its loot table id (blocks/<id>); every known
 * block that has a loot table must get one, and no table may be added for another block. The
 * feature flags are only kept for the constructor: the stand-in's blocks need none.
 */
public abstract class BlockLootSubProvider implements LootTableSubProvider
{
    private static final ResourceLocation EMPTY = new ResourceLocation("minecraft", "empty");

    private final Set<Item> explosionResistant;
    private final Map<ResourceLocation, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures)
    {
        this.explosionResistant = explosionResistant;
    }

    protected abstract void generate();

    protected Iterable<Block> getKnownBlocks()
    {
        return ForgeRegistries.BLOCKS.getValues();
    }

    /** generate(output) */
    @Override
    public void m_245126_(BiConsumer<ResourceLocation, LootTable.Builder> output)
    {
        generate();
        for (Block block : getKnownBlocks())
        {
            ResourceLocation id = block.getLootTable();
            if (id.equals(EMPTY))
            {
                continue;
            }
            LootTable.Builder table = map.remove(id);
            if (table == null)
            {
                throw new IllegalStateException("Missing loot table '" + id + "' for '" + ForgeRegistries.BLOCKS.getKey(block) + "'");
            }
            output.accept(id, table);
        }
        if (!map.isEmpty())
        {
            throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
        }
    }

    /** The pool drops only when it survives an explosion, unless the item is explosion resistant. */
    protected LootPool.Builder applyExplosionCondition(ItemLike item, LootPool.Builder pool)
    {
        return explosionResistant.contains(item.asItem()) ? pool : pool.standinCondition("minecraft:survives_explosion");
    }

    protected static LootTable.Builder noDrop()
    {
        return LootTable.lootTable();
    }

    protected void dropSelf(Block block)
    {
        add(block, LootTable.lootTable().withPool(applyExplosionCondition(block, LootPool.lootPool().add(LootItem.lootTableItem(block)))));
    }

    protected void add(Block block, LootTable.Builder table)
    {
        map.put(block.getLootTable(), table);
    }
}
