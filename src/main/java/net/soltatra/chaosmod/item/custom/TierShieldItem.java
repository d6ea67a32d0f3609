/*
 * A shield item whose integer tier decides its extra behaviour. At tier 7, hand use is first
 * offered to ZenithUpgradeHelper's sibling ZenithEquipmentUpgrades.upgrade and the normal shield
 * use runs only if that returns false. Tiers 7 and up add reflection, knockback-resistance and
 * recovery figures from TierShieldEffects to the tooltip, and tier 8 adds two ability lines. The
 * repair material is looked up per tier through ModTierEquipment.bar.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.item.TierShieldEffects;
import net.soltatra.chaosmod.item.ZenithEquipmentUpgrades;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;

public class TierShieldItem extends ShieldItem {

    /**
     * Set once in the constructor; every tier check below compares against it, and 7 and 8 are the
     * values singled out.
     */
    public final int tier;

    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }

    @Override
    public int m_6473_() {
        return 15;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Enchantments of the BREAKABLE category are accepted whatever the parent says; any other
        // enchantment falls back to the superclass check.
        return enchantment.f_44672_ == EnchantmentCategory.BREAKABLE || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    public TierShieldItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only tier 7 tries the upgrade; on success the use ends here and the super call is
        // skipped.
        if (tier == 7 && ZenithEquipmentUpgrades.upgrade(stack, player, level))
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        super.m_7373_(stack, level, lines, flag);
        if (tier == 7)
            ZenithEquipmentUpgrades.tooltip(stack, lines);
        // Fractions are scaled to whole percentages and ticks become seconds at 20 ticks each, so
        // a reflection of 0.25 shows 25 and 30 recovery ticks show 1.5.
        if (tier >= 7)
            lines.add(Component.m_237110_("tooltip.chaosmod.shield_stats",
                    Math.round(TierShieldEffects.reflection(stack) * 100.0),
                    Math.round(TierShieldEffects.knockbackResistance(stack) * 100.0),
                    TierShieldEffects.recoveryTicks(stack) / 20.0F));
        if (tier == 8) {
            lines.add(Component.m_237115_("tooltip.chaosmod.chaos_shield_ability"));
            lines.add(Component.m_237115_("tooltip.chaosmod.chaos_shield_movement"));
        }
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack material) {
        // Only stacks of the bar item that ModTierEquipment gives for this shield's tier count as
        // material.
        return material.m_150930_(ModTierEquipment.bar(tier));
    }
}
