/*
 * Schedules a resync after respawn or a game mode change by storing a countdown of 2 in the
 * player's persistent data. The end-phase player tick counts it down. On the second tick it
 * removes the key and asks the server's player list to update that player.
 */
package net.soltatra.chaosmod.world.rift;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Resyncs a player's commands a couple of ticks after respawning or changing game mode. */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RiftCommandSync {
    private static final String PENDING = "ChaosCommandRefresh";

    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        event.getEntity().getPersistentData().m_128405_(PENDING, 2);
    }

    @SubscribeEvent public static void mode(PlayerEvent.PlayerChangeGameModeEvent event) {
        event.getEntity().getPersistentData().m_128405_(PENDING, 2);
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        int pending = data.m_128451_(PENDING);
        if (pending <= 0) return;
        // With 2 stored, the first tick leaves 1 and the next removes the key and resyncs; a
        // missing or zero key does nothing.
        if (pending > 1) { data.m_128405_(PENDING, pending - 1); return; }
        data.m_128473_(PENDING);
        player.f_8924_.m_6846_().m_11289_(player);
    }
}
