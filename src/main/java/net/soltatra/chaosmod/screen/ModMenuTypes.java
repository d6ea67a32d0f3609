/*
 * Registers the mod's menu types with Forge so that the server and client can build the same menu
 * from an id. Each supplier passed to MENUS.register runs only when the registry event fires,
 * after register(eventBus) has attached MENUS to the mod event bus, and until then the
 * RegistryObject fields hold no value. Menu constructors such as DarklightRefinerMenu pass the
 * matching field's get() to their super constructor, so no menu can be built before registration
 * has finished. The id string is the name the type is registered under, so changing one changes
 * the key the game uses to find that menu type.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.augmentation.AugmentorMenu;
import net.soltatra.chaosmod.industrial.RefineryMenu;
import net.soltatra.chaosmod.logistics.RoutingMenu;
import net.soltatra.chaosmod.machine.ProcessingMachineMenu;
import net.soltatra.chaosmod.storage.DimensionalChestMenu;
import net.soltatra.chaosmod.storage.StorageInterfaceMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu types of the machines in ModBlocks. Each is made from the menu's buffer constructor
 * (containerId, Inventory, FriendlyByteBuf), which the client runs when the server opens the menu
 * through NetworkHooks.openScreen. Ids are the field names in lower case.
 */
public class ModMenuTypes
{
    /**
     * The "chaosmod" namespace is the same one the screens use for their textures, so each entry
     * is registered as chaosmod:<id>.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    /**
     * For the method reference to fit IForgeMenuType.create, each menu class needs a (int,
     * Inventory, FriendlyByteBuf) constructor. That holds for these four types from the
     * industrial, machine, logistics and augmentation packages as well.
     */
    public static final RegistryObject<MenuType<RefineryMenu>> INDUSTRIAL_REFINERY =
            MENUS.register("industrial_refinery", () -> IForgeMenuType.create(RefineryMenu::new));
    public static final RegistryObject<MenuType<ProcessingMachineMenu>> PROCESSING_MACHINE_MENU =
            MENUS.register("processing_machine_menu", () -> IForgeMenuType.create(ProcessingMachineMenu::new));
    public static final RegistryObject<MenuType<RoutingMenu>> ITEM_ROUTER =
            MENUS.register("item_router", () -> IForgeMenuType.create(RoutingMenu::new));
    public static final RegistryObject<MenuType<AugmentorMenu>> DIMENSIONAL_AUGMENTOR =
            MENUS.register("dimensional_augmentor", () -> IForgeMenuType.create(AugmentorMenu::new));

    /**
     * The refiner buffer constructors shown (darklight, chaotic) read a block position and build a
     * three-value SimpleContainerData that the server fills later, so whoever opens these menus
     * must write the block position into the buffer first.
     */
    public static final RegistryObject<MenuType<BasicRefinerMenu>> BASIC_REFINER_MENU =
            MENUS.register("basic_refiner_menu", () -> IForgeMenuType.create(BasicRefinerMenu::new));
    public static final RegistryObject<MenuType<VoidRefinerMenu>> VOID_REFINER_MENU =
            MENUS.register("void_refiner_menu", () -> IForgeMenuType.create(VoidRefinerMenu::new));
    public static final RegistryObject<MenuType<StellarRefinerMenu>> STELLAR_REFINER_MENU =
            MENUS.register("stellar_refiner_menu", () -> IForgeMenuType.create(StellarRefinerMenu::new));
    public static final RegistryObject<MenuType<DarklightRefinerMenu>> DARKLIGHT_REFINER_MENU =
            MENUS.register("darklight_refiner_menu", () -> IForgeMenuType.create(DarklightRefinerMenu::new));
    public static final RegistryObject<MenuType<NovaRefinerMenu>> NOVA_REFINER_MENU =
            MENUS.register("nova_refiner_menu", () -> IForgeMenuType.create(NovaRefinerMenu::new));
    /**
     * ChaoticRefinerMenu casts the block entity found at the buffered position to
     * ChaoticRefinerEntity. If the position points at any other block entity, creating the menu
     * fails with a ClassCastException.
     */
    public static final RegistryObject<MenuType<ChaoticRefinerMenu>> CHAOTIC_REFINER_MENU =
            MENUS.register("chaotic_refiner_menu", () -> IForgeMenuType.create(ChaoticRefinerMenu::new));
    public static final RegistryObject<MenuType<ZenithRefinerMenu>> ZENITH_REFINER_MENU =
            MENUS.register("zenith_refiner_menu", () -> IForgeMenuType.create(ZenithRefinerMenu::new));
    public static final RegistryObject<MenuType<ExtractorMenu>> EXTRACTOR_MENU =
            MENUS.register("extractor_menu", () -> IForgeMenuType.create(ExtractorMenu::new));
    /**
     * Registered under the same pattern as the refiners: the buffer constructor and the registry
     * id line up with the field name.
     */
    public static final RegistryObject<MenuType<RealityExtractorMenu>> REALITY_EXTRACTOR_MENU =
            MENUS.register("reality_extractor_menu", () -> IForgeMenuType.create(RealityExtractorMenu::new));

