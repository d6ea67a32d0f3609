/*
 * Registers every Zenith block, block item, block entity type and the menu type under the chaosmod
 * namespace through four DeferredRegisters. One block and one item are registered for each
 * ZenithPart and kept in enum maps, so block(part) and item(part) can find them. The block entity
 * types bind the terminal block to ZenithMachineEntity, and the energy port and fuel injector
 * blocks to ZenithPortEntity. Nothing is created until register(bus) attaches the four registers
 * to an event bus.
 */
package net.soltatra.chaosmod.zenith;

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

public final class ZenithContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    /**
     * Filled in the static block with one entry for every ZenithPart, so block(part) and
     * item(part) always find a RegistryObject.
     */
    public static final Map<ZenithPart, RegistryObject<Block>> PART_BLOCKS = new EnumMap<>(ZenithPart.class);
    public static final Map<ZenithPart, RegistryObject<Item>> PART_ITEMS = new EnumMap<>(ZenithPart.class);

    static {
        for (ZenithPart part : ZenithPart.values()) {
            // part.id is the registry name for both the block and its item.
            RegistryObject<Block> block = BLOCKS.register(part.id, () -> ZenithBlock.create(part));
            PART_BLOCKS.put(part, block);
            // block.get() runs inside the supplier, so the item looks up its block only when the
            // item registry fires, after the blocks have been created.
            PART_ITEMS.put(part, ITEMS.register(part.id, () -> new BlockItem(block.get(),
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC))));
        }
    }

    /**
     * Static initialisers run in textual order, so the part maps are already filled here.
     * block(TERMINAL) itself runs only when the supplier is invoked during registration.
     */
    public static final RegistryObject<BlockEntityType<ZenithMachineEntity>> TERMINAL_ENTITY = ENTITIES.register(
            "zenith_accelerator_terminal",
            () -> BlockEntityType.Builder.m_155273_(ZenithMachineEntity::new, block(ZenithPart.TERMINAL)).m_58966_(null));

    /**
     * One type covers both the ENERGY_PORT and FUEL_INJECTOR blocks.
     */
    public static final RegistryObject<BlockEntityType<ZenithPortEntity>> PORT_ENTITY = ENTITIES.register(
            "zenith_accelerator_port",
            () -> BlockEntityType.Builder.m_155273_(ZenithPortEntity::new, block(ZenithPart.ENERGY_PORT),
                    block(ZenithPart.FUEL_INJECTOR)).m_58966_(null));

    public static final RegistryObject<MenuType<ZenithMenu>> MENU = MENUS.register("zenith_accelerator",
            () -> IForgeMenuType.create(ZenithMenu::new));

    private ZenithContent() {
    }

    public static Block block(ZenithPart part) {
        // Calling get() on a RegistryObject fails before registration has run, so call this only
        // once blocks exist.
        return PART_BLOCKS.get(part).get();
    }

    public static Item item(ZenithPart part) {
        return PART_ITEMS.get(part).get();
    }

    /**
     * Each register must be attached for its entries to be created; a register left out leaves all
     * its entries unregistered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
    }
}
