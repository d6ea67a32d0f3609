/*
 * Decides when and where a rift spawns mobs, and turns ordinary mobs into tiered variants. attempt
 * is the periodic entry point: it checks the dimension, rift state, timers and a game rule, then
 * throttles by a per-rift timer or by breach waves. It counts the rift's own mobs near the center,
 * picks a type, and tries up to four random columns around the center or an intact anchor. Spawned
 * mobs are tagged through RiftCreature.bind or mark, and attempt counts its own mobs by that
 * "RealityRift" tag. infect swaps a compatible host for the same family's tiered type, keeping its
 * saved data and health fraction.
 */
package net.soltatra.chaosmod.world.rift;

import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.entity.ChaosCreeper;
import net.soltatra.chaosmod.entity.ChaosSkeleton;
import net.soltatra.chaosmod.entity.ChaosSpider;
import net.soltatra.chaosmod.entity.ChaosZombie;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityAnchor;
import net.soltatra.chaosmod.entity.RealityParasite;
import net.soltatra.chaosmod.entity.RealityWisp;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.soltatra.chaosmod.entity.RiftWalker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class RiftSpawning {
    private static final String[] FAMILIES = { "zombie", "skeleton", "creeper", "spider" };

    public static boolean loadedArea(Level level, BlockPos p) {
        // Tests the four corner offsets at ±2 on x and z, at the same height; the first corner
        // that fails returns false.
        for(int x : new int[]{-2, 2}) for(int z : new int[]{-2, 2}) if(!level.m_46805_(p.m_7918_(x, 0, z))) return false;
        return true;
    }

    public static EntityType<?> tierType(int tier, String family) {
        // Builds an id in the chaosmod namespace such as name(tier) + "_zombie"; the lookup can
        // yield null, which both callers check.
        return ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("chaosmod",
            RiftAffinity.name(tier) + "_" + family));
    }

    public static boolean compatible(Mob mob) {
        EntityType<?> type = mob.m_6095_();
        // Rejects mobs that already carry a non-empty "ChaosModTier" string and zombies passing
        // m_6162_, and accepts only the four types that infect maps to families.
        return mob.m_6084_() && !mob.m_8077_() && !mob.m_21523_() && !mob.m_20159_() && !mob.m_20160_()
            && !(mob instanceof Zombie zombie && zombie.m_6162_()) && mob.getPersistentData().m_128461_("ChaosModTier").isEmpty()
            && (type == EntityType.f_20501_ || type == EntityType.f_20524_ || type == EntityType.f_20558_ || type == EntityType.f_20479_);
    }

    public static boolean infect(ServerLevel level, RealityParasite parasite, Mob host, int tier, UUID rift) {
        if(!compatible(host)) return false;
        // Any type other than the first three falls through to "spider", which is right only
        // because compatible admits just four types.
        String family = host.m_6095_() == EntityType.f_20501_ ? "zombie" : host.m_6095_() == EntityType.f_20524_ ? "skeleton"
            : host.m_6095_() == EntityType.f_20558_ ? "creeper" : "spider";
        EntityType<?> type = tierType(tier, family);
        if(type == null || !(type.m_20615_(level) instanceof Mob replacement)) return false;
        UUID id = replacement.m_20148_();
        // Health carries over as a fraction: a host at 10 of 20 gives 0.5, so a replacement with
        // 40 max health gets 20.
        float health = host.m_21223_() / host.m_21233_();
        // copy the host's data but keep the replacement's own UUID and attributes
        CompoundTag data = host.m_20240_(new CompoundTag());
        data.m_128362_("UUID", id);
        data.m_128473_("Attributes");
        replacement.m_20258_(data);
        // Tags are written before the entity is added; if adding fails, false returns and the host
        // stays in the world.
        mark(replacement, rift);
        if(!level.m_7967_(replacement)) return false;
        // Set after adding, with a floor of 1 so a tiny fraction never leaves the replacement at
        // zero health.
        replacement.m_21153_(Math.max(1, replacement.m_21233_() * health));
        // The host is removed only after the replacement has joined the level.
        host.m_146870_();
        return true;
    }

    public static void mark(Mob mob, UUID rift) {
        String family = mob instanceof ChaosZombie ? "zombie" : mob instanceof ChaosSkeleton ? "skeleton"
            : mob instanceof ChaosCreeper ? "creeper" : mob instanceof ChaosSpider ? "spider" : null;
        if(family != null) {
            CompoundTag data = mob.m_20240_(new CompoundTag());
            // Points loot at the vanilla entity table of the matching family.
            data.m_128359_("DeathLootTable", "minecraft:entities/" + family);
            mob.m_20258_(data);
        }
        // attempt reads these tags to count a rift's mobs; a null rift writes only RiftBorn.
        mob.getPersistentData().m_128379_("RiftBorn", true);
        if(rift != null) mob.getPersistentData().m_128362_("RealityRift", rift);
    }

    public static void attempt(ServerLevel level, RiftRecord r, long now) {
        if(level.m_46472_() != Level.f_46428_ || !r.canSpawn() || now < r.nextSpawn
            || !level.m_46469_().m_46207_(GameRules.f_46134_)) return;
        if(r.size == RiftSize.BREACH) {
            if(r.waveRemaining == 0 && now >= r.nextWave) {
                // Wave size example: tier 7 at instability stage 1 gives 3 + min(2, 2) + 1 * 2 = 7
                // spawns.
                r.waveRemaining = 3 + Math.min(2, r.tier / 3) + r.instabilityStage() * 2;
                // The gap is 100 while sealing, otherwise 200 minus 40 per instability stage, so
                // stage 2 gives 120.
                r.nextWave = now + (r.sealProgress > 0 ? 100 : 200 - r.instabilityStage() * 40);
            }
            if(r.waveRemaining == 0) return;
            // nextSpawn moves forward before the checks below, so a failed attempt still waits the
            // full gap.
            r.nextSpawn = now + 20;
        } else r.nextSpawn = now + (r.state == RiftRecord.State.WEAKENING ? 400 : 160);
        // Spawning needs the nearest lookup within 80 of the center to return something.
        if(level.m_45924_(r.center.m_123341_(), r.center.m_123342_(), r.center.m_123343_(), 80, false) == null) return;
        List<Mob> nearby = level.m_6443_(Mob.class, new AABB(r.center).m_82400_(r.radius + 24),
            mob -> mob.m_6084_() && !(mob instanceof RealityAnchor));
        // More than 64 live mobs in the box, whichever rift owns them, stops spawning.
        if(nearby.size() > 64) return;
        List<Mob> own = nearby.stream().filter(m -> m.getPersistentData().m_128403_("RealityRift")
            && m.getPersistentData().m_128342_("RealityRift").equals(r.id)).toList();
        long wisps = own.stream().filter(m -> m instanceof RealityWisp).count();
        long walkers = own.stream().filter(m -> m instanceof RiftWalker).count();
        long parasites = own.stream().filter(m -> m instanceof RealityParasite).count();
        EntityType<?> type;
        // Wisps come first and skip both the peaceful check and the mob limit, but stop once
        // sealing has begun.
        if(wisps < r.size.wisps && r.sealProgress == 0) type = ModEntities.REALITY_WISP.get();
        else if(level.m_46791_() == Difficulty.PEACEFUL) return;
        else {
            // Non-wisp own mobs are capped at mobLimit scaled by strength, at least 1; a limit of
            // 10 at strength 0.35 gives 3.
            if((int)(own.size() - wisps) >= Math.max(1, (int)(r.mobLimit() * r.strength()))) return;
            // Below their caps, walkers win at 1 in 4 and parasites at 1 in 5; otherwise a random
            // family at the rift's tier.
            if(walkers < r.size.walkers && level.f_46441_.m_188503_(4) == 0) type = ModEntities.RIFT_WALKER.get();
            else if(parasites < r.size.parasites && level.f_46441_.m_188503_(5) == 0) type = ModEntities.REALITY_PARASITE.get();
            else type = tierType(r.tier, FAMILIES[level.f_46441_.m_188503_(4)]);
        }
        if(type == null) return;
        BlockPos spawnCenter = r.center;
        // older breaches also spawn around their intact anchors
        if(r.size == RiftSize.BREACH && r.stageAge(now) >= 200) {
            List<RiftRecord.Anchor> anchors = r.anchors.stream().filter(a -> a.placed && !a.destroyed).toList();
            // Picks one intact anchor uniformly at random.
            if(!anchors.isEmpty()) spawnCenter = anchors.get(level.f_46441_.m_188503_(anchors.size())).pos;
        }
        for(int i = 0; i < 4; i++) {
            // Sealing uses 12; around the center, 65% of radius with a minimum of 4 (radius 10
            // gives 6); around an anchor, 5.
            int range = r.sealProgress > 0 ? 12 : spawnCenter.equals(r.center) ? Math.max(4, (int) (r.radius * 0.65)) : 5;
            BlockPos column = spawnCenter.m_7918_(level.f_46441_.m_188503_(range * 2 + 1) - range, 0,
                level.f_46441_.m_188503_(range * 2 + 1) - range);
            if(!loadedArea(level, column)) continue;
            BlockPos p = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            // A column is skipped if its surface is more than 12 from the spawn center's height,
            // fails the m_6857_ check, or has a block below that fails m_60783_ upward; non-wisps
            // are also skipped when the lookup finds something within 6.
            if(Math.abs(p.m_123342_() - spawnCenter.m_123342_()) > 12 || !level.m_6857_().m_61937_(p)
                || !level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(), Direction.UP)
                || type != ModEntities.REALITY_WISP.get() && level.m_45924_(p.m_123341_(),
                p.m_123342_(), p.m_123343_(), 6, false) != null) continue;
            // A type that does not build a Mob ends the whole attempt instead of trying another
            // column.
            if(!(type.m_20615_(level) instanceof Mob mob)) return;
            // Wisps stand one block higher; yaw is random.
            mob.m_7678_(p.m_123341_() + .5, p.m_123342_() + (mob instanceof RealityWisp ? 1 : 0),
                p.m_123343_() + .5, level.f_46441_.m_188501_() * 360f, 0);
            // On a failed placement check the candidate is dropped and the next column is tried.
            if(!level.m_45786_(mob) || level.m_46855_(mob.m_20191_())) continue;
            mob.m_6518_(level, level.m_6436_(p), MobSpawnType.EVENT, null, null);
            if(mob instanceof RiftCreature created) created.bind(r); else mark(mob, r.id);
            // Only a successful add reduces the wave, and the method returns after the first
            // placed candidate either way.
            if(level.m_7967_(mob) && r.size == RiftSize.BREACH) r.waveRemaining = Math.max(0, r.waveRemaining - 1);
            return;
        }
    }
}
