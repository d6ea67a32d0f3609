/*
 * A bow whose behaviour depends on an integer tier. Below 7 it acts as the parent bow. Tiers 7 and
 * 8 fire from the use-tick path on a per-stack timer kept in the tag, and releasing does nothing.
 * Tier 7's rate comes from ZenithEquipmentUpgrades.level, while tier 8 has a fixed 10 shots per
 * second. customArrow raises arrow damage from a tier-indexed table.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.item.ZenithEquipmentUpgrades;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class TierBowItem extends BowItem {
    /**
     * customArrow indexes a nine-entry table with this, so it must stay within 0..8 there.
     */
    public final int tier;

    @Override public boolean m_8120_(ItemStack stack) { return !stack.m_41793_(); }

    public TierBowItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // For tier 7 and up, only a slot or item change counts. A change to the tag alone, such as
        // the shot timer written each shot, does not.
        return tier < 7 ? super.shouldCauseReequipAnimation(oldStack, newStack, slotChanged) : slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    public int shotsPerSecond(ItemStack stack) {
        // Tier 7 gives 1 + the upgrade level, so level 2 gives 3 shots per second.
        return tier == 8 ? 10 : tier == 7 ? 1 + ZenithEquipmentUpgrades.level(stack) : 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When the tier 7 upgrade call returns true, that click is used up and the bow is not
        // drawn.
        if (tier == 7 && ZenithEquipmentUpgrades.upgrade(stack, player, level)) return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        return super.m_7203_(level, player, hand);
    }

    // Tiers 7 and above fire automatically while the bow is held in use
    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remaining) {
        if (tier >= 7 && !level.f_46443_ && user instanceof Player player) {
            // Each step of m_46467_ counts 21 units, so 20 steps make 420 units and 420 / rate
            // spaces shots evenly. At 10 shots per second that is 42 units, or two steps.
            long now = level.m_46467_() * 21L;
            long next = stack.m_41784_().m_128454_("AutomaticBowNextShot");
            // A stored time more than one second ahead is stale, so it is reset to now instead of
            // stalling the bow.
            if (next > now + 420L) next = now;
            if (now < next) return;
            // Unless m_7500_ holds, having no projectile ends the use and fires nothing.
            if (!player.m_7500_() && player.m_6298_(stack).m_41619_()) { player.m_5810_(); return; }
            // If the last schedule is within one step of now, it is kept for even spacing;
            // otherwise scheduling starts from now, so missed shots don't burst. For example, next
            // = now - 10 at 10 shots per second gives now + 32.
            stack.m_41784_().m_128356_("AutomaticBowNextShot", (next > now - 21L ? next : now) + 420 / shotsPerSecond(stack));
            // Calls the parent release as if held for 20 ticks, the parent bow's full draw.
            super.m_5551_(stack, level, player, m_8105_(stack) - 20);
            return;
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remaining) {
        // The override blocks release for auto tiers, so their shots come only from the tick path.
        if (tier < 7) super.m_5551_(stack, level, user, remaining);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        if (tier == 7) {
            ZenithEquipmentUpgrades.tooltip(stack, lines);
            lines.add(Component.m_237110_("tooltip.chaosmod.zenith_bow_rate", shotsPerSecond(stack)));
        }
        if (tier == 8) lines.add(Component.m_237115_("tooltip.chaosmod.chaos_bow_auto"));
    }

    public AbstractArrow customArrow(AbstractArrow arrow) {
        // Adds the tier's table entry to the arrow's damage, doubling the sum at tier 8. A base of
        // b gives b + 4 at tier 3 and (b + 48) × 2 at tier 8.
        arrow.m_36781_((arrow.m_36789_() + new double[] { 1, 2, 3, 4, 6, 10, 18, 26, 48 }[tier]) * (tier == 8 ? 2 : 1));
        return arrow;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        // Accepts material only when it matches ModTierEquipment.bar for this tier.
        return material.m_150930_(ModTierEquipment.bar(tier));
    }
}
