/*
 * Registers stability, speed and energy machine module items in seven tiers each. Each kind gets
 * its own list, and every item also goes into ALL. A module's power is the POWER entry at its tier
 * index, from 1 at tier 0 up to 32 at tier 6.
 */
package net.soltatra.chaosmod.item;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class ModMachineModules {
    public static final String[] TIERS = {"basic", "void", "stellar", "darklight", "nova", "zenith", "chaotic"};
    public static final int[] POWER = {1, 2, 3, 4, 8, 16, 32};
    /**
     * ALL must be declared above the three kind lists because their initializers add to it; below
     * them it would still be null when create runs. It ends up holding 21 entries: all stability
     * tiers, then speed, then energy.
     */
    public static final List<RegistryObject<Item>> ALL = new ArrayList<>();
    public static final List<RegistryObject<Item>> STABILITY = create(MachineModuleItem.Kind.STABILITY);
    public static final List<RegistryObject<Item>> SPEED = create(MachineModuleItem.Kind.SPEED);
    public static final List<RegistryObject<Item>> ENERGY = create(MachineModuleItem.Kind.ENERGY);

    private static List<RegistryObject<Item>> create(MachineModuleItem.Kind kind) {
        List<RegistryObject<Item>> result = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++) {
            // This effectively final copy of i is what the supplier lambda captures, since the
            // loop variable itself changes.
            int tier = i;
            // Tier 0 has no prefix, so stability gives "stability_module", while tier 2 speed
            // gives "stellar_speed_module".
            String name = (i == 0 ? "" : TIERS[i] + "_") + kind.name().toLowerCase(java.util.Locale.ROOT) + "_module";
            RegistryObject<Item> item = ModItems.ITEMS.register(name, () -> new MachineModuleItem(kind, POWER[tier], tier));
            result.add(item);
            ALL.add(item);
        }
        // The returned list cannot be modified, but ALL stays mutable.
        return List.copyOf(result);
    }
}
