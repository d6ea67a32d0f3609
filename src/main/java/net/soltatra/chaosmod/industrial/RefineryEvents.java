/*
 * Forge event handlers that keep refinery, matrix and extractor state in step with the world.
 * Server-side chunk loads and unloads pass the chunk coordinates to each system, with true for a
 * load and false for an unload. A datapack sync clears the refinery recipe caches. Placing or
 * breaking a block invalidates the entities near it, and breaking can be cancelled when
 * MatrixEntity reports that removal is not allowed.
 */
package net.soltatra.chaosmod.industrial;

import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.matrix.MatrixEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RefineryEvents {
    @SubscribeEvent
    public static void unload(ChunkEvent.Unload e) {
        // Runs only for a Level whose f_46443_ is false. Other LevelAccessor kinds are skipped.
        if (e.getLevel() instanceof Level l && !l.f_46443_) {
            RefineryEntity.chunkChanged(
                    l,
                    e.getChunk().m_7697_().f_45578_,
                    e.getChunk().m_7697_().f_45579_,
                    false);
            // MatrixEntity takes the chunk position object, while the other two take x and z
            // separately.
            MatrixEntity.invalidateChunk(l, e.getChunk().m_7697_());
            IndustrialExtractorEntity.chunkChanged(
                    l,
                    e.getChunk().m_7697_().f_45578_,
                    e.getChunk().m_7697_().f_45579_,
                    false);
        }
    }

    @SubscribeEvent
    public static void load(ChunkEvent.Load e) {
        if (e.getLevel() instanceof Level l && !l.f_46443_) {
            RefineryEntity.chunkChanged(
                    l,
                    e.getChunk().m_7697_().f_45578_,
                    e.getChunk().m_7697_().f_45579_,
                    true);
            MatrixEntity.invalidateChunk(l, e.getChunk().m_7697_());
            IndustrialExtractorEntity.chunkChanged(
                    l,
                    e.getChunk().m_7697_().f_45578_,
                    e.getChunk().m_7697_().f_45579_,
                    true);
        }
    }

    @SubscribeEvent
    public static void reload(OnDatapackSyncEvent event) {
        RefineryEntity.clearRecipeCaches();
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level l) {
            RefineryEntity.invalidateNear(l, event.getPos());
            MatrixEntity.invalidateNear(l, event.getPos());
            IndustrialExtractorEntity.invalidateNear(l, event.getPos());
        }
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        var l = event.getPlayer().m_9236_();
        // The check applies only when f_46443_ is false and m_7500_ is false for the player.
        if (!l.f_46443_
                && !event.getPlayer().m_7500_()
                && !MatrixEntity.canSafelyRemoveComponent(l, event.getPos())) {
            event.setCanceled(true);
            event.getPlayer()
                    .m_5661_(
                            Component.m_237113_(
                                            "Cannot remove Capacitor Cell: stored energy exceeds remaining Matrix capacity! Drain energy or add cells first.")
                                    .m_130940_(ChatFormatting.RED),
                            true);
            // Returning here skips the invalidation below, since the block stays.
            return;
        }
        // Runs for every break that was not cancelled above, on either side.
        RefineryEntity.invalidateNear(l, event.getPos());
        MatrixEntity.invalidateNear(l, event.getPos());
        IndustrialExtractorEntity.invalidateNear(l, event.getPos());
    }
}
