/*
 * Registers the generator's blocks, block items, block entity types and menu with Forge. The
 * static block creates one block and one block item per PlasmaPart, records each block entry in an
 * EnumMap, and then declares the entity types and menu, whose suppliers look up blocks only when
 * the registries fire. Nothing is actually registered until register() attaches these deferred
 * registers to the mod event bus. Blocks resolve before items and block entity types, so block()
 * can be called inside their suppliers.
 */
package net.soltatra.chaosmod.plasma;

import java.util.EnumMap;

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

/** Registry objects for every generator block, its block entities, and its menu. */
public final class PlasmaContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    /**
     * This map gets an entry for every PlasmaPart in the static block, so lookups by part never
     * miss.
     */
    public static final EnumMap<PlasmaPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(PlasmaPart.class);
    public static final RegistryObject<BlockEntityType<PlasmaMachineEntity>> TERMINAL_ENTITY;
    public static final RegistryObject<BlockEntityType<PlasmaPortEntity>> PORT_ENTITY;
    public static final RegistryObject<MenuType<PlasmaMenu>> MENU;

    static {
        for (PlasmaPart part : PlasmaPart.values()) {
            // part.id names both the block and its item, and the same id is used for models and
            // recipes.
            RegistryObject<Block> entry = BLOCK_REGISTRY.register(part.id, () -> PlasmaBlock.create(part));
            BLOCKS.put(part, entry);
            // The block item's supplier resolves the block entry when items register, after blocks
            // exist.
            ITEMS.register(part.id, () -> new BlockItem(entry.get(), new Item.Properties().m_41486_()));
        }
        // The terminal gets its own block entity type; all three ports share a second one.
        TERMINAL_ENTITY = ENTITIES.register("darklight_plasma_generator", () ->
                BlockEntityType.Builder.m_155273_(PlasmaMachineEntity::new, new Block[]{block(PlasmaPart.TERMINAL)}).m_58966_(null));
        // One entity type serves all three port blocks, so every port creates a PlasmaPortEntity.
        PORT_ENTITY = ENTITIES.register("plasma_port", () ->
                BlockEntityType.Builder.m_155273_(PlasmaPortEntity::new, new Block[]{
                        block(PlasmaPart.DARKLIGHT_PORT),
                        block(PlasmaPart.STELLAR_PORT),
                        block(PlasmaPart.ENERGY_PORT)
                }).m_58966_(null));
        // IForgeMenuType.create lets the client build the menu from extra data sent when the
        // server opens the screen.
        MENU = MENUS.register("darklight_plasma_generator", () -> IForgeMenuType.create(PlasmaMenu::new));
    }

    private PlasmaContent() {}

    public static Block block(PlasmaPart part) {
        // RegistryObject.get() only works once blocks are registered, so call this from suppliers
        // or later, never during static initialisation.
        return BLOCKS.get(part).get();
    }

    /** Wires all registries and the server config into the supplied mod event bus. */
    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // The server config lands in its own file, chaosmod-darklight-plasma.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, PlasmaConfig.SPEC, "chaosmod-darklight-plasma.toml");
    }
}
