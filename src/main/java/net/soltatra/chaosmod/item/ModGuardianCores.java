package net.soltatra.chaosmod.item;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.RegistryObject;

/**
 * The nine Dimensional Guardian cores, one per reality tier. CORES is indexed by the tier (the
 * guardian's affinity, 0 unstable to 8 chaos, RealityMaterials.TIERS order): the guardian drops
 * CORES.get(affinity), the augmentor reads the tier back from the index.
 */
public final class ModGuardianCores
{
    public static final List<RegistryObject<Item>> CORES = create();

    private ModGuardianCores()
    {
    }

    private static List<RegistryObject<Item>> create()
    {
        List<RegistryObject<Item>> cores = new ArrayList<>();
        for (String tier : RealityMaterials.TIERS)
        {
            String name = tier + "_guardian_core";
            cores.add(ModItems.ITEMS.register(name,
                    () -> new Item(TierFireProtection.properties(name).m_41497_(Rarity.EPIC))));
        }
        return List.copyOf(cores);
    }
}
