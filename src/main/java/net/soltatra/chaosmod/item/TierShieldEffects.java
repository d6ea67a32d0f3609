/*
 * Shield abilities for the two top tiers. Tier 7 scales with ZenithEquipmentUpgrades.level and
 * tier 8 uses fixed maxima. On a block, the attacker takes back part of the blocked damage, and a
 * recovery entry is stored for the player. The next server end-of-tick swaps the shield item's
 * cooldown for a shorter one, or removes it. Knockback against a blocking entity is reduced or
 * cancelled according to the held shield's tier.
 */
package net.soltatra.chaosmod.item;

import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.item.custom.TierShieldItem;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierShieldEffects {
    /**
     * Set while reflected damage is being dealt, so a block that this damage triggers in turn
     * cannot reflect back and recurse.
     */
    private static final ThreadLocal<Boolean> REFLECTING = ThreadLocal.withInitial(() -> false);

    private record Recovery(ItemStack stack, int ticks, long expires) {
    }

    /**
     * Weak keys let players that are no longer referenced drop out, and stop clears whatever is
     * left when the server stops.
     */
    private static final Map<Player, Recovery> PENDING = new WeakHashMap<>();

    public static int tier(ItemStack s) {
        // Any item other than a TierShieldItem gives -1, which makes every value below 0 or the
        // base case.
        return s.m_41720_() instanceof TierShieldItem shield ? shield.tier : -1;
    }

    public static double reflection(ItemStack s) {
        // Tier 8 reflects half the blocked damage, and tier 7 reflects 5 percent per level, so
        // level 4 gives 20 percent.
        return tier(s) == 8 ? .50 : tier(s) == 7 ? .05 * ZenithEquipmentUpgrades.level(s) : 0;
    }

    public static double knockbackResistance(ItemStack s) {
        return tier(s) == 8 ? 1 : tier(s) == 7 ? .125 * ZenithEquipmentUpgrades.level(s) : 0;
    }

    public static int recoveryTicks(ItemStack s) {
        // Tier 7 at level 3 gives 100 minus round(40), or 60 ticks; at level 6 it gives 20; tier 8
        // gives none.
        return tier(s) == 8 ? 0 : tier(s) == 7 ? 100 - Math.round(80 * ZenithEquipmentUpgrades.level(s) / 6f) : 100;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void block(ShieldBlockEvent event) {
        var defender = event.getEntity();
        var shield = defender.m_21211_();
        if (defender.m_9236_().f_46443_ || tier(shield) < 7) return;
        if (defender instanceof Player p)
            PENDING.put(p, new Recovery(shield, recoveryTicks(shield), p.m_9236_().m_46467_() + 2));
        var attacker = event.getDamageSource().m_7639_();
        // Reflection requires an entity attacker that is not the defender and passes m_6084_.
        if (!REFLECTING.get() && attacker instanceof LivingEntity target && target != defender && target.m_6084_()) {
            float amount = (float) (event.getBlockedDamage() * reflection(shield));
            // A tier 7 shield at level 0 yields 0 and deals nothing, while a NaN or infinite
            // amount is dropped.
            if (amount <= 0 || !Float.isFinite(amount)) return;
            REFLECTING.set(true);
            try {
                target.m_6469_(defender.m_269291_().m_269374_(defender), amount);
            } finally {
                REFLECTING.set(false);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void knockback(LivingKnockBackEvent event) {
        var entity = event.getEntity();
        if (!entity.m_21254_()) return;
        double resistance = knockbackResistance(entity.m_21211_());
        // For example, a tier 7 shield at level 4 gives 0.5 and halves the strength, while full
        // resistance cancels the knockback.
        if (resistance >= 1) event.setCanceled(true);
        else event.setStrength((float) (event.getStrength() * (1 - resistance)));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only at the END phase and skips when the level's f_46443_ flag is set, matching the
        // side that block records on.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        var p = event.player;
        var recovery = PENDING.get(p);
        if (recovery == null) return;
        // The cooldown is only swapped once it exists, so an entry can wait until it appears, up
        // to the expiry tick.
        if (p.m_36335_().m_41519_(recovery.stack.m_41720_())) {
            p.m_36335_().m_41527_(recovery.stack.m_41720_());
            // With zero ticks, as for tier 8, the cooldown is simply removed and not re-added.
            if (recovery.ticks > 0) p.m_36335_().m_41524_(recovery.stack.m_41720_(), recovery.ticks);
            PENDING.remove(p);
        } else if (p.m_9236_().m_46467_() > recovery.expires) {
            PENDING.remove(p);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        PENDING.clear();
    }
}
