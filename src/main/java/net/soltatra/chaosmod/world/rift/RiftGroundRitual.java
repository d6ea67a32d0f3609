/*
 * Runs a ground ritual in which a grounded blackhole item entity, with a rift core item and an orb
 * item within 1.5 blocks, may create a rift. attempt returns false when those three items are not
 * present. Once they are present it returns true, even when a cooldown, the 24-rift cap or a
 * position check blocks the ritual. A ritual that goes ahead uses one of each item, then rolls the
 * tier from the orb and the size from outcome, where null means failure.
 */
package net.soltatra.chaosmod.world.rift;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class RiftGroundRitual {
    /**
     * The basic orb's tier depends on roll (0 to 99): below 30 gives 0, 30 to 59 gives 1, the rest
     * give 4; other orbs have fixed tiers and non-orbs give -1.
     */
    public static int orbTier(ItemStack stack, int roll) {
        if (stack.m_150930_(ModItems.BASIC_ORB.get())) return roll < 30 ? 0 : roll < 60 ? 1 : 4;
        if (stack.m_150930_(ModItems.VOID_ORB.get())) return 2; if (stack.m_150930_(ModItems.STELLAR_ORB.get())) return 3;
        if (stack.m_150930_(ModItems.DARKLIGHT_ORB.get())) return 5; if (stack.m_150930_(ModItems.NOVA_ORB.get())) return 6;
        if (stack.m_150930_(ModItems.ZENITH_ORB.get())) return 7; if (stack.m_150930_(ModItems.CHAOS_ORB.get())) return 8; return -1;
    }

    /**
     * roll below 10 fails (null); 10 to 39 picks a size from sizeRoll; 40 and above gives BREACH.
     * Example: roll 25 with sizeRoll 50 gives MAJOR.
     */
    public static RiftSize outcome(int roll, int sizeRoll) {
        return roll < 10 ? null : roll < 40 ? (sizeRoll < 10 ? RiftSize.MINOR : sizeRoll < 40 ? RiftSize.REALITY : RiftSize.MAJOR) : RiftSize.BREACH;
    }

    private static void consume(ItemEntity entity) {
        // Shrinks a copy by one and sets it back, removing the entity once the stack is empty.
        ItemStack stack = entity.m_32055_().m_41777_(); stack.m_41774_(1); entity.m_32045_(stack); if (stack.m_41619_()) entity.m_146870_();
    }

    public static boolean attempt(ItemEntity blackhole) {
        if (!(blackhole.m_9236_() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_
                || !blackhole.m_6084_() || !blackhole.m_32055_().m_150930_(ModItems.BLACKHOLE.get()) || !blackhole.m_20096_()) return false;
        // The box grows by 1.5, then squared distance at most 2.25 limits matches to a 1.5-block
        // sphere.
        List<ItemEntity> nearby = level.m_6443_(ItemEntity.class, blackhole.m_20191_().m_82400_(1.5),
                i -> i != blackhole && i.m_6084_() && !i.m_32055_().m_41619_() && i.m_20280_(blackhole) <= 2.25);
        // Sorting by entity id makes the chosen core and orb the lowest-id match.
        nearby.sort(Comparator.comparingInt(Entity::m_19879_));
        ItemEntity core = nearby.stream().filter(i -> i.m_32055_().m_150930_(ModItems.RIFT_CORE.get())).findFirst().orElse(null);
        // Roll 0 only tests whether a stack is an orb, since a basic orb then returns 0, not -1.
        ItemEntity orb = nearby.stream().filter(i -> orbTier(i.m_32055_(), 0) >= 0).findFirst().orElse(null);
        if (core == null || orb == null) return false;
        long now = level.m_46467_();
        // While the cooldown is active the ritual counts as handled but does nothing.
        if (blackhole.getPersistentData().m_128454_("NextRiftRitual") > now) return true;
        BlockPos pos = blackhole.m_20183_(); RiftSavedData data = RiftSavedData.get(level);
        if (data.live().size() >= 24 || !level.m_6857_().m_61937_(pos) || !RiftBreachLogic.hasAnchorRoom(level, pos)) return true;
        int tier = orbTier(orb.m_32055_(), level.f_46441_.m_188503_(100)); RiftSize size = outcome(level.f_46441_.m_188503_(100), level.f_46441_.m_188503_(100));
        // All three items are used even when size is null, and the cooldown is set to 20 ticks
        // later.
        consume(core); consume(orb); consume(blackhole); blackhole.getPersistentData().m_128356_("NextRiftRitual", now + 20);
        if (size != null) { RiftRecord r = new RiftRecord(UUID.randomUUID(), tier, pos, size, now, size.duration(level.f_46441_)); data.add(r); if (size == RiftSize.BREACH) RiftBreachLogic.prepare(level, r); }
        level.m_8767_(size == null ? ParticleTypes.f_123762_ : ParticleTypes.f_123789_, pos.m_123341_()+.5, pos.m_123342_()+.5, pos.m_123343_()+.5, 40, .5, .6, .5, .08);
        level.m_5594_(null, pos, size == null ? SoundEvents.f_11937_ : SoundEvents.f_11860_, SoundSource.BLOCKS, 1, 1);
        // A squared distance under 1024 limits the message to players within 32 blocks.
        for (ServerPlayer player : level.m_6907_()) if (player.m_20275_(pos.m_123341_()+.5, pos.m_123342_(), pos.m_123343_()+.5) < 1024)
            player.m_5661_(Component.m_237110_(size == null ? "message.chaosmod.rift_ritual_failed" : "message.chaosmod.rift_ritual_created", RiftAffinity.name(tier), size == null ? "" : size.name()), true);
        return true;
    }
}
