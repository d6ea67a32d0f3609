/*
 * Sword whose use passes the held stack to ZenithUpgradeHelper, which may raise an int stored on
 * the stack under zenith_level. The attribute and tooltip methods read that same value back. For
 * the main-hand slot, when the level is above zero, the inherited modifiers for f_22281_ and
 * f_22283_ are replaced by ones built from the base values captured at construction plus a
 * per-level bonus. Every other inherited modifier is kept.
 */
package net.soltatra.chaosmod.item.custom;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ZenithSwordItem extends SwordItem {

    /**
     * Base values that the per-level bonus is added to: defaultDamage includes the tier's m_6631_
     * value, while defaultSpeed is the constructor argument alone.
     */
    private final float defaultDamage;
    private final float defaultSpeed;
    public ZenithSwordItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
        // Example: a modifier of 3 with a tier whose m_6631_ returns 4 gives a base of 7.
        this.defaultDamage = attackDamageModifier + tier.m_6631_();
        this.defaultSpeed = attackSpeedModifier;
    }

    /**
     * An upgrade is attempted on every use, and the stack is returned through m_19098_ whether or
     * not the helper raised its level.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        ZenithUpgradeHelper.tryUpgrade(stack, player, level);

        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Other slots and stacks still at level 0 get exactly the inherited modifiers.
        if (slot != EquipmentSlot.MAINHAND) return super.getAttributeModifiers(slot, stack);

        // The tag is read only when m_41782_ reports one; otherwise the level counts as 0.
        int level = stack.m_41782_() ? stack.m_41783_().m_128451_("zenith_level") : 0;
        if (level == 0) return super.getAttributeModifiers(slot, stack);

        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

        // Inherited entries for the two attack attributes are dropped so the replacements below
        // are the only ones present; everything else is copied unchanged.
        for (Map.Entry<Attribute, AttributeModifier> entry : super.getAttributeModifiers(slot, stack).entries()) {
            if (!entry.getKey().equals(Attributes.f_22281_) && !entry.getKey().equals(Attributes.f_22283_)) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }

        // Example: base 7 at level 2 gives 7 + 8 = 15 added damage.
        double totalDamage = this.defaultDamage + (level * 4.0);
        // The replacement modifiers reuse the inherited ids f_41374_ and f_41375_.
        builder.put(Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Zenith Damage", totalDamage,
                        AttributeModifier.Operation.ADDITION));

        // Example: base -2.4 at level 2 gives -2.4 + 0.1 = -2.3.
        double totalSpeed = this.defaultSpeed + (level * 0.05);
        builder.put(Attributes.f_22283_,
                new AttributeModifier(f_41375_, "Zenith Speed", totalSpeed,
                        AttributeModifier.Operation.ADDITION));

        return builder.build();
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        // The displayed bonus follows the attribute formulas, with speed shown to two decimals:
        // level 3 shows +12 Damage and +0.15 Speed.
        int lvl = pStack.m_41784_().m_128451_("zenith_level");
        pTooltipComponents.add(Component.m_237113_("§7Zenith Level: §d" + lvl));
        pTooltipComponents.add(Component.m_237113_("§bBonus: §a+" + (lvl * 4) + " Damage §7| §e+" + String.format("%.2f", (lvl * 0.05)) + " Speed"));
        pTooltipComponents.add(Component.m_237113_("§8Shift + Right Click to Upgrade"));
        // Inherited tooltip lines come after the three zenith lines.
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }
}
