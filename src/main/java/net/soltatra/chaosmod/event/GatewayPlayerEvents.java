/*
 * Tracks each server player's gateway charge from tick to tick. The login handler resets the
 * stored transit state. The end-of-tick handler finds portal blocks around the player, passes
 * touch and nearness to GatewayTransit.advanceTimed, and sends the new progress to the client
 * whenever it changes. The login handler, the tick handler and lockAfterTravel all share one
 * compound, fetched from the player's persistent data through GatewayTransit.state. When progress
 * equals GatewayTransit.DELAY while a portal is touched, the state is locked, the client display
 * is cleared, and that portal block teleports the player.
 */
package net.soltatra.chaosmod.event;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.GatewayPortalBlock;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.GatewayProgressS2CPacket;
import net.soltatra.chaosmod.world.reality.GatewayTransit;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class GatewayPlayerEvents {
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        CompoundTag state = GatewayTransit.state(event.getEntity().getPersistentData());
        // Removing LastTick lets the first tick after login run even if the server tick counter
        // happens to equal an old stored value, and Progress restarts at zero so charge from an
        // earlier session is not carried over.
        state.m_128473_("LastTick");
        state.m_128405_("Progress", 0);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for server players is handled, so client-side players and the START
        // phase change nothing.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag state = GatewayTransit.state(player.getPersistentData());
        int tick = player.f_8924_.m_129921_();
        // The stored tick keeps progress from advancing twice in one server tick: if the handler
        // fires again with tick 500 already stored, it returns before anything is read or sent.
        if (state.m_128441_("LastTick") && state.m_128451_("LastTick") == tick) return;
        state.m_128405_("LastTick", tick);

        // Touching the portal charges; being within one block of it counts as still nearby.
        BlockPos outer = findPortal(player, 0.0, true);
        // Nearness uses the box grown by one block and skips the shape test, so any portal block
        // in that wider box counts.
        boolean nearGateway = findPortal(player, 1.0, false) != null;
        int before = state.m_128451_("Progress");
        // The touch flag needs a portal whose shape overlaps the unexpanded box and the player
        // passing three state checks; the returned value is the new progress, compared below with
        // the value read before the call.
        int progress = GatewayTransit.advanceTimed(state, outer != null && player.m_6084_()
                        && !player.m_5833_() && !player.m_20159_(), nearGateway,
                player.m_20092_(), player.m_9236_().m_46472_().m_135782_().toString(), System.nanoTime());
        // A packet is sent only when progress changed, so a steady state sends nothing; the second
        // packet value is the CHAOS property of the touched portal block, or false when none is
        // touched.
        if (before != progress) {
            ModMessages.sendToPlayer(new GatewayProgressS2CPacket(progress,
                    outer != null && player.m_9236_().m_8055_(outer)
                            .m_61143_(GatewayPortalBlock.CHAOS)), player);
        }
        // Reaching DELAY triggers travel. outer must be non-null because the block there is cast to
        // the portal type.
        if (progress == GatewayTransit.DELAY && outer != null) {
            // The lock is written into the shared state before teleportPlayer runs.
            lockAfterTravel(player);
            // Clear the client's progress display around the teleport.
            ModMessages.sendToPlayer(new GatewayProgressS2CPacket(0, false), player);
            ((GatewayPortalBlock) player.m_9236_().m_8055_(outer).m_60734_())
                    .teleportPlayer(player.m_9236_(), outer, player);
            // A second zero packet follows the teleport, so the display is cleared again once the
            // player has moved.
            ModMessages.sendToPlayer(new GatewayProgressS2CPacket(0, false), player);
        }
    }

    /**
     * Locks the same transit compound the tick handler reads through GatewayTransit.lock, then
     * makes one further call on the player.
     */
    public static void lockAfterTravel(ServerPlayer player) {
        GatewayTransit.lock(GatewayTransit.state(player.getPersistentData()));
        player.m_20091_();
    }

    /**
     * Walks every block position in the player's bounding box grown by inflation and returns the
     * first gateway portal found, or null if none matches; with requireBox the block's shape
     * bounds, moved to its position, must also intersect the box.
     */
    private static BlockPos findPortal(ServerPlayer player, double inflation, boolean requireBox) {
        AABB box = player.m_20191_().m_82400_(inflation);
        for (BlockPos pos : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            // Positions that fail this level check are skipped before any block state is read.
            if (!player.m_9236_().m_46805_(pos)) continue;
            BlockState state = player.m_9236_().m_8055_(pos);
            if (state.m_60713_(ModBlocks.GATEWAY_PORTAL.get()) &&
                    (!requireBox || box.m_82381_(state.m_60808_(player.m_9236_(), pos).m_83215_().m_82338_(pos)))) {
                return pos.m_7949_();
            }
        }
        return null;
    }
}
