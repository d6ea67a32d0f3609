/*
 * Per-Walker combat memory: sightings and hits go to a wrapped GuardianCombatMemory, while a miss
 * score decays with elapsed ticks.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

final class WalkerCombatMemory {
    final GuardianCombatMemory observed = new GuardianCombatMemory();
    private double misses;
    void sample(RiftWalker walker, LivingEntity target, int elapsed) {
        observed.observe(walker,target,target!=null&&walker.m_142582_(target),elapsed);
        // miss rate halves every 100 ticks
        misses*=Math.pow(.5,elapsed/100.);
    }
    void hurt(RiftWalker walker, DamageSource source, boolean parried) { observed.hit(walker,source,parried); }
    /**
     * A hit subtracts 0.1 and a miss adds 0.2, clamped to 0..1. For example, 0.5 becomes 0.7 after
     * a miss, then 0.6 after a hit.
     */
    void result(boolean hit) { misses=Math.max(0,Math.min(1,misses+(hit?-.1:.2))); }
    double misses() { return misses; }
    void clear() { observed.clear(); misses=0; }
}
