/*
 * Levels equipment from 0 to 6 by spending Zenith bars. level() reads the clamped level from the
 * stack tag, upgrade() takes bars from the main inventory to raise it by one, and tooltip() shows
 * the current level and the next cost. Going from level n to n+1 costs COSTS[n], so going from 0
 * to 6 costs 128 bars.
 */
package net.soltatra.chaosmod.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ZenithEquipmentUpgrades {
    /**
     * Six entries, for levels 0 through 5; level 6 has no entry and must be caught before
     * indexing.
     */
    public static final int[] COSTS = {16, 18, 20, 22, 24, 28};

    public static int level(ItemStack stack) {
        // With no tag the result is 0, and stored values are clamped, so 9 reads as 6 and -2 reads
        // as 0.
        return stack.m_41782_() ? Math.max(0, Math.min(6, stack.m_41783_().m_128451_("ZenithEquipmentLevel"))) : 0;
    }

    // Returns true when the interaction was handled as an upgrade attempt (player sneaking)
    public static boolean upgrade(ItemStack stack, Player player, Level world) {
        if (!player.m_6144_()) return false;
        // When world.f_46443_ is set, the attempt is reported as handled but the stack and
        // inventory are left alone.
        if (world.f_46443_) return true;
        int level = level(stack);
        if (level == 6) {
            player.m_5661_(Component.m_237115_("tooltip.chaosmod.zenith_equipment_max"), true);
            return true;
        }
        int cost = COSTS[level];
        // Bars are counted first and taken only if the total covers the cost, so a player with too
        // few bars never loses any.
        int count = 0;
        for (ItemStack item : player.m_150109_().f_35974_)
            if (item.m_150930_(ModItems.ZENITH_BAR.get()))
                count += item.m_41613_();
        if (count < cost) {
            player.m_5661_(Component.m_237110_("tooltip.chaosmod.zenith_equipment_cost", cost), true);
            return true;
        }
        int remaining = cost;
        // Takes bars from slots in order until the cost is paid; at level 0 with 64 bars in each
        // of slots 0 and 1, slot 0 drops to 48 and slot 1 is untouched.
        for (ItemStack item : player.m_150109_().f_35974_) {
            if (!item.m_150930_(ModItems.ZENITH_BAR.get())) continue;
            int take = Math.min(remaining, item.m_41613_());
            item.m_41774_(take);
            remaining -= take;
            if (remaining == 0) break;
        }
        stack.m_41784_().m_128405_("ZenithEquipmentLevel", level + 1);
        player.m_150109_().m_6596_();
        player.m_5661_(Component.m_237110_("tooltip.chaosmod.zenith_equipment_level", level + 1), true);
        world.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1, 1.2F);
        return true;
    }

    public static void tooltip(ItemStack stack, List<Component> lines) {
        int level = level(stack);
        lines.add(Component.m_237110_("tooltip.chaosmod.zenith_equipment_level", level));
        // At max the cost key is swapped for the max key and 0 is passed, because COSTS[6] would
        // be out of range.
        lines.add(Component.m_237110_(level == 6 ? "tooltip.chaosmod.zenith_equipment_max"
                        : "tooltip.chaosmod.zenith_equipment_cost", level == 6 ? 0 : COSTS[level]));
    }
}