    /**
     * For the generator menus, the shown DarklightGeneratorMenu buffer constructor reads only a
     * block position and adds no data slots. Its screen reads energy straight from the client
     * block entity.
     */
    public static final RegistryObject<MenuType<BasicCoalGeneratorMenu>> BASIC_COAL_GENERATOR_MENU =
            MENUS.register("basic_coal_generator_menu", () -> IForgeMenuType.create(BasicCoalGeneratorMenu::new));
    public static final RegistryObject<MenuType<VoidCoalGeneratorMenu>> VOID_COAL_GENERATOR_MENU =
            MENUS.register("void_coal_generator_menu", () -> IForgeMenuType.create(VoidCoalGeneratorMenu::new));
    public static final RegistryObject<MenuType<StellarGeneratorMenu>> STELLAR_GENERATOR_MENU =
            MENUS.register("stellar_generator_menu", () -> IForgeMenuType.create(StellarGeneratorMenu::new));
    /** Menu of the darklight generator, named after its sibling StellarGeneratorMenu. */
    public static final RegistryObject<MenuType<DarklightGeneratorMenu>> DARKLIGHT_GENERATOR_MENU =
            MENUS.register("darklight_generator_menu", () -> IForgeMenuType.create(DarklightGeneratorMenu::new));
    public static final RegistryObject<MenuType<BasicBatteryMenu>> BASIC_BATTERY_MENU =
            MENUS.register("basic_battery_menu", () -> IForgeMenuType.create(BasicBatteryMenu::new));
    public static final RegistryObject<MenuType<VoidBatteryMenu>> VOID_BATTERY_MENU =
            MENUS.register("void_battery_menu", () -> IForgeMenuType.create(VoidBatteryMenu::new));
    public static final RegistryObject<MenuType<StellarBatteryMenu>> STELLAR_BATTERY_MENU =
            MENUS.register("stellar_battery_menu", () -> IForgeMenuType.create(StellarBatteryMenu::new));
    public static final RegistryObject<MenuType<DarklightBatteryMenu>> DARKLIGHT_BATTERY_MENU =
            MENUS.register("darklight_battery_menu", () -> IForgeMenuType.create(DarklightBatteryMenu::new));
    public static final RegistryObject<MenuType<NovaBatteryMenu>> NOVA_BATTERY_MENU =
            MENUS.register("nova_battery_menu", () -> IForgeMenuType.create(NovaBatteryMenu::new));
    public static final RegistryObject<MenuType<ZenithBatteryMenu>> ZENITH_BATTERY_MENU =
            MENUS.register("zenith_battery_menu", () -> IForgeMenuType.create(ZenithBatteryMenu::new));
    /**
     * The battery tiers and the chaos cube follow the same create-from-buffer pattern as every
     * other entry in this register.
     */
    public static final RegistryObject<MenuType<ChaosCubeMenu>> CHAOS_CUBE_MENU =
            MENUS.register("chaos_cube_menu", () -> IForgeMenuType.create(ChaosCubeMenu::new));

    /**
     * The multiblock and station menus are created like the rest, so the buffer written when each
     * one opens must match what its constructor reads.
     */
    public static final RegistryObject<MenuType<NovaReactorMenu>> NOVA_REACTOR_MENU =
            MENUS.register("nova_reactor_menu", () -> IForgeMenuType.create(NovaReactorMenu::new));
    public static final RegistryObject<MenuType<ZenithAcceleratorMenu>> ZENITH_ACCELERATOR_MENU =
            MENUS.register("zenith_accelerator_menu", () -> IForgeMenuType.create(ZenithAcceleratorMenu::new));
    public static final RegistryObject<MenuType<CenterAcceleratorRodMenu>> CENTER_ACCELERATOR_ROD_MENU =
            MENUS.register("center_accelerator_rod_menu", () -> IForgeMenuType.create(CenterAcceleratorRodMenu::new));
    public static final RegistryObject<MenuType<GatewayMenu>> GATEWAY_MENU =
            MENUS.register("gateway_menu", () -> IForgeMenuType.create(GatewayMenu::new));
    public static final RegistryObject<MenuType<OrbitalDeflectorMenu>> ORBITAL_DEFLECTOR_MENU =
            MENUS.register("orbital_deflector_menu", () -> IForgeMenuType.create(OrbitalDeflectorMenu::new));
    public static final RegistryObject<MenuType<VoidStationMenu>> VOID_STATION_MENU =
            MENUS.register("void_station_menu", () -> IForgeMenuType.create(VoidStationMenu::new));
    /** Kept for the legacy anvil; the Chaos Forge has its own menu (ForgeContent). */
    public static final RegistryObject<MenuType<ChaosAnvilMenu>> CHAOS_ANVIL_MENU =
            MENUS.register("chaos_anvil_menu", () -> IForgeMenuType.create(ChaosAnvilMenu::new));

    /**
     * The storage menus come from the storage package, yet they go into this same register and so
     * share its event-bus lifecycle.
     */
    public static final RegistryObject<MenuType<DimensionalChestMenu>> DIMENSIONAL_CHEST_MENU =
            MENUS.register("dimensional_chest_menu", () -> IForgeMenuType.create(DimensionalChestMenu::new));
    public static final RegistryObject<MenuType<StorageInterfaceMenu>> STORAGE_INTERFACE_MENU =
            MENUS.register("storage_interface_menu", () -> IForgeMenuType.create(StorageInterfaceMenu::new));

    /**
     * Call this once with the mod event bus. If it is never called, no supplier runs and every
     * get() inside a menu constructor has nothing to return.
     */
    public static void register(IEventBus eventBus)
    {
        // This only hooks MENUS onto the bus. The IForgeMenuType.create suppliers above run later,
        // when the menu type registry event is posted.
        MENUS.register(eventBus);
    }
}
