/*
 * Keeps each server player's client reality HUD in step with the generated reality they stand in.
 * A sync packet is sent only on a change: entering the Rift Realities dimension, moving to a
 * different reality id, or leaving the dimension. Two static maps keyed by player UUID carry the
 * last sent state between ticks, and logout drops both entries.
 */
package net.soltatra.chaosmod.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.SyncCurrentRealityS2CPacket;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RealityTrackingEvents {
    // Track last reality per player to detect changes
    private static final Map<UUID, Integer> LAST_REALITY_ID = new HashMap<>();
    /**
     * These maps are the only memory of what was last sent, so a packet goes out only when the
     * current state differs from them.
     */
    private static final Map<UUID, Boolean> LAST_IN_REALITY = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each player is checked once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        if (event.player instanceof ServerPlayer serverPlayer) {
            // Check if in Rift Realities dimension first
            boolean inRiftDimension = serverPlayer.m_9236_().m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY);

            if (!inRiftDimension) {
                // Not in Rift dimension, clear reality HUD
                clearRealityIfNeeded(serverPlayer);
                return;
            }

            BlockPos pos = serverPlayer.m_20183_();
            GeneratedReality reality = RealityRegionResolver.resolve(pos);
            int realityId = RealityRegionResolver.getRealityId(reality);

            // Check if reality changed or entering reality for first time
            int lastId = LAST_REALITY_ID.getOrDefault(serverPlayer.m_20148_(), Integer.MIN_VALUE);
            // With no entries, lastId is Integer.MIN_VALUE and wasInReality is false, so the first
            // tick inside the dimension always sends. Moving from reality 3 to 5 gives 3 != 5 and
            // resends, while staying in 5 sends nothing.
            boolean wasInReality = LAST_IN_REALITY.getOrDefault(serverPlayer.m_20148_(), false);

            if (!wasInReality || lastId != realityId) {
                // Entering a reality or switching realities
                ModMessages.sendToPlayer(new SyncCurrentRealityS2CPacket(
                    true,
                    realityId,
                    reality.profile,
                    reality.tier,
                    reality.sunCount,
                    reality.moonCount,
                    reality.tier,
                    reality.skyType
                ), serverPlayer);

                // These are recorded only after the packet is sent, so the next tick in the same
                // reality does nothing.
                LAST_IN_REALITY.put(serverPlayer.m_20148_(), true);
                LAST_REALITY_ID.put(serverPlayer.m_20148_(), realityId);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // No clear packet is sent here. On the next login both lookups fall back to their
        // defaults, and a fresh sync follows if the player is in the rift.
        UUID id = event.getEntity().m_20148_();
        LAST_IN_REALITY.remove(id);
        LAST_REALITY_ID.remove(id);
    }

    private static void clearRealityIfNeeded(ServerPlayer player) {
        boolean wasInReality = LAST_IN_REALITY.getOrDefault(player.m_20148_(), false);
        if (wasInReality) {
            // This is sent once per exit, because the flag set to false below makes later ticks
            // outside the rift skip this branch.
            ModMessages.sendToPlayer(new SyncCurrentRealityS2CPacket(
                false, -1, 0, 0, 1, 1, 0, 0
            ), player);
            LAST_IN_REALITY.put(player.m_20148_(), false);
            LAST_REALITY_ID.remove(player.m_20148_());
        }
    }
}
