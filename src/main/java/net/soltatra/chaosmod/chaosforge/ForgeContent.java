/*
 * Declares deferred registers for blocks, items, block entity types and menus and fills them in a
 * static block: one ForgeBlock and ForgeBlockItem per ForgePart, a machine entity type bound to
 * the terminal, a port entity type bound to the three port blocks, and the forge menu. register
 * must be called with the mod event bus so the registers publish their entries; it also registers
 * the forge config as a SERVER config with its own file name. block and item resolve entries
 * through RegistryObject.get, so they work only after registration has run.
 */
package net.soltatra.chaosmod.chaosforge;

import java.util.EnumMap;

import net.minecraft.world.inventory.MenuType;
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

public final class ForgeContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    /**
     * Keeps each part's RegistryObject so block(part) can look it up; the static block fills it in
     * ForgePart order.
     */
    public static final EnumMap<ForgePart, RegistryObject<Block>> BLOCKS =
            new EnumMap<>(ForgePart.class);
    public static final RegistryObject<BlockEntityType<ForgeMachineEntity>> MACHINE_ENTITY;
    public static final RegistryObject<BlockEntityType<ForgePortEntity>> PORT_ENTITY;
    public static final RegistryObject<MenuType<ForgeMenu>> MENU;

    static {
        for (ForgePart part : ForgePart.values()) {
            RegistryObject<Block> block = BLOCK_REGISTRY.register(part.id(), () -> new ForgeBlock(part));
            BLOCKS.put(part, block);
            // The item supplier captures the block RegistryObject and calls get only when the item
            // is built, not during class initialisation.
            ITEMS.register(part.id(), () -> new ForgeBlockItem(block.get(), part));
        }
        MACHINE_ENTITY = ENTITIES.register("chaos_forge", () -> BlockEntityType.Builder.m_155273_(
                ForgeMachineEntity::new, block(ForgePart.TERMINAL)).m_58966_(null));
        PORT_ENTITY = ENTITIES.register("chaos_forge_port", () -> BlockEntityType.Builder.m_155273_(
                ForgePortEntity::new, block(ForgePart.ENERGY_PORT), block(ForgePart.ITEM_INPUT),
                block(ForgePart.ITEM_OUTPUT)).m_58966_(null));
        MENU = MENUS.register("chaos_forge", () -> IForgeMenuType.create(ForgeMenu::new));
    }

    private ForgeContent() {}

    public static Block block(ForgePart part) { return BLOCKS.get(part).get(); }
    /**
     * The item is taken from the block via m_5456_ rather than from ITEMS, so it depends on the
     * block entry being present.
     */
    public static Item item(ForgePart part) { return block(part).m_5456_(); }

    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // The forge config goes in as a SERVER config under its own file name rather than the
        // mod's default file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                ForgeConfig.SPEC, "chaosmod-chaos-forge.toml");
    }
}
