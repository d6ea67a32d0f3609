/*
 * Maps the old chaos_anvil block and item keys onto the terminal when a world's registry mappings
 * miss them, and rewrites block entity ids in chunk data as chunks load. migrateChunkData scans
 * both the block_entities list and a nested Level/TileEntities list, turning each entry whose id
 * is chaosmod:chaos_anvil_be into the registered machine entity id. When anything changed, the
 * loaded chunk gets m_8092_(true).
 */
package net.soltatra.chaosmod.chaosforge;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class ForgeLegacyMigration {
    public static final ResourceLocation OLD_BLOCK =
            new ResourceLocation("chaosmod", "chaos_anvil");
    public static final String OLD_ENTITY_ID = "chaosmod:chaos_anvil_be";

    private ForgeLegacyMigration() {}

    @SubscribeEvent
    public static void remapMissing(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, "chaosmod")) {
            // Only the old key is remapped; any other missing chaosmod key gets no action here.
            if (mapping.getKey().equals(OLD_BLOCK)) mapping.remap(ForgeContent.block(ForgePart.TERMINAL));
        }
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "chaosmod")) {
            // The item lookup reuses OLD_BLOCK as its key.
            if (mapping.getKey().equals(OLD_BLOCK)) mapping.remap(ForgeContent.item(ForgePart.TERMINAL));
        }
    }

    @SubscribeEvent
    public static void loadChunk(ChunkDataEvent.Load event) {
        if (migrateChunkData(event.getData())) event.getChunk().m_8092_(true);
    }

    public static boolean migrateChunkData(CompoundTag tag) {
        boolean changed = migrateList(tag, "block_entities");
        // 10 is the compound tag type id
        if (tag.m_128425_("Level", 10)) {
            // Both lists are always scanned, and |= keeps changed true once either had a migrated
            // entry.
            changed |= migrateList(tag.m_128469_("Level"), "TileEntities");
        }
        return changed;
    }

    private static boolean migrateList(CompoundTag owner, String key) {
        boolean changed = false;
        // Only type 10 entries are requested, so every element is a compound and the cast holds.
        for (Tag raw : owner.m_128437_(key, 10)) {
            changed |= migrateBlockEntityTag((CompoundTag) raw);
        }
        return changed;
    }

    public static boolean migrateBlockEntityTag(CompoundTag tag) {
        // Entries with any other id are left untouched and report false.
        if (!OLD_ENTITY_ID.equals(tag.m_128461_("id"))) return false;
        // Writing the registered id makes the rename follow MACHINE_ENTITY, e.g.
        // chaosmod:chaos_forge.
        tag.m_128359_("id", ForgeContent.MACHINE_ENTITY.getId().toString());
        return true;
    }
}
