/*
 * Runs the server-side rift lifecycle in the Overworld. Each tick is driven from tick, and all
 * shared state lives in RiftSavedData, marked dirty after each change. Once every 20 ticks, every
 * rift's state is advanced. Every 600 ticks it may seed a natural rift near a random player. Each
 * tick it expands terrain for one loaded live rift, chosen round-robin. Separate handlers record
 * player-placed block positions, which rifts never convert or spawn on. They also unlock the chaos
 * affinity when a player stands in a tier 8 region of the rift dimension and cancel rift entities
 * joining any other dimension.
 */
package net.soltatra.chaosmod.world.rift;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityRiftEntity;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class RiftEvents {
    /**
     * ATTEMPTS_PER_TICK caps expand calls per tick; MAX_ACTIVE caps live rifts for both natural
     * and command creation.
     */
    public static final int ATTEMPTS_PER_TICK = 24, MAX_ACTIVE = 24;

    private static void checkChaosVisit(ServerPlayer player) {
        if (player.level().dimension() != ModDimensions.RIFT_REALITIES_LEVEL_KEY) return;
        if (RealityRegionResolver.resolve(player.blockPosition()).tier == 8) RiftSavedData.get(player.serverLevel()).unlockChaos();
    }

    @SubscribeEvent
    public static void entered(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer player) checkChaosVisit(player); }

    @SubscribeEvent
    public static void visiting(TickEvent.PlayerTickEvent e) {
        // Checked once every 20 player ticks to limit region lookups.
        if (e.phase == TickEvent.Phase.END && e.player.tickCount % 20 == 0 && e.player instanceof ServerPlayer player) checkChaosVisit(player);
    }

    @SubscribeEvent
    public static void restrictDimension(EntityJoinLevelEvent e) {
        // Cancelled only on the server side.
        if (!e.getLevel().isClientSide() && e.getEntity() instanceof RealityRiftEntity && e.getLevel().dimension() != Level.OVERWORLD) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
        RiftSavedData data = RiftSavedData.get(level);
        // A multi-place records every replaced position; positions are kept as packed BlockPos
        // longs.
        if (e instanceof BlockEvent.EntityMultiPlaceEvent multi) for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) data.placed.add(snapshot.getPos().asLong());
        else data.placed.add(e.getPos().asLong());
        data.setDirty();
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
        RiftSavedData data = RiftSavedData.get(level);
        // The data is marked dirty only if the position was actually tracked.
        if (data.placed.remove(e.getPos().asLong())) data.setDirty();
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) return;
        RiftSavedData data = RiftSavedData.get(level);
        long now = level.getGameTime();
        // Lifecycle work runs once per second.
        if (now % 20L == 0L) {
            for (RiftRecord r : data.rifts.values()) {
                // Closed rifts try reward delivery every second and skip their update.
                if (r.state == RiftRecord.State.CLOSED) { RiftRewards.deliver(level, r); continue; }
                if (level.isPositionEntityTicking(r.center)) RiftBreachLogic.tick(level, r, now);
                if (r.update(now)) {
                    data.setDirty();
                    // The close logic runs only on the update that moves the rift into CLOSED.
                    if (r.state == RiftRecord.State.CLOSED) RiftBreachLogic.close(level, r, false);
                }
            }
            data.trimHistory();
        }
        // The next attempt is scheduled 600 ticks ahead whether or not this one succeeds.
        if (now >= data.nextNaturalAttempt) { data.nextNaturalAttempt = now + 600L; data.setDirty(); tryNatural(level, data, now); }

        List<RiftRecord> loaded = data.live().stream().filter(r -> level.isPositionEntityTicking(r.center)).toList();
        if (loaded.isEmpty()) return;
        // Round-robin: with 3 loaded rifts at tick 100, index 100 mod 3 = 1 expands.
        RiftRecord r = loaded.get(Math.floorMod(now, loaded.size()));
        // Up to min(24, terrainAttempts) expand calls run; each may fail, so fewer blocks usually
        // change.
        if (r.affected.size() < r.blockLimit()) for (int i = 0; i < Math.min(ATTEMPTS_PER_TICK, r.terrainAttempts()); i++) expand(level, data, r, now);
        if (now % 20L == 0L) {
            for (RiftRecord live : loaded) ensureCore(level, data, live);
            // Spawning rotates by seconds rather than ticks, so each loaded rift gets its turn in
            // sequence.
            RiftRecord spawning = loaded.get(Math.floorMod(now / 20L, loaded.size()));
            long before = spawning.nextSpawn;
            RiftSpawning.attempt(level, spawning, now);
            // The data is saved only if the spawn attempt rescheduled nextSpawn.
            if (before != spawning.nextSpawn) data.setDirty();
        }
    }

    private static void tryNatural(ServerLevel level, RiftSavedData data, long now) {
        // A 1-in-4 chance per scheduled attempt.
        if (data.live().size() >= MAX_ACTIVE || level.random.nextInt(4) != 0) return;
        var players = level.players().stream().filter(p -> !p.isSpectator() && p.isAlive()).toList();
        if (players.isEmpty()) return;
        ServerPlayer player = players.get(level.random.nextInt(players.size()));
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // The distance is 48 to 96 blocks inclusive; the cos and sin offsets are truncated
            // toward zero.
            int distance = 48 + level.random.nextInt(49);
            BlockPos column = player.blockPosition().offset((int) (Math.cos(angle) * distance), 0, (int) (Math.sin(angle) * distance));
            if (!level.hasChunkAt(column) || !level.isPositionEntityTicking(column) || !level.getWorldBorder().isWithinBounds(column)) continue;
            BlockPos center = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            // Surfaces more than 32 blocks above or below the player are rejected.
            if (Math.abs(center.getY() - player.getY()) > 32) continue;
            if (tryCreateNaturalAt(level, data, center, now)) return;
        }
    }

    // Open rifts must be at least 256 blocks apart.
    static boolean naturalSpacing(RiftSavedData data, BlockPos center) {
        // The comparison is strict, so a rift exactly 256 blocks away still permits a new one.
        return data.rifts.values().stream().noneMatch(r -> r.state != RiftRecord.State.CLOSED && r.center.distSqr(center) < 65536.0);
    }

    /**
     * Needs two air blocks at the center and above, plus a safe, non-player-placed block below.
     */
    static boolean tryCreateNaturalAt(ServerLevel level, RiftSavedData data, BlockPos center, long now) {
        if (level.dimension() != Level.OVERWORLD || data.live().size() >= MAX_ACTIVE
                || !level.hasChunkAt(center) || !level.getWorldBorder().isWithinBounds(center)
                || !naturalSpacing(data, center) || !RiftTerrain.safe(level, center.below())
                || !level.getBlockState(center).isAir() || !level.getBlockState(center.above()).isAir()
                || data.placed.contains(center.below().asLong())) return false;
        RiftSize size = RiftSize.natural(level.random);
        // The chaos-unlocked flag is passed to the affinity roll.
        RiftRecord record = new RiftRecord(UUID.randomUUID(), RiftAffinity.natural(level.random, data.chaosUnlocked), center, size, now, size.duration(level.random));
        data.add(record);
        ensureCore(level, data, record);
        return true;
    }

    /**
     * An existing core is reused if its UUID still resolves to a RealityRiftEntity; otherwise a
     * new one is centred on the block. The UUID is stored only if spawning succeeds, so a failure
     * retries next second.
     */
    private static void ensureCore(ServerLevel level, RiftSavedData data, RiftRecord r) {
        if (r.core != null && level.getEntity(r.core) instanceof RealityRiftEntity) return;
        RealityRiftEntity core = ModEntities.REALITY_RIFT.get().create(level);
        if (core == null) return;
        core.bind(r);
        core.setPos(r.center.getX() + 0.5, r.center.getY(), r.center.getZ() + 0.5);
        if (level.addFreshEntity(core)) { r.core = core.getUUID(); data.setDirty(); }
    }

    public static boolean expand(ServerLevel level, RiftSavedData data, RiftRecord r, long now) {
        if (level.dimension() != Level.OVERWORLD || r.state == RiftRecord.State.CLOSED || (r.size == RiftSize.BREACH && r.breachStability == 0) || r.affected.size() >= r.blockLimit()) return false;
        // Growth starts at 0.2 for MINOR, otherwise at the previous size's radius over this rift's
        // radius: 8 over 16 starts at half.
        double initial = r.size == RiftSize.MINOR ? 0.2 : (double) RiftSize.values()[r.size.ordinal() - 1].radius / r.radius;
        // Age over expansion ticks is added and capped at full radius.
        double growth = Math.min(1.0, initial + (double) r.stageAge(now) / r.size.expansionTicks());
        int radius = Math.max(2, (int) (r.radius * growth));
        // The column is sampled uniformly from a square of side 2·radius+1 around the center.
        BlockPos column = r.center.offset(level.random.nextInt(radius * 2 + 1) - radius, 0, level.random.nextInt(radius * 2 + 1) - radius);
        if (!level.hasChunkAt(column)) return false;
        // Converts 1 to 3 blocks below the surface so that foliage is ignored.
        BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column).below(level.random.nextInt(3) + 1);
        if (Math.abs(pos.getY() - r.center.getY()) > 12 || !level.getWorldBorder().isWithinBounds(pos) || data.placed.contains(pos.asLong()) || r.affected.contains(pos.asLong())) return false;
        // Acceptance probability is strength times the terrain influence at this position.
        if (level.random.nextDouble() > r.strength() * RiftTerrain.influence(r.id.getLeastSignificantBits(), r.center, pos, radius)) return false;
        if (!RiftTerrain.safe(level, pos)) return false;
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(pos, RiftTerrain.variant(level.getBlockState(pos), r.tier, level.getSeed(), pos), 3);
        r.affected.add(pos.asLong());
        data.setDirty();
        return true;
    }
}
