package net.soltatra.chaosmod.item.custom;

import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.item.TierFireProtection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Stability/Speed/Energy module item. Stores kind, power and tier; the tier selects
 *  its fire-protection properties and it stacks to 1. Tooltips show the power, the
 *  module kind and the slot hint. */
public final class MachineModuleItem extends Item {
    private final Kind kind;
    private final int power;
    private final int tier;

    public enum Kind { STABILITY, SPEED, ENERGY }

    public MachineModuleItem(Kind kind, int power, int tier) {
        // The tier indexes ModMachineModules.TIERS directly, so it must be a valid index of that
        // array or construction throws.
        super(TierFireProtection.properties(ModMachineModules.TIERS[tier]).m_41487_(1));
        this.kind = kind;
        this.power = power;
        this.tier = tier;
    }

    public Kind kind() { return kind; }
    public int power() { return power; }
    public int tier()  { return tier; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The order is power, kind, then slot hint. The kind key is the enum name in lower case,
        // e.g. tooltip.chaosmod.module_speed.
        lines.add(Component.m_237110_("tooltip.chaosmod.module_power", power));
        lines.add(Component.m_237115_("tooltip.chaosmod.module_" + kind.name().toLowerCase(Locale.ROOT)));
        lines.add(Component.m_237115_("tooltip.chaosmod.module_slots"));
    }
}
