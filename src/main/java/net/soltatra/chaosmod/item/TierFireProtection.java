/*
 * Fire handling for high-tier gear. properties marks darklight, nova, zenith and chaos-named items
 * with m_41486_. On the event bus, any damage source tagged f_268745_ is cut by 25 percent for
 * each qualifying armour piece worn. With all four pieces, the attack event is cancelled outright
 * and m_20095_ is called on the entity.
 */
package net.soltatra.chaosmod.item;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class TierFireProtection {
    public static net.minecraft.world.item.Item.Properties properties(String name) {
        var properties = new net.minecraft.world.item.Item.Properties();
        // The name must start with one of the words followed by an underscore or the end:
        // "nova_bow" and "chaos" match, "novastone" does not.
        return name.matches("^(darklight|nova|zenith|chaos|chaotic)(_|$).*") ? properties.m_41486_() : properties;
    }

    public static int pieces(LivingEntity entity) {
        int count = 0;
        for (var slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // An armour item only counts in the slot it declares, so a piece worn in a mismatched
            // slot adds nothing.
            if (entity.m_6844_(slot).m_41720_() instanceof ArmorItem armor && armor.m_40402_() == slot) {
                var material = armor.m_40401_();
                if (material == ModArmorMaterials.DARKLIGHT || material == ModArmorMaterials.NOVA
                        || material == ModArmorMaterials.ZENITH || material == ModArmorMaterials.CHAOS) {
                    count++;
                }
            }
        }
        // The result ranges from 0 to 4.
        return count;
    }

    @SubscribeEvent
    public static void immunity(LivingAttackEvent event) {
        // Cancelling here stops the hit before any hurt handling, so reduce never sees it.
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_) && pieces(event.getEntity()) == 4) {
            event.setCanceled(true);
            event.getEntity().m_20095_();
        }
    }

    @SubscribeEvent
    public static void reduce(LivingHurtEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
            // The multiplier is 1 minus 0.25 per piece: two pieces halve the damage, and zero
            // pieces leave it unchanged.
            event.setAmount(event.getAmount() * (1.0F - pieces(event.getEntity()) * 0.25F));
        }
    }
}
