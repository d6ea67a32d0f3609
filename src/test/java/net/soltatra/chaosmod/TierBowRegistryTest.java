/*
 * Starts the shared host and looks up chaosmod:zenith_bow in the Forge item registry. The test
 * passes only if the value found is a TierBowItem, so an absent entry or an item of another class
 * fails it.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.soltatra.chaosmod.item.custom.TierBowItem;
import org.junit.jupiter.api.Test;
import standin.Host;

/** ModTierEquipment.init() runs, so the tier bows are in the item registry. */
class TierBowRegistryTest
{
    @Test
    void tierBowIsRegistered()
    {
        Host.start(true);
        assertInstanceOf(TierBowItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("chaosmod", "zenith_bow")));
    }
}
