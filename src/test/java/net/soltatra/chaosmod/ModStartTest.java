/*
 * Starts the host, then checks that the mod's items, blocks, block entity, menu and recipe
 * serializer resolve through the Forge registries. It also checks that the logistics server config
 * was written to the world's serverconfig folder with its default teleport capacity.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The host constructs the mod, fills its registries and writes its SERVER configs. */
class ModStartTest
{
    /**
     * Builds ids in the mod's own namespace.
     */
    private static ResourceLocation id(String path)
    {
        return new ResourceLocation(ChaosMod.MOD_ID, path);
    }

    @Test
    void registriesHoldTheModsEntriesById()
    {
        Host.start(true);
        assertEquals(ModItems.VOID_BAR.get(), ForgeRegistries.ITEMS.getValue(id("void_bar")));
        assertEquals(ModBlocks.BASIC_REFINER.get(), ForgeRegistries.BLOCKS.getValue(id("basic_refiner")));
        assertEquals(id("basic_refiner"), ForgeRegistries.ITEMS.getKey(ModItems.BASIC_REFINER.get()));
        // Looking up the key and then the value must return the same block entity type.
        assertEquals(ModBlockEntities.BASIC_REFINER_BE.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(ModBlockEntities.BASIC_REFINER_BE.get())));
        assertTrue(ForgeRegistries.MENU_TYPES.containsKey(ForgeRegistries.MENU_TYPES.getKey(ModMenuTypes.BASIC_REFINER_MENU.get())));
        // The serializer is registered under the recipe type's ID.
        assertEquals(BasicRefinerRecipe.Serializer.INSTANCE, ForgeRegistries.RECIPE_SERIALIZERS.getValue(id(BasicRefinerRecipe.Type.ID)));
    }

    @Test
    void serverConfigsAreWrittenWithTheirDefaults() throws Exception
    {
        Host host = Host.start(true);
        // Server configs go in the world directory, not the game's global config folder.
        Path file = host.server().worldDirectory().resolve("serverconfig").resolve("chaosmod-logistics.toml");
        assertTrue(Files.readString(file).contains("teleportDeviceCapacity = 100000000000"));
    }
}
