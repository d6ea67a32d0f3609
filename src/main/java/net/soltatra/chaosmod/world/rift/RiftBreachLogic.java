/*
 * Runs the server-side life of overworld rifts once they exist. tick grows active rifts toward
 * breach size, lays out and spawns anchors around a breach, drains breach stability and calls
 * collapse at zero. channel lets a player with an orb seal an exposed rift, and close finishes it
 * with rewards. Each step changes RiftRecord fields and marks RiftSavedData dirty. Boss bars exist
 * only in the static BARS map keyed by rift id.
 */
package net.soltatra.chaosmod.world.rift;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityAnchor;
import net.soltatra.chaosmod.entity.RealityRiftEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side breach logic: growth, anchors, sealing, collapse and boss bars. */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RiftBreachLogic {
    public static final int ANCHOR_DELAY_TICKS = 200;
    /**
     * Private and held only in memory; only close, collapse and stop remove entries.
     */
    private static final Map<UUID, ServerBossEvent> BARS = new HashMap<>();

    /**
     * Anchors sit 24 to 46 blocks from the center, so a box of 50 on each side covers the whole
     * ring; only the two diagonal corners are tested.
     */
    public static boolean hasAnchorRoom(ServerLevel level, BlockPos center) {
        // Both corners of the anchor ring area must lie inside the world border.
        return level.m_6857_().m_61937_(center.m_7918_(-50, 0, -50))
                && level.m_6857_().m_61937_(center.m_7918_(50, 0, 50));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Removes every player from each bar before dropping it, so no client keeps a stale bar.
        BARS.values().forEach(ServerBossEvent::m_7706_);
        BARS.clear();
    }

    /**
     * Returns the closest live rift whose center is within 6 blocks (squared distance 36), or null
     * outside the overworld or when none is that close.
     */
    public static RiftRecord nearby(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return null;
        return RiftSavedData.get(level).live().stream()
                .filter(rift -> rift.center.m_203193_(player.m_20182_()) <= 36)
                .min(Comparator.comparingDouble(rift -> rift.center.m_203193_(player.m_20182_()))).orElse(null);
    }

    public static void channel(ServerPlayer player, ItemStack orb) {
        RiftRecord rift = nearby(player);
        if (rift == null || !player.m_6084_() || player.m_5833_()) return;
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Until the rift is exposed, sealing makes no progress.
        if (!rift.exposed()) {
            // While anchors remain, show their count once per second.
            if (now % 20 == 0) player.m_5661_(Component.m_237113_("Anchors: " + rift.anchorsRemaining()
                    + " / " + rift.anchors.size() + " — Breach cannot be closed."), true);
            return;
        }
        // At most one progress step per tick.
        if (rift.lastSealTick == now) return;
        rift.lastSealTick = now;
        // The cap makes the equality check below fire once the full count is reached. lastSealTick
        // also tells tick that someone is sealing, which pauses the breach drain.
        rift.sealProgress = Math.min(rift.sealingTicks(), rift.sealProgress + 1);
        RiftSavedData.get(level).m_77762_();
        if (now % 10 == 0) player.m_5661_(Component.m_237113_(
                (rift.size == RiftSize.BREACH ? "SEALING BREACH " : "SEALING RIFT ")
                        + (100 * rift.sealProgress / rift.sealingTicks()) + "%"), true);
        // Sealed closing rolls and delivers rewards and announces the seal; creative players keep
        // the orb.
        if (rift.sealProgress == rift.sealingTicks()) {
            close(level, rift, true);
            if (!player.m_7500_()) orb.m_41774_(1);
            // Stop using the orb once the rift is sealed.
            player.m_5810_();
        }
    }

    public static void tick(ServerLevel level, RiftRecord rift, long now) {
        if (level.m_46472_() != Level.f_46428_) return;
        // Active rifts below breach size may grow once they pass half of their stage duration.
        if (rift.size != RiftSize.BREACH && rift.state == RiftRecord.State.ACTIVE) {
            if (!rift.growthChecked && rift.stageAge(now) >= rift.duration / 2) {
                rift.growthChecked = true;
                // Growth is decided once per stage from a hash of the id mixed with the size, so
                // the same rift at the same size always gets the same answer.
                long h = rift.id.getLeastSignificantBits() ^ (rift.id.getMostSignificantBits() * (rift.size.ordinal() + 17L));
                h ^= h >>> 33; h *= -49064778989728563L; h ^= h >>> 33;
                // Growth chance out of 10000, by size.
                int chance = switch (rift.size) { case MINOR -> 1800; case REALITY -> 1500; default -> 1000; };
                // A chance of 1800 means 18 percent. A MAJOR rift grows only if the anchor ring
                // fits inside the world border, and granted growth happens 1200 ticks later.
                if (Math.floorMod(h, 10000) < chance && (rift.size != RiftSize.MAJOR || hasAnchorRoom(level, rift.center))) {
                    rift.growAt = now + 1200;
                    announce(level, rift, rift.size == RiftSize.MAJOR
                            ? "WARNING  MAJOR DIMENSIONAL INSTABILITY DETECTED" : "Rift instability increasing...");
                }
                RiftSavedData.get(level).m_77762_();
            }
            if (rift.growAt >= 0 && now >= rift.growAt) {
                // Steps to the next size in declaration order and starts a fresh stage;
                // growthChecked resets so the new size gets its own check.
                rift.size = RiftSize.values()[rift.size.ordinal() + 1];
                rift.radius = rift.size.radius;
                rift.stageStarted = now;
                rift.duration = rift.size.duration(level.f_46441_);
                rift.growAt = -1;
                rift.growthChecked = false;
                if (rift.size == RiftSize.BREACH) {
                    prepare(level, rift);
                    announce(level, rift, "DIMENSIONAL BREACH FORMED");
                } else {
                    announce(level, rift, rift.size == RiftSize.MAJOR ? "MAJOR RIFT FORMED" : "REALITY RIFT FORMED");
                }
                RiftSavedData.get(level).m_77762_();
            }
        }
        if (rift.size == RiftSize.BREACH) {
            if (rift.state == RiftRecord.State.CLOSED) return;
            // Stability drains while nobody is sealing; the remainder carries over between ticks.
            if (rift.breachStability > 0 && now - rift.lastSealTick > 2) {
                rift.instabilityTicks += 200000L;
                int drains = (int) (rift.instabilityTicks / 36000L);
                rift.instabilityTicks %= 36000L;
                rift.breachStability = Math.max(0, rift.breachStability - drains);
                RiftSavedData.get(level).m_77762_();
            }
            // collapse can return without closing, so it is called again each tick while stability
            // stays at zero.
            if (rift.breachStability == 0) { collapse(level, rift); return; }
            // prepare does nothing once anchors exist. Anchor entities appear only after 200 ticks
            // in the stage.
            prepare(level, rift);
            if (rift.stageAge(now) >= ANCHOR_DELAY_TICKS) ensureAnchors(level, rift);
        }
        // Rifts below breach size get a bar only while they have sealing progress.
        if (rift.size == RiftSize.BREACH || rift.sealProgress > 0) bar(level, rift, now);
    }

    public static void prepare(ServerLevel level, RiftRecord rift) {
        if (!rift.anchors.isEmpty()) return;
        // Gives 3 to 5 anchors evenly spaced in angle, each 24 to 46 blocks out, both derived from
        // the id hash. For example, hash 7 gives 4 anchors at 0, 90, 180 and 270 degrees, the
        // first at 31 blocks.
        int count = 3 + Math.floorMod(rift.id.hashCode(), 3);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count;
            int distance = 24 + Math.floorMod(rift.id.hashCode() + i * 17, 23);
            rift.anchors.add(new RiftRecord.Anchor(rift.center.m_7918_((int) Math.round(Math.cos(angle) * distance), 0, (int) Math.round(Math.sin(angle) * distance))));
        }
        RiftSavedData.get(level).m_77762_();
    }

    private static void ensureAnchors(ServerLevel level, RiftRecord rift) {
        // Skips anchors that are destroyed, that fail the loaded checks, or whose entity is still
        // present; every other anchor gets a new entity each call.
        for (RiftRecord.Anchor anchor : rift.anchors) {
            if (anchor.destroyed || !level.m_143340_(anchor.pos) || !RiftSpawning.loadedArea(level, anchor.pos)
                    || anchor.entity != null && level.m_8791_(anchor.entity) instanceof RealityAnchor) continue;
            if (!anchor.placed) {
                BlockPos support = level.m_5452_(Heightmap.Types.WORLD_SURFACE, anchor.pos);
                // Resolve the surface position once and keep it for later attempts.
                if (!level.m_6857_().m_61937_(support) || support.m_123342_() + 3 >= level.m_151558_()) continue;
                // placed is set only after the border and height checks pass, so a failing spot is
                // retried on later ticks.
                anchor.pos = support.m_7494_();
                anchor.placed = true;
            }
            RealityAnchor entity = ModEntities.REALITY_ANCHOR.get().m_20615_(level);
            // A failed entity creation leaves the remaining anchors for the next call.
            if (entity == null) return;
            entity.bind(rift);
            entity.m_7678_(anchor.pos.m_123341_() + 0.5, anchor.pos.m_123342_(), anchor.pos.m_123343_() + 0.5, 0, 0);
            // The id is stored only when the level accepts the entity, so a refused spawn is
            // retried.
            if (level.m_7967_(entity)) {
                anchor.entity = entity.m_20148_();
                RiftSavedData.get(level).m_77762_();
            }
        }
    }

    /**
     * Takes the ids of a rift and an anchor entity. Once the rift is exposed, the announcement
     * repeats on every later call.
     */
    public static void destroyed(ServerLevel level, UUID riftId, UUID entity) {
        RiftRecord rift = RiftSavedData.get(level).rifts.get(riftId);
        if (rift == null) return;
        for (RiftRecord.Anchor anchor : rift.anchors) {
            if (entity.equals(anchor.entity)) {
                anchor.destroyed = true;
                RiftSavedData.get(level).m_77762_();
            }
        }
        if (rift.exposed()) announce(level, rift, "BREACH EXPOSED — Return to the center with a Stable Orb.");
    }

    public static void close(ServerLevel level, RiftRecord rift, boolean sealed) {
        // Rewards are rolled before the core entity is removed and delivered only after the
        // effects and announcement.
        rift.state = RiftRecord.State.CLOSED; rift.sealed = sealed;
        RiftRewards.roll(level, rift);
        if (rift.core != null && level.m_8791_(rift.core) instanceof RealityRiftEntity core) core.m_146870_();
        ServerBossEvent old = BARS.remove(rift.id); if (old != null) old.m_7706_();
        // Particles and sound play only if the center is loaded.
        if (level.m_46805_(rift.center)) {
            level.m_8767_(ParticleTypes.f_123789_,
                    rift.center.m_123341_() + .5, rift.center.m_123342_() + 2, rift.center.m_123343_() + .5,
                    rift.size == RiftSize.BREACH ? 100 : 30, 2, 3, 2, .2);
            level.m_5594_(null, rift.center, SoundEvents.f_11860_, SoundSource.BLOCKS, .7f, .7f);
        }
        if (sealed) announce(level, rift, rift.size == RiftSize.BREACH ? "BREACH SEALED" : "RIFT SEALED");
        RiftRewards.deliver(level, rift);
        RiftSavedData.get(level).m_77762_();
    }

    /** Collapses a breach whose stability ran out and spawns its Dimensional Guardian. */
    public static void collapse(ServerLevel level, RiftRecord rift) {
        // Only overworld breaches collapse, and only once. On peaceful nothing happens and the
        // breach stays open.
        if (level.m_46472_() != Level.f_46428_ || rift.guardianSpawned) return;
        if (level.m_46791_() == Difficulty.PEACEFUL) return;
        // The guardian id is fixed before any spawn attempt, so a retry reuses it. A guardian
        // already in the world with this id counts as spawned.
        if (rift.guardian == null) rift.guardian = UUID.randomUUID();
        if (!(level.m_8791_(rift.guardian) instanceof DimensionalGuardian)) {
            DimensionalGuardian guardian = ModEntities.DIMENSIONAL_GUARDIAN.get().m_20615_(level);
            if (guardian == null) return;
            guardian.m_20084_(rift.guardian);
            guardian.bindCollapse(rift);
            boolean safe = false;
            // Tries the center and up to 11 blocks above it. It takes the lowest spot that is more
            // than 4 blocks under the build limit, lies in a loaded area and has no collision.
            for (int i = 0; i < 12; i++) {
                BlockPos pos = rift.center.m_6630_(i);
                if (pos.m_123342_() + 4 < level.m_151558_() && RiftSpawning.loadedArea(level, pos)) {
                    guardian.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0, 0);
                    if (level.m_45786_(guardian)) { safe = true; break; }
                }
            }
            // Without a free spot or a successful spawn, retry later with the same guardian id.
            if (!safe || !level.m_7967_(guardian)) return;
            rift.guardianSpawned = true;
        } else rift.guardianSpawned = true;
        // A collapse closes the rift without rewards: residue is zeroed and every delivery flag is
        // set, so nothing pays out later.
        rift.collapsed = true; rift.state = RiftRecord.State.CLOSED; rift.residue = 0;
        rift.xpDelivered = rift.coreDelivered = rift.residueDelivered = true; rift.coreReward = false;
        if (rift.core != null && level.m_8791_(rift.core) instanceof RealityRiftEntity core) core.m_146870_();
        for (RiftRecord.Anchor anchor : rift.anchors) {
            anchor.destroyed = true;
            if (anchor.entity != null && level.m_8791_(anchor.entity) instanceof RealityAnchor old) old.m_146870_();
        }
        ServerBossEvent old = BARS.remove(rift.id); if (old != null) old.m_7706_();
        announce(level, rift, "DIMENSIONAL COLLAPSE — DIMENSIONAL GUARDIAN EMERGED");
        level.m_8767_(ParticleTypes.f_123789_, rift.center.m_123341_() + .5, rift.center.m_123342_() + 3, rift.center.m_123343_() + .5, 100, 4, 6, 4, .3);
        RiftSavedData.get(level).m_77762_();
    }

    /**
     * Chat message to players in this level within 160 blocks (squared distance 25600).
     */
    private static void announce(ServerLevel level, RiftRecord rift, String message) {
        for (ServerPlayer player : level.m_6907_())
            if (rift.center.m_203193_(player.m_20182_()) < 25600) player.m_213846_(Component.m_237113_(message));
    }

    /**
     * Sealing progress takes precedence over stability. PAUSED shows when no seal step happened in
     * the last 2 ticks.
     */
    private static void bar(ServerLevel level, RiftRecord rift, long now) {
        ServerBossEvent bar = BARS.computeIfAbsent(rift.id, ignored -> new ServerBossEvent(Component.m_237113_("DIMENSIONAL BREACH"), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS));
        String name;
        if (rift.sealProgress > 0) {
            name = "SEALING " + (rift.size == RiftSize.BREACH ? "BREACH " : "RIFT ") + (100 * rift.sealProgress / rift.sealingTicks()) + "%"
                    + (now - rift.lastSealTick > 2 ? " — PAUSED" : "");
            bar.m_142711_((float) rift.sealProgress / rift.sealingTicks());
        } else {
            name = "Breach Stability: " + rift.stabilityPercent() + "% — " + rift.stabilityStage();
            bar.m_142711_(rift.breachStability / 10000.0F);
            // Purple at instability stage 0, yellow at 1, red from 2.
            bar.m_6451_(rift.instabilityStage() >= 2 ? BossEvent.BossBarColor.RED : rift.instabilityStage() == 1 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.PURPLE);
        }
        bar.m_6456_(Component.m_237113_(name));
        // Copies the player set before removing anyone in another level or beyond 128 blocks
        // (squared 16384). Players in range in this level are added back below on each call.
        for (ServerPlayer player : new ArrayList<>(bar.m_8324_())) {
            if (player.m_9236_() != level || rift.center.m_203193_(player.m_20182_()) > 16384) bar.m_6539_(player);
        }
        for (ServerPlayer player : level.m_6907_()) {
            if (rift.center.m_203193_(player.m_20182_()) <= 16384) {
                bar.m_6543_(player);
                // Every 40 ticks, when nobody is sealing, the phase and anchor count also go to
                // the action bar.
                if (rift.sealProgress == 0 && now % 40 == 0) player.m_5661_(Component.m_237113_(
                        "DIMENSIONAL BREACH — " + rift.breachPhase(now) + " | Anchors: "
                                + rift.anchorsRemaining() + " / " + rift.anchors.size()), true);
            }
        }
    }
}
