/*
 * Implements a sword that applies annihilate in two ways. m_7203_, on the branch where
 * level.f_46443_ is false and player.m_6144_() holds, hits every living entity other than the
 * player in an area around the player's box, while onLeftClickEntity hits the one clicked entity.
 * Both paths skip targets that isProtected accepts: players for whom m_7500_() or m_5833_() holds,
 * and entities wearing all four ModItems chaos armor pieces. After the hits, the area use pulls
 * item entities into the inventory and moves experience orbs onto the player, then plays a sound
 * and sets a cooldown. Three overrides write HideFlags 2 into the stack's tag.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;

import javax.annotation.Nullable;

import net.soltatra.chaosmod.augmentation.AugmentData;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ChaosSwordItem extends SwordItem {

    @Override
    public boolean m_8120_(ItemStack stack) {
        return !stack.m_41793_();
    }

    public ChaosSwordItem(Tier pTier, int pAttackDamageModifier, float pAttackSpeedModifier,
                          Properties pProperties) {
        super(pTier, pAttackDamageModifier, pAttackSpeedModifier, pProperties.m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_ && player.m_6144_()) {
            double radius = 30.0;
            // This one area, built from the player's box with radius 30, is used for entities,
            // items and orbs alike.
            AABB area = player.m_20191_().m_82400_(radius);

            // 1. KILL ALL LIVING ENTITIES (Skipping protected ones)
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                    entity -> entity != player && entity.m_6084_());
            // The list is gathered once before any kills, so each entity in it is visited even if
            // others die during the loop.
            for (LivingEntity target : targets) {
                if (isProtected(target)) continue;
                annihilate(player, target);
            }

            // 2. SUCK UP DROPPED ITEMS
            // Grabs items from the ground and puts them in your inventory automatically
            List<ItemEntity> droppedItems = level.m_45976_(ItemEntity.class, area);
            for (ItemEntity itemEntity : droppedItems) {
                ItemStack stack = itemEntity.m_32055_();
                // An item entity is removed only when m_36054_ returns true; otherwise it stays
                // where it is.
                if (player.m_150109_().m_36054_(stack)) {
                    itemEntity.m_146870_(); // Kill the entity once picked up
                }
            }

            // 3. SUCK UP EXPERIENCE ORBS
            List<ExperienceOrb> orbs = level.m_45976_(ExperienceOrb.class, area);
            // f_36101_ is reset on each orb iteration and the orb is moved to the player's
            // coordinates; no experience is given directly here.
            for (ExperienceOrb orb : orbs) {
                // Forcefully pull the orb to the player
                player.f_36101_ = 0; // Resets the "pickup delay"
                orb.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            }

            // Sound Effect
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0f, 2.0f);

            // The base cooldown of 100 goes through AugmentData.cooldown. It is set on every use
            // of this branch, even when nothing was in range.
            player.m_36335_().m_41524_(this, AugmentData.cooldown(player, 100));
            return InteractionResultHolder.m_19090_(player.m_21120_(hand));
        }
        return super.m_7203_(level, player, hand);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, net.minecraft.world.entity.player.Player player, net.minecraft.world.entity.Entity entity) {
        net.minecraft.world.entity.Entity target = entity;

        // Safety check for Ender Dragon multipart entities
        if (target instanceof net.minecraft.world.entity.boss.EnderDragonPart part) {
            // An EnderDragonPart is swapped for its f_31010_ before the LivingEntity test, so a
            // click on a part is handled as a click on that entity.
            target = part.f_31010_;
        }

        if (target instanceof LivingEntity livingTarget) {
            if (!player.m_9236_().f_46443_) {
                if (!isProtected(livingTarget)) {
                    annihilate(player, livingTarget);
                }
            }
            // True is returned for every living target, including protected ones and on the client
            // side where annihilate isn't called. Forge treats this as cancelling the normal
            // attack.
            return true;
        }
        // Only non-living targets reach the superclass.
        return super.onLeftClickEntity(stack, player, target); // Pass the modified target reference
    }

    /**
     * Standard annihilation logic
     */
    private void annihilate(Player player, LivingEntity target) {
        // Reset invulnerability time so the hit registers instantly
        target.f_19802_ = 0;
        // Use modern damage system (DamageType)
        target.m_6469_(player.m_269291_().m_269075_(player), Float.MAX_VALUE);
        // Float.MAX_VALUE damage is tried first; m_6074_ is called only if m_6084_ still holds
        // afterwards.
        if (target.m_6084_()) {
            target.m_6074_();
        }
    }

    /**
     * Safe Creative/Spectator + Full Chaos Armor detection
     */
    private boolean isProtected(LivingEntity target) {
        // Player checks come first and return early; otherwise armor alone decides, so a mob
        // wearing all four pieces is protected too.
        if (target instanceof Player playerTarget && (playerTarget.m_7500_() || playerTarget.m_5833_())) {
            return true;
        }

        ItemStack head = target.m_6844_(EquipmentSlot.HEAD);
        ItemStack chest = target.m_6844_(EquipmentSlot.CHEST);
        ItemStack legs = target.m_6844_(EquipmentSlot.LEGS);
        ItemStack feet = target.m_6844_(EquipmentSlot.FEET);

        // All four slots must match; three chaos pieces with any other item give false.
        boolean hasFullChaosArmor = head.m_150930_(ModItems.CHAOS_HELMET.get()) &&
                chest.m_150930_(ModItems.CHAOS_CHESTPLATE.get()) &&
                legs.m_150930_(ModItems.CHAOS_LEGGINGS.get()) &&
                feet.m_150930_(ModItems.CHAOS_BOOTS.get());

        return hasFullChaosArmor;
    }

    @Override
    public boolean isDamageable(ItemStack stack) { return false; }

    @Override
    public boolean m_41465_() { return false; }

    @Override
    public boolean m_142522_(ItemStack stack) { return false; }

    @Override
    public ItemStack m_7968_() {
        // The default stack gets HideFlags 2 in its tag when it is created.
        ItemStack stack = super.m_7968_();
        stack.m_41784_().m_128405_("HideFlags", 2);
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tag is written again while the tooltip is built, so a displayed stack carries it
        // even if it came through neither m_7968_ nor m_7836_.
        stack.m_41784_().m_128405_("HideFlags", 2);
        // Both custom lines come before the superclass's tooltip lines.
        tooltip.add(Component.m_237113_("\u00a77When in main hand:"));
        tooltip.add(Component.m_237113_(" \u00a7c\u221e Infinity Damage").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public void m_7836_(ItemStack pStack, Level pLevel, Player pPlayer) {
        // Hide the attribute modifiers on crafted stacks too
        pStack.m_41784_().m_128405_("HideFlags", 2);
        // The tag is written before the superclass call.
        super.m_7836_(pStack, pLevel, pPlayer);
    }
}
