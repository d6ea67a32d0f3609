/*
 * Registers every event horizon object in the chaosmod namespace: a block and block item for each
 * HorizonPart, a machine and a port block entity type, the menu, and the process recipe type with
 * its serializer. The static block only queues suppliers in the deferred registers. Nothing exists
 * until register attaches them to the mod event bus, and block() and the entity builders can only
 * resolve after that. register also adds the server config file.
 */
package net.soltatra.chaosmod.horizon;

import java.util.EnumMap;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class HorizonContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    public static final DeferredRegister<RecipeType<?>> TYPES =
        DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "chaosmod");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "chaosmod");

    /**
     * Filled for every part in the static block, so block() never meets a missing key.
     */
    public static final EnumMap<HorizonPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(HorizonPart.class);
    public static final RegistryObject<BlockEntityType<HorizonMachineEntity>> MACHINE_ENTITY;
    public static final RegistryObject<BlockEntityType<HorizonPortEntity>> PORT_ENTITY;
    public static final RegistryObject<MenuType<HorizonMenu>> MENU;
    public static final RegistryObject<RecipeType<HorizonProcessRecipe>> PROCESS_TYPE;
    public static final RegistryObject<RecipeSerializer<HorizonProcessRecipe>> PROCESS_SERIALIZER;

    static {
        for (HorizonPart part : HorizonPart.values()) {
            // The supplier delays HorizonBlock.create until registration, and the part then
            // decides the block class.
            RegistryObject<Block> block = BLOCK_REGISTRY.register(part.id, () -> HorizonBlock.create(part));
            BLOCKS.put(part, block);
            // The item supplier reads the block registry object, so it relies on Forge registering
            // blocks before items.
            ITEMS.register(part.id, () -> new BlockItem(block.get(),
                part == HorizonPart.CONTROL_CORE
                    ? new Item.Properties().m_41486_().m_41487_(1)
                    : new Item.Properties().m_41486_()));
        }

        // Valid only on the control core block, the one create builds as Core.
        MACHINE_ENTITY = ENTITIES.register("event_horizon_forge", () -> BlockEntityType.Builder.m_155273_(
            HorizonMachineEntity::new, block(HorizonPart.CONTROL_CORE)).m_58966_(null));
        // Lists the terminal and the three ports, the parts create builds as Port; a part added
        // there also needs adding here.
        PORT_ENTITY = ENTITIES.register("event_horizon_port", () -> BlockEntityType.Builder.m_155273_(
            HorizonPortEntity::new,
            block(HorizonPart.TERMINAL), block(HorizonPart.ITEM_PORT),
            block(HorizonPart.FLUID_PORT), block(HorizonPart.ENERGY_PORT)).m_58966_(null));
        // The client constructor receives the buffer written when the terminal opens its screen.
        MENU = MENUS.register("event_horizon_forge", () -> IForgeMenuType.create(HorizonMenu::new));
        PROCESS_TYPE = TYPES.register("event_horizon", () -> new RecipeType<HorizonProcessRecipe>() {
            @Override
            public String toString() {
                return "chaosmod:event_horizon";
            }
        });
        // HorizonAssets.process uses this as the serializer for generated event horizon recipes.
        PROCESS_SERIALIZER = SERIALIZERS.register("event_horizon", HorizonProcessRecipe.Serializer::new);
    }

    private HorizonContent() {}

    public static Block block(HorizonPart part) {
        // Resolves the registry object, so this only works after registration.
        return BLOCKS.get(part).get();
    }

    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        TYPES.register(bus);
        SERIALIZERS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, HorizonConfig.SPEC,
            "chaosmod-event-horizon.toml");
    }
}
