/*
 * Static helpers that raise a stack's zenith_level by one in exchange for ZENITH_BAR items from
 * the player's inventory, at a cost that grows in tiers with the current level. tryUpgrade is the
 * entry point. It checks the level and player flags, prices the upgrade, writes the new level only
 * after consumeItems has removed the full cost, and then tells the player the result.
 */
package net.soltatra.chaosmod.item.custom;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ZenithUpgradeHelper {

    /**
     * Levels 0-4 cost 2 bars and levels 5-14 cost 3. From level 15 the cost is 4 plus one more for
     * each full 6 levels past 15, by integer division: level 20 costs 4 and level 21 costs 5.
     */
    public static int upgradeCost(int currentLevel) {
        if (currentLevel < 5) return 2;
        if (currentLevel < 15) return 3;
        return 4 + (currentLevel - 15) / 6;
    }

    public static boolean tryUpgrade(ItemStack stack, Player player, Level level) {
        // Returns false without touching anything when level.f_46443_ is true or player.m_6144_()
        // is false.
        if (level.f_46443_ || !player.m_6144_()) return false;

        int currentLevel = stack.m_41784_().m_128451_("zenith_level");
        int cost = upgradeCost(currentLevel);

        // The level is written only after consumption succeeds, so a short inventory leaves both
        // the stack and the inventory unchanged.
        if (consumeItems(player, ModItems.ZENITH_BAR.get(), cost)) {
            stack.m_41784_().m_128405_("zenith_level", currentLevel + 1);

            player.m_213846_(Component.m_237113_("§dZenith Upgrade: Level " + (currentLevel + 1)));
            // The sound plays at the player's block position with volume 1.0 and pitch 1.2.
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.2F);
            return true;
        } else {
            player.m_213846_(Component.m_237113_("§cYou need " + cost + " Zenith Bars!"));
            return false;
        }
    }

    /**
     * Matches in f_35974_ are counted first, so nothing is removed unless the total covers the
     * amount. Slots are then walked by index, and each match shrinks by as much as is still owed:
     * owing 3 with stacks of 2 and 5 takes 2, then 1, leaving 4.
     */
    private static boolean consumeItems(Player player, Item item, int amount) {
        int found = 0;
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_150930_(item)) found += s.m_41613_();
        }

        if (found >= amount) {
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack s = player.m_150109_().m_8020_(i);
                if (s.m_150930_(item)) {
                    int take = Math.min(s.m_41613_(), amount);
                    s.m_41774_(take);
                    amount -= take;
                }
                // The walk stops as soon as the full amount has been taken.
                if (amount <= 0) break;
            }
            return true;
        }
        return false;
    }
}
