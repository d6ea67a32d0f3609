/*
 * Turns a closed rift into drops at its center. roll fixes the residue count and whether a core is
 * won, once. deliver spawns residue, core and experience in that order, recording each on the
 * record and saving, so a refused spawn resumes where it stopped on a later call.
 */
package net.soltatra.chaosmod.world.rift;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Rolls and delivers finite rewards once, after a rift has closed.
 */
public final class RiftRewards {
    public static int maximum(int tier, RiftSize size) {
        if (size == RiftSize.BREACH) return 64 + tier * 4;
        // Example: tier 2 MAJOR gives 4 + 3 * 2 * 3 = 22.
        return 4 + (tier + 1) * 2 * (size.ordinal() + 1);
    }

    public static double coreChance(int tier, RiftSize size) {
        if (size == RiftSize.BREACH) return 1.0; // a breach always yields a core
        // Example: tier 2 MAJOR gives .005 + .006 + .016 = .027.
        return .005 + tier * .003 + size.ordinal() * .008;
    }

    public static void roll(ServerLevel level, RiftRecord r) {
        if (r.residue >= 0) return;
        int min = r.size == RiftSize.BREACH ? 32 : 1 + r.size.ordinal();
        // The random bound is exclusive, hence the +1: tier 0 MINOR yields 1 to 6.
        r.residue = min + level.f_46441_.m_188503_(maximum(r.tier, r.size) - min + 1);
        r.coreReward = level.f_46441_.m_188500_() < coreChance(r.tier, r.size);
        // A core that was not won counts as already delivered.
        r.coreDelivered = !r.coreReward;
        RiftSavedData.get(level).m_77762_();
    }

    public static void deliver(ServerLevel level, RiftRecord r) {
        if (r.state != RiftRecord.State.CLOSED || !level.m_143340_(r.center) || r.rewardsComplete()) return;
        roll(level, r);
        Vec3 pos = Vec3.m_82512_(r.center);
        if (!r.residueDelivered) {
            while (r.residue > 0) {
                int amount = Math.min(64, r.residue);
                ItemEntity residue = new ItemEntity(level, pos.f_82479_, pos.f_82480_ + .5, pos.f_82481_,
                        new ItemStack(ModItems.RIFT_RESIDUE.get(), amount));
                // On a refused spawn it returns; stacks already spawned were subtracted and saved,
                // so only the rest is retried.
                if (!level.m_7967_(residue)) return;
                r.residue -= amount;
                RiftSavedData.get(level).m_77762_();
            }
            r.residueDelivered = true;
        }
        if (!r.coreDelivered) {
            ItemEntity core = new ItemEntity(level, pos.f_82479_, pos.f_82480_ + .5, pos.f_82481_, new ItemStack(ModItems.RIFT_CORE.get()));
            if (!level.m_7967_(core)) return;
            r.coreDelivered = true;
        }
        if (!r.xpDelivered) {
            ExperienceOrb.m_147082_(level, pos, r.size == RiftSize.BREACH ? 500 + r.tier * 100 : 10 + r.tier * 5 + r.size.ordinal() * 20);
            r.xpDelivered = true;
        }
        RiftSavedData.get(level).m_77762_();
    }
}
