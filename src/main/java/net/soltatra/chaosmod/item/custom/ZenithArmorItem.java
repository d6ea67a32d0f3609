package net.soltatra.chaosmod.item.custom;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An armor item whose stats and effects scale with an integer zenith_level read from the stack's
 * tag. For the item's own slot, once the level is nonzero, the attribute override swaps the
 * parent's two armor attributes for base-plus-level values. The armor tick grants per-piece
 * effects from level 20 upward. A sneaking hand use passes the stack to
 * ZenithUpgradeHelper.tryUpgrade, and the tooltip reports the level and the bonus it gives.
 */
public class ZenithArmorItem extends ArmorItem {

    /**
     * Indexed by slot.m_20749_(), so that value must fall between 0 and 3 for each armor slot. One
     * UUID serves both modifiers built for a slot.
     */
    private static final UUID[] ARMOR_MODIFIERS = new UUID[] {
            UUID.fromString("845DB27C-C624-495F-8C9F-6020A9A58B20"),
            UUID.fromString("D8499B04-0E66-4726-AB29-CFAAEDF34323"),
            UUID.fromString("9F3D476D-C118-4544-8365-64846904B48E"),
            UUID.fromString("2AD3F246-FEE1-4E67-B886-69FD380BB150")
    };

    public ZenithArmorItem(ArmorMaterial pMaterial, Type pType, Properties pProperties) {
        super(pMaterial, pType, pProperties);
    }

    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        if (!level.m_5776_()) {
            CompoundTag tag = stack.m_41784_();
            int level_val = tag.m_128451_("zenith_level");
            
            // Below level 20 nothing is applied; from 20 upward each tick re-adds the effects with
            // duration 220.
            if (level_val >= 20) {
                applyLevelEffects(player, level_val);
            }
        }
    }

    private void applyLevelEffects(Player player, int level) {
        // Level 20 gives bonus 0, 40 gives 1, and 79 gives 2; level 100 gives bonus 4, but the cap
        // holds the amplifier at 3 from level 80 upward.
        int bonus = (level / 20) - 1;
        int amplifier = Math.min(bonus, 3);

        // Only the chestplate and leggings use the scaled amplifier. The helmet effect stays at
        // amplifier 0, and the boots set player.f_19789_ to zero instead of adding an effect.
        switch (this.m_266204_()) {
            case HELMET -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false));
            }
            case CHESTPLATE -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 220, 0, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 220, amplifier, false, false));
            }
            case LEGGINGS -> {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 220, amplifier, false, false));
            }
            case BOOTS -> {
                player.f_19789_ = 0.0F;
            }
        }
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        // Slots other than this piece's own keep the parent's modifiers untouched.
        if (slot != this.m_40402_()) return super.getAttributeModifiers(slot, stack);

        // Get Level
        int level = stack.m_41782_() ? stack.m_41783_().m_128451_("zenith_level") : 0;
        
        // Level 0: Return normal stats
        if (level == 0) return super.getAttributeModifiers(slot, stack);

        // Level 1+: Override
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();

        // Copy existing non-armor modifiers
        for (java.util.Map.Entry<Attribute, AttributeModifier> entry : super.getAttributeModifiers(slot, stack).entries()) {
            // Both attributes from the parent are dropped so that the values rebuilt below replace
            // them instead of stacking with them.
            if (!entry.getKey().equals(Attributes.f_22284_) && !entry.getKey().equals(Attributes.f_22285_)) {
                builder.put(entry.getKey(), entry.getValue());
            }
        }

        // Calculate +1 per Level
        double baseArmor = this.m_40401_().m_7366_(this.m_266204_());
        double baseTough = this.m_40401_().m_6651_();

        UUID uuid = ARMOR_MODIFIERS[slot.m_20749_()];
        
        // With a base of 8 and 3 at level 4, this yields 12 and 3 + 2 = 5; a negative stored level
        // lowers both values below base.
        builder.put(Attributes.f_22284_, new AttributeModifier(uuid, "Zenith Armor Boost", baseArmor + level, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(uuid, "Zenith Toughness Boost", baseTough + (level * 0.5), AttributeModifier.Operation.ADDITION));

        return builder.build();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);
        
        // When sneaking, the upgrade is attempted and m_19090_ is returned whatever tryUpgrade
        // did; otherwise only the parent use runs.
        if (player.m_6144_()) {
            ZenithUpgradeHelper.tryUpgrade(itemstack, player, level);
            return InteractionResultHolder.m_19090_(itemstack);
        }
        
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltip, TooltipFlag pFlag) {
        CompoundTag tag = pStack.m_41784_();
        int level = tag.m_128451_("zenith_level");

        pTooltip.add(Component.m_237113_("§7Zenith Level: §d" + level));
        // Uses the same formulas as the attribute code, so level 6 shows +6 armor and +3.0
        // toughness.
        pTooltip.add(Component.m_237113_("§bUpgrade Bonus: §a+" + level + " Armor §7| §6+" + (level * 0.5f) + " Toughness"));
        
        if (level >= 20) pTooltip.add(Component.m_237113_("§eSpecial Abilities Unlocked!"));
        
        pTooltip.add(Component.m_237113_("§8Shift + Right Click to Upgrade"));
        super.m_7373_(pStack, pLevel, pTooltip, pFlag);
    }
}
