/*
 * Defines upgrade items that carry a family, a tier and a core flag, registers eight variants per
 * family, and looks an item up by its position in the per-family lists held by ModItems.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class RefineryUpgradeItem extends Item {
    public final IndustrialFamily family;
    public final int tier;
    public final boolean core;
    public RefineryUpgradeItem(int tier, boolean core) { this(IndustrialFamily.REFINERY, tier, core); }
    public RefineryUpgradeItem(IndustrialFamily family, int tier, boolean core) {
        super(new Properties().m_41486_()); this.family = family; this.tier = tier; this.core = core;
    }
    public static List<RegistryObject<Item>> register(DeferredRegister<Item> r) { return register(r, IndustrialFamily.REFINERY); }
    public static List<RegistryObject<Item>> register(DeferredRegister<Item> r, IndustrialFamily family) {
        var list = new ArrayList<RegistryObject<Item>>();
        // Registers tiers 3 to 6 in ascending order, core before non-core, which is the order the
        // index in get assumes.
        for (int tier = 3; tier <= 6; tier++) for (boolean core : new boolean[] {true, false}) {
            int t = tier; String name = family.upgradeId(t, core);
            list.add(r.register(name, () -> new RefineryUpgradeItem(family, t, core)));
        }
        // The returned list cannot be modified.
        return List.copyOf(list);
    }
    public static Item get(boolean core, int tier) { return get(IndustrialFamily.REFINERY, core, tier); }
    public static Item get(IndustrialFamily family, boolean core, int tier) {
        // Tier 3 core maps to 0, and tier 5 non-core maps to (5-3)*2 + 1 = 5.
        int index = (tier - 3) * 2 + (core ? 0 : 1);
        return switch (family) {
            case REFINERY -> ModItems.REFINERY_UPGRADES.get(index).get();
            case CRUSHER -> ModItems.CRUSHER_UPGRADES.get(index).get();
            case WIREMILL -> ModItems.WIREMILL_UPGRADES.get(index).get();
            case LATHE -> ModItems.LATHE_UPGRADES.get(index).get();
            case COMPRESSOR -> ModItems.COMPRESSOR_UPGRADES.get(index).get();
        };
    }
}
