/*
 * Stores a facing value as an int in the SideChannels compound of a placed block entity's
 * persistent data, but only for block entity types in the chaosmod namespace that were placed by a
 * living entity.
 */
package net.soltatra.chaosmod.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Runs after other placement handlers and records, for this mod's block entities,
 * the facing that points back at the placer as the reference for side channels.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class MachinePlacement {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Returns at once on one level check and for placers that are not living entities, so only
        // living placers get a facing recorded.
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity placer)) return;
        BlockEntity blockEntity = event.getLevel().m_7702_(event.getPos());
        if (blockEntity == null) return;
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES
                .getKey(blockEntity.m_58903_());
        // Block entities with no registry key, or from another namespace, are left untouched.
        if (id == null || !id.m_135827_().equals("chaosmod")) return;

        // The compound is written back under the same key two lines down, so the value is stored
        // even when this compound did not exist yet.
        CompoundTag channels = blockEntity.getPersistentData().m_128469_("SideChannels");
        // The value is derived from the placer's facing through two calls and stored as an int
        // under PlacementFacing.
        channels.m_128405_("PlacementFacing", placer.m_6350_().m_122424_().m_122416_());
        blockEntity.getPersistentData().m_128365_("SideChannels", channels);
        blockEntity.m_6596_();
    }
}
