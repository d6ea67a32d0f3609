/*
 * Registers the Reality Devourer's content in four chaosmod deferred registers. For each
 * DevourerPart it adds a block built by DevourerBlock.create and a matching epic-rarity BlockItem,
 * both under the part id. It also adds the terminal block entity type, tied to the terminal block;
 * the port entity type, shared by the energy port and intake blocks; and the menu type.
 * register(bus) must hook all four registers to an event bus before block() and item() can resolve
 * anything.
 */
package net.soltatra.chaosmod.devourer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class DevourerContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    /**
     * Filled for every part in the static block, so lookups by any DevourerPart find an entry.
     */
    public static final Map<DevourerPart, RegistryObject<Block>> PART_BLOCKS = new EnumMap<>(DevourerPart.class);
    public static final Map<DevourerPart, RegistryObject<Item>> PART_ITEMS = new EnumMap<>(DevourerPart.class);
    public static final RegistryObject<BlockEntityType<DevourerMachineEntity>> TERMINAL_ENTITY;
    public static final RegistryObject<BlockEntityType<DevourerPortEntity>> PORT_ENTITY;
    public static final RegistryObject<MenuType<DevourerMenu>> MENU;

    static {
        for (DevourerPart part : DevourerPart.values()) {
            // The lambda defers DevourerBlock.create until the registry runs, rather than building
            // blocks during class initialisation.
            RegistryObject<Block> block = BLOCKS.register(part.id, () -> DevourerBlock.create(part));
            PART_BLOCKS.put(part, block);
            // The item supplier calls block.get() lazily, so it needs the block registry object to
            // be filled by the time items are created.
            PART_ITEMS.put(part, ITEMS.register(part.id, () -> new BlockItem(block.get(), new Item.Properties().m_41486_().m_41497_(Rarity.EPIC))));
        }
        TERMINAL_ENTITY = ENTITIES.register("reality_devourer_terminal", () -> BlockEntityType.Builder.m_155273_(DevourerMachineEntity::new, block(DevourerPart.TERMINAL)).m_58966_(null));
        // One entity type serves both port blocks, which matches DevourerBlock.create giving both
        // of them a DevourerPortEntity.
        PORT_ENTITY = ENTITIES.register("reality_devourer_port", () -> BlockEntityType.Builder.m_155273_(DevourerPortEntity::new, block(DevourerPart.ENERGY_PORT), block(DevourerPart.INTAKE)).m_58966_(null));
        MENU = MENUS.register("reality_devourer", () -> IForgeMenuType.create(DevourerMenu::new));
    }

    private DevourerContent() {
    }

    public static Block block(DevourerPart part) {
        // This resolves the registry object, so it is only meaningful after registration has run.
        return PART_BLOCKS.get(part).get();
    }

    public static Item item(DevourerPart part) {
        return PART_ITEMS.get(part).get();
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
    }
}
