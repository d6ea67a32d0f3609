/*
 * Checks that the mod's creative tab lists exactly the registered items under the mod's namespace,
 * in registry order, and that it uses the chaos orb as its icon.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The built chaosmod creative tab shows every item of the chaosmod namespace, block items included, once each. */
class CreativeTabTest
{
    @Test
    void tabListsEveryChaosmodItem()
    {
        Host.start(true);
        CreativeModeTab tab = RegistryManager.get(Registries.f_279569_).getValue(new ResourceLocation(ChaosMod.MOD_ID, "chaosmod_tab"));
        // Only each display stack's item is kept, so counts and tags on the stacks play no part in
        // the comparison.
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        List<Item> modItems = ForgeRegistries.ITEMS.getEntries().stream()
                .filter(e -> e.getKey().m_135782_().m_135827_().equals(ChaosMod.MOD_ID)).map(e -> e.getValue()).toList();
        // List equality compares order as well as content, so the tab must follow the registry's
        // entry order and hold no duplicates or extra items.
        assertEquals(modItems, shown);
        assertTrue(shown.contains(ModItems.VOID_BAR.get()));
        assertTrue(shown.contains(ModItems.BASIC_REFINER.get()), "block items are listed too");
        assertEquals(ModItems.CHAOS_ORB.get(), tab.getIconItem().m_41720_());
    }
}
