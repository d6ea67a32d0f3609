/*
 * Registers a bow and a shield for each of nine tiers, named from RealityMaterials.TIERS. Both
 * share per-tier helpers for durability, crafting bar, activity and predecessor tier. Item
 * suppliers run later on registration, so durability is only computed at that point. Calling the
 * empty init loads the class, which runs the static lists and thus the registrations.
 */
package net.soltatra.chaosmod.item;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.item.custom.TierBowItem;
import net.soltatra.chaosmod.item.custom.TierShieldItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class ModTierEquipment {
    public static final List<RegistryObject<Item>> BOWS = create(false);
    public static final List<RegistryObject<Item>> SHIELDS = create(true);

    private static List<RegistryObject<Item>> create(boolean shield) {
        ArrayList<RegistryObject<Item>> result = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            int tier = i;
            // For example, a tier name plus "_bow" or "_shield", and the same name also decides
            // the properties in TierFireProtection.
            String name = RealityMaterials.TIERS[i] + (shield ? "_shield" : "_bow");
            result.add(ModItems.ITEMS.register(name, () -> shield
                    ? new TierShieldItem(tier, properties(name, shieldDurability(tier)))
                    : new TierBowItem(tier, properties(name, bowDurability(tier)))));
        }
        return List.copyOf(result);
    }

    private static net.minecraft.world.item.Item.Properties properties(String name, int durability) {
        var p = TierFireProtection.properties(name).m_41487_(1);
        // A durability of zero or less leaves m_41503_ uncalled; bowDurability gives 0 for tier 8,
        // which the game test expects to be unbreakable.
        return durability > 0 ? p.m_41503_(durability) : p;
    }

    public static int shieldDurability(int tier) {
        // Tiers 0 to 3 share the NETHERITE material; tier t from 4 up takes ModArmorMaterials
        // constant t minus 4, so tier 8 needs at least five constants.
        ArmorMaterial material = tier < 4 ? ArmorMaterials.NETHERITE : ModArmorMaterials.values()[tier - 4];
        // The chestplate figure is scaled by 1.4 and rounded up, so 37 becomes 51.8 and then 52.
        return (int) Math.ceil(material.m_266425_(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE) * 1.4);
    }

    public static int bowDurability(int tier) {
        // A tier outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        return (new int[]{3000, 3000, 4500, 7500, 5000, 15000, 37500, 3000, 0})[tier];
    }

    public static net.minecraft.world.item.Item bar(int tier) {
        return switch (tier) {
            case 0 -> ModItems.UNSTABLE_BAR.get();
            case 1 -> ModItems.STABLE_BAR.get();
            case 2 -> ModItems.VOID_BAR.get();
            case 3 -> ModItems.STELLAR_BAR.get();
            case 4 -> ModItems.DUALITY_BAR.get();
            case 5 -> ModItems.DARKLIGHT_BAR.get();
            case 6 -> ModItems.NOVA_BAR.get();
            case 7 -> ModItems.ZENITH_BAR.get();
            // Tier 8 and any other unmatched value, negatives included, yield the chaos bar.
            default -> ModItems.CHAOS_BAR.get();
        };
    }

    public static boolean active(int tier) {
        // Only tiers 2 and 3 report false, matching the tiers that previous steps over.
        return tier != 2 && tier != 3;
    }

    public static int previous(int tier) {
        // Tier 4 steps back to 1, skipping 2 and 3; tier 0 gives -1.
        return tier == 4 ? 1 : tier - 1;
    }

    public static void init() {
    }
}
