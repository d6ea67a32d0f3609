/*
 * Declares the Viewer's deferred registers for blocks, items, block entity types and menus in the
 * chaosmod namespace. Each entry is named multiblock_viewer. register attaches all four registers
 * to the given bus and adds the Viewer's server config file. The item and entity type suppliers
 * call BLOCK.get(), so they are built only during registration, not when this class loads.
 */
package net.soltatra.chaosmod.viewer;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ViewerContent {
    private ViewerContent() {}
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    public static final RegistryObject<Block> BLOCK = BLOCKS.register("multiblock_viewer", ViewerBlock::new);
    public static final RegistryObject<Item> ITEM = ITEMS.register("multiblock_viewer",
        () -> new BlockItem(BLOCK.get(), new Item.Properties()));
    /**
     * The entity type is valid only on the viewer block, matching the type check in ViewerBlock's
     * ticker.
     */
    public static final RegistryObject<BlockEntityType<ViewerEntity>> MACHINE_ENTITY = ENTITIES.register(
        "multiblock_viewer",
        () -> BlockEntityType.Builder.m_155273_(ViewerEntity::new, BLOCK.get()).m_58966_(null));
    /**
     * IForgeMenuType.create lets ViewerMenu's constructor read the extra data sent when the menu
     * opens, such as the position ViewerBlock passes.
     */
    public static final RegistryObject<MenuType<ViewerMenu>> MENU = MENUS.register("multiblock_viewer",
        () -> IForgeMenuType.create(ViewerMenu::new));

    /**
     * Must receive the mod event bus before registration runs. Otherwise none of these entries
     * exist, and their get() calls fail.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // A SERVER config is loaded per world, and Forge syncs it to connecting clients under this
        // file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ViewerConfig.SPEC,
            "chaosmod-multiblock-viewer.toml");
    }
}
