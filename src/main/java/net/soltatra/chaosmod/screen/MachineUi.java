/*
 * Draws machine screen pieces: an upgrade tooltip, a slot frame and an energy string. The tooltip
 * reads each module kind's power from the upgrade handler starting at a given slot and turns it
 * into an efficiency with MachineUpgrades. It then derives the final speed, energy, stability and
 * per-tick figures from those efficiencies.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class MachineUi {
    public static void upgradeTooltip(GuiGraphics graphics, Font font, net.minecraftforge.items.IItemHandler upgrades, int start, int level, int mouseX, int mouseY) {
        java.util.List<Component> tooltip = new java.util.ArrayList<>();
        // Sized by the enum so each kind's efficiency sits at its ordinal; SPEED, ENERGY and
        // STABILITY are read back by ordinal below.
        double[] powers = new double[net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.values().length];
        for (net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind kind : net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.values()) {
            int power = net.soltatra.chaosmod.block.entity.MachineUpgrades.power(upgrades, start, kind);
            powers[kind.ordinal()] = net.soltatra.chaosmod.block.entity.MachineUpgrades.efficiency(power, level);
            // The lowercased kind name picks the translation key, with Locale.ROOT so the key does
            // not change with the user's locale; the line shows the raw power and the level, not
            // the efficiency.
            tooltip.add(Component.m_237110_("gui.chaosmod.module_power_" + kind.name().toLowerCase(java.util.Locale.ROOT), power, level));
        }
        double speed = powers[net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.SPEED.ordinal()];
        double energy = powers[net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.ENERGY.ordinal()];
        double stability = powers[net.soltatra.chaosmod.item.custom.MachineModuleItem.Kind.STABILITY.ordinal()];
        // Efficiency scales the multiplier linearly: 0 gives 1.00 and 0.5 gives 2.00.
        double speedMultiplier = 1.0D + 2.0D * speed;
        tooltip.add(Component.m_237110_("gui.chaosmod.module_speed_final", String.format(java.util.Locale.ROOT, "%.2f", speedMultiplier)));
        tooltip.add(Component.m_237110_(
                "gui.chaosmod.module_energy_final",
                String.format(java.util.Locale.ROOT, "%.2f", net.soltatra.chaosmod.block.entity.MachineUpgrades.energyMultiplier(speed, energy))));
        tooltip.add(Component.m_237110_("gui.chaosmod.module_stability_final", String.format(java.util.Locale.ROOT, "%.1f", 90.0D * stability)));
        // Stability cuts this figure by up to 90 percent: with speed efficiency 0.5 and stability
        // 0.5 it is 2.0 * (1 - 0.45) = 1.10.
        tooltip.add(Component.m_237110_("gui.chaosmod.module_stability_tick", String.format(java.util.Locale.ROOT, "%.2f", speedMultiplier * (1.0D - 0.9D * stability))));
        graphics.m_280666_(font, tooltip, mouseX, mouseY);
    }

    public static void slot(GuiGraphics graphics, int x, int y) {
        // Paints an 18x18 dark border one pixel outside the 16x16 item cell, then the cell, then a
        // darker one-pixel top and left edge inside it.
        graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF10131A);
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF747D89);
        graphics.m_280509_(x, y, x + 16, y + 1, 0xFF414957);
        graphics.m_280509_(x, y, x + 1, y + 16, 0xFF414957);
    }

    public static String energy(long rf) {
        return net.soltatra.chaosmod.energy.BigEnergyMath.formatEnergySmart(rf);
    }
}
