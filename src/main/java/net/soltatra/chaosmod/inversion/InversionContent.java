/*
 * Registers the chamber's content in the chaosmod namespace. Each InversionPart gets one block and
 * a matching block item. The core gets its own block entity type, the terminal and the four ports
 * share a second one, and the menu type is registered as well. The static block only queues
 * suppliers: register(bus) must be called so the four deferred registers run and the server config
 * file is attached, and only after that can block() resolve an entry.
 */
package net.soltatra.chaosmod.inversion;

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

public final class InversionContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    public static final EnumMap<InversionPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(InversionPart.class);
    public static final RegistryObject<BlockEntityType<InversionMachineEntity>> MACHINE_ENTITY;
    public static final RegistryObject<BlockEntityType<InversionPortEntity>> PORT_ENTITY;
    public static final RegistryObject<MenuType<InversionMenu>> MENU;

    static {
        // BLOCKS keeps each part's registry object so block() and the entity builders can find
        // blocks by part; every entry uses part.id as its registry name.
        for (InversionPart part : InversionPart.values()) {
            RegistryObject<Block> block = BLOCK_REGISTRY.register(part.id, () -> InversionBlock.create(part));
            BLOCKS.put(part, block);
            // The item supplier calls block.get() lazily, so it only runs once the block exists;
            // every part's item gets m_41486_(), and CORE alone also gets m_41487_(1).
            ITEMS.register(part.id, () -> new BlockItem(block.get(), part == InversionPart.CORE
                    ? new Item.Properties().m_41487_(1).m_41486_() : new Item.Properties().m_41486_()));
        }
        MACHINE_ENTITY = ENTITIES.register("matter_inversion_chamber", () -> BlockEntityType.Builder
                .m_155273_(InversionMachineEntity::new, block(InversionPart.CORE)).m_58966_(null));
        // The terminal and all four ports share InversionPortEntity, which decides per part which
        // capability it exposes.
        PORT_ENTITY = ENTITIES.register("matter_inversion_port", () -> BlockEntityType.Builder
                .m_155273_(InversionPortEntity::new, block(InversionPart.TERMINAL), block(InversionPart.STELLAR_PORT),
                        block(InversionPart.DARKLIGHT_PORT), block(InversionPart.ENERGY_PORT),
                        block(InversionPart.OUTPUT_PORT)).m_58966_(null));
        MENU = MENUS.register("matter_inversion_chamber", () -> IForgeMenuType.create(InversionMenu::new));
    }

    private InversionContent() {}
    /**
     * Resolves through the registry object's get(), which is why the entity-type builders call it
     * inside their suppliers rather than while this class initialises.
     */
    public static Block block(InversionPart part) { return BLOCKS.get(part).get(); }

    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus); ITEMS.register(bus); ENTITIES.register(bus); MENUS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, InversionConfig.SPEC,
                "chaosmod-matter-inversion.toml");
    }
}
