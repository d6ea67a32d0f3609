/*
 * Gives the wearer potion effects for each slot and, with all four pieces worn, sets player
 * ability flags; everything is recomputed on each armor tick on the server. applyPieceEffects
 * checks each slot on its own, so a partial set still gets that slot's effects. hasFullSet decides
 * whether the flags are granted or, for players for whom both m_7500_ and m_5833_ are false,
 * cleared.
 */
package net.soltatra.chaosmod.item.custom;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ChaosArmorItem extends ArmorItem {

    public ChaosArmorItem(ArmorMaterial pMaterial, Type pType, Properties pProperties) {
        super(pMaterial, pType, pProperties);
    }

    /**
     * Effects are reapplied every tick with a 200-tick duration (220 for night vision), so they never run out while worn.
     */
    @Override
    public void onArmorTick(ItemStack stack, Level level, Player player) {
        if (!level.m_5776_()) {
            applyPieceEffects(player);

            if (hasFullSet(player)) {
                // This flag is set for every full-set wearer. f_35934_ is cleared only when both
                // m_7500_ and m_5833_ are false, so other players keep their own value.
                player.m_150110_().f_35936_ = true;

                // Проверка на креативный режим
                if (!player.m_7500_() && !player.m_5833_()) {
                    player.m_150110_().f_35934_ = false;
                }

                // Both branches call m_6885_ after changing ability flags; any new flag edit here
                // should be followed by the same call.
                player.m_6885_();
            } else {
                // This reset runs only from onArmorTick, so it needs at least one ChaosArmorItem
                // still worn. Once every piece is off, this class no longer touches the flags.
                if (!player.m_7500_() && !player.m_5833_()) {
                    player.m_150110_().f_35936_ = false;
                    player.m_150110_().f_35935_ = false;
                    player.m_150110_().f_35934_ = false;
                    player.m_6885_();
                }
            }
        }
    }


    // === Отключение прочности ===
    @Override
    public boolean m_41465_() {
        return false;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    // === Применение эффектов ===
    private void applyPieceEffects(Player player) {
        ItemStack helm = player.m_6844_(EquipmentSlot.HEAD);
        if (!helm.m_41619_() && helm.m_41720_() instanceof ChaosArmorItem) {
            // Arguments are duration 220 ticks (kept above 200 so night vision does not fade),
            // amplifier 0 (level I), then two false flags that hide the effect's particles and icon.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false));
        }

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!chest.m_41619_() && chest.m_41720_() instanceof ChaosArmorItem) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 0, false, false));
            // Amplifier 3 is level IV, while the 0 on the line above is level I.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 3, false, false));
        }

        ItemStack legs = player.m_6844_(EquipmentSlot.LEGS);
        if (!legs.m_41619_() && legs.m_41720_() instanceof ChaosArmorItem) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 3, false, false));
        }

        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        if (!boots.m_41619_() && boots.m_41720_() instanceof ChaosArmorItem) {
            player.f_19789_ = 0.0F; // обнуляем накопленную высоту падения
        }
    }

    // === Проверка на полный сет ===
    private boolean hasFullSet(Player player) {
        // A slot passes only if its item is a ChaosArmorItem, so an empty slot or any other item
        // fails the whole test without a separate emptiness check.
        return player.m_6844_(EquipmentSlot.HEAD).m_41720_() instanceof ChaosArmorItem &&
                player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof ChaosArmorItem &&
                player.m_6844_(EquipmentSlot.LEGS).m_41720_() instanceof ChaosArmorItem &&
                player.m_6844_(EquipmentSlot.FEET).m_41720_() instanceof ChaosArmorItem;
    }
}
