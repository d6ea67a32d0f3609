/*
 * Registers every block entity type of the mod under the chaosmod namespace through one
 * DeferredRegister, which does nothing until register(eventBus) attaches it to the mod event bus.
 * Each field is a RegistryObject whose supplier builds its type from the entity's (pos, state)
 * constructor plus the blocks allowed to host it, and passes null to the build step, so no
 * data-fixer type is attached. Entity constructors fetch their type from these fields; for
 * example, CableBlockEntity calls CABLE_BE.get() and DarklightGeneratorEntity calls
 * DARKLIGHT_GENERATOR_BE.get(). Every type except CHAOS_ANVIL_BE, registered under chaos_anvil
 * with no blocks, lists at least one host block.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.augmentation.AugmentorEntity;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.industrial.RefineryPortEntity;
import net.soltatra.chaosmod.logistics.RoutingEntity;
import net.soltatra.chaosmod.machine.InfrastructureEntity;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.storage.DimensionalChestEntity;
import net.soltatra.chaosmod.storage.StorageInterfaceEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types of the blocks in ModBlocks. Each type lists every block that creates its
 * entity; the suppliers call ModBlocks.X.get() only when the registry fires, after the blocks.
 * Ids are the field names in lower case.
 */
public class ModBlockEntities
{
    /**
     * The mod id given here becomes the namespace of every id below, for example
     * chaosmod:basic_refiner_be.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");

    /**
     * Each refiner tier gets its own type with one block. Saved block entities are matched back to
     * their type by this registry id, so changing an id leaves the saved entities carrying an id
     * that no type matches.
     */
    public static final RegistryObject<BlockEntityType<BasicRefinerEntity>> BASIC_REFINER_BE =
            BLOCK_ENTITIES.register("basic_refiner_be", () -> BlockEntityType.Builder.m_155273_(BasicRefinerEntity::new,
                    ModBlocks.BASIC_REFINER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VoidRefinerEntity>> VOID_REFINER_BE =
            BLOCK_ENTITIES.register("void_refiner_be", () -> BlockEntityType.Builder.m_155273_(VoidRefinerEntity::new,
                    ModBlocks.VOID_REFINER.get()).m_58966_(null));
    /**
     * Stellar appears in the refiner, generator, battery and chest lines, but there is no stellar
     * extractor, energy cable or transporter cable type here.
     */
    public static final RegistryObject<BlockEntityType<StellarRefinerEntity>> STELLAR_REFINER_BE =
            BLOCK_ENTITIES.register("stellar_refiner_be", () -> BlockEntityType.Builder.m_155273_(StellarRefinerEntity::new,
                    ModBlocks.STELLAR_REFINER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DarklightRefinerEntity>> DARKLIGHT_REFINER_BE =
            BLOCK_ENTITIES.register("darklight_refiner_be", () -> BlockEntityType.Builder.m_155273_(DarklightRefinerEntity::new,
                    ModBlocks.DARKLIGHT_REFINER.get()).m_58966_(null));
    /**
     * Nova tiers here are the refiner, extractor, battery, energy cable, transporter cable and
     * chest, plus the reactor controller and port types further down.
     */
    public static final RegistryObject<BlockEntityType<NovaRefinerEntity>> NOVA_REFINER_BE =
            BLOCK_ENTITIES.register("nova_refiner_be", () -> BlockEntityType.Builder.m_155273_(NovaRefinerEntity::new,
                    ModBlocks.NOVA_REFINER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ChaoticRefinerEntity>> CHAOTIC_REFINER_BE =
            BLOCK_ENTITIES.register("chaotic_refiner_be", () -> BlockEntityType.Builder.m_155273_(ChaoticRefinerEntity::new,
                    ModBlocks.CHAOTIC_REFINER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZenithRefinerEntity>> ZENITH_REFINER_BE =
            BLOCK_ENTITIES.register("zenith_refiner_be", () -> BlockEntityType.Builder.m_155273_(ZenithRefinerEntity::new,
                    ModBlocks.ZENITH_REFINER.get()).m_58966_(null));

    /**
     * Seven extractor types, each tied to one block. Unlike the refiners there is no stellar
     * entry, and reality appears only here.
     */
    public static final RegistryObject<BlockEntityType<BasicExtractorEntity>> BASIC_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("basic_extractor_be", () -> BlockEntityType.Builder.m_155273_(BasicExtractorEntity::new,
                    ModBlocks.BASIC_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VoidExtractorEntity>> VOID_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("void_extractor_be", () -> BlockEntityType.Builder.m_155273_(VoidExtractorEntity::new,
                    ModBlocks.VOID_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DarklightExtractorEntity>> DARKLIGHT_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("darklight_extractor_be", () -> BlockEntityType.Builder.m_155273_(DarklightExtractorEntity::new,
                    ModBlocks.DARKLIGHT_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<NovaExtractorEntity>> NOVA_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("nova_extractor_be", () -> BlockEntityType.Builder.m_155273_(NovaExtractorEntity::new,
                    ModBlocks.NOVA_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZenithExtractorEntity>> ZENITH_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("zenith_extractor_be", () -> BlockEntityType.Builder.m_155273_(ZenithExtractorEntity::new,
                    ModBlocks.ZENITH_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ChaoticExtractorEntity>> CHAOTIC_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("chaotic_extractor_be", () -> BlockEntityType.Builder.m_155273_(ChaoticExtractorEntity::new,
                    ModBlocks.CHAOTIC_EXTRACTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RealityExtractorEntity>> REALITY_EXTRACTOR_BE =
            BLOCK_ENTITIES.register("reality_extractor_be", () -> BlockEntityType.Builder.m_155273_(RealityExtractorEntity::new,
                    ModBlocks.REALITY_EXTRACTOR.get()).m_58966_(null));

    /**
     * Coal generators come only in the basic and void tiers; the stellar and darklight generators
     * below have types of their own.
     */
    public static final RegistryObject<BlockEntityType<BasicCoalGeneratorEntity>> BASIC_COAL_GENERATOR_BE =
            BLOCK_ENTITIES.register("basic_coal_generator_be", () -> BlockEntityType.Builder.m_155273_(BasicCoalGeneratorEntity::new,
                    ModBlocks.BASIC_COAL_GENERATOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VoidCoalGeneratorEntity>> VOID_COAL_GENERATOR_BE =
            BLOCK_ENTITIES.register("void_coal_generator_be", () -> BlockEntityType.Builder.m_155273_(VoidCoalGeneratorEntity::new,
                    ModBlocks.VOID_COAL_GENERATOR.get()).m_58966_(null));
    /**
     * STELLAR_GENERATOR_BE lists only STELLAR_GENERATOR, so the stellar and darklight generators
     * never share a type.
     */
    public static final RegistryObject<BlockEntityType<StellarGeneratorEntity>> STELLAR_GENERATOR_BE =
            BLOCK_ENTITIES.register("stellar_generator_be", () -> BlockEntityType.Builder.m_155273_(StellarGeneratorEntity::new,
                    ModBlocks.STELLAR_GENERATOR.get()).m_58966_(null));
    /**
     * Every DarklightGeneratorEntity carries this type, since its constructor fetches it here and
     * passes it up to LightGeneratorEntity.
     */
    public static final RegistryObject<BlockEntityType<DarklightGeneratorEntity>> DARKLIGHT_GENERATOR_BE =
            BLOCK_ENTITIES.register("darklight_generator_be", () -> BlockEntityType.Builder.m_155273_(DarklightGeneratorEntity::new,
                    ModBlocks.DARKLIGHT_GENERATOR.get()).m_58966_(null));

    /**
     * Battery types run through basic, void, stellar, darklight, nova and zenith, each with its
     * own block; there is no chaos battery type.
     */
    public static final RegistryObject<BlockEntityType<BasicBatteryEntity>> BASIC_BATTERY_BE =
            BLOCK_ENTITIES.register("basic_battery_be", () -> BlockEntityType.Builder.m_155273_(BasicBatteryEntity::new,
                    ModBlocks.BASIC_BATTERY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VoidBatteryEntity>> VOID_BATTERY_BE =
            BLOCK_ENTITIES.register("void_battery_be", () -> BlockEntityType.Builder.m_155273_(VoidBatteryEntity::new,
                    ModBlocks.VOID_BATTERY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<StellarBatteryEntity>> STELLAR_BATTERY_BE =
            BLOCK_ENTITIES.register("stellar_battery_be", () -> BlockEntityType.Builder.m_155273_(StellarBatteryEntity::new,
                    ModBlocks.STELLAR_BATTERY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DarklightBatteryEntity>> DARKLIGHT_BATTERY_BE =
            BLOCK_ENTITIES.register("darklight_battery_be", () -> BlockEntityType.Builder.m_155273_(DarklightBatteryEntity::new,
                    ModBlocks.DARKLIGHT_BATTERY.get()).m_58966_(null));
    /** NovaBatteryBlock creates a NovaBatteryEntity, so it needs a type like the other batteries. */
    public static final RegistryObject<BlockEntityType<NovaBatteryEntity>> NOVA_BATTERY_BE =
            BLOCK_ENTITIES.register("nova_battery_be", () -> BlockEntityType.Builder.m_155273_(NovaBatteryEntity::new,
                    ModBlocks.NOVA_BATTERY.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZenithBatteryEntity>> ZENITH_BATTERY_BE =
            BLOCK_ENTITIES.register("zenith_battery_be", () -> BlockEntityType.Builder.m_155273_(ZenithBatteryEntity::new,
                    ModBlocks.ZENITH_BATTERY.get()).m_58966_(null));

    /** The void energy cable's entity. */
    public static final RegistryObject<BlockEntityType<CableBlockEntity>> CABLE_BE =
            BLOCK_ENTITIES.register("cable_be", () -> BlockEntityType.Builder.m_155273_(CableBlockEntity::new,
                    ModBlocks.VOID_CABLE.get()).m_58966_(null));
    /**
     * Together with CABLE_BE, these six energy cable types match the six entity classes that
     * CableBlockEntity.cycleConnection refreshes by instanceof. A new energy cable entity must be
     * added there as well, or its neighbours will not refresh when a side is cycled.
     */
    public static final RegistryObject<BlockEntityType<BasicCableBlockEntity>> BASIC_CABLE_BE =
            BLOCK_ENTITIES.register("basic_cable_be", () -> BlockEntityType.Builder.m_155273_(BasicCableBlockEntity::new,
                    ModBlocks.BASIC_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DarklightCableBlockEntity>> DARKLIGHT_CABLE_BE =
            BLOCK_ENTITIES.register("darklight_cable_be", () -> BlockEntityType.Builder.m_155273_(DarklightCableBlockEntity::new,
                    ModBlocks.DARKLIGHT_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<NovaCableBlockEntity>> NOVA_CABLE_BE =
            BLOCK_ENTITIES.register("nova_cable_be", () -> BlockEntityType.Builder.m_155273_(NovaCableBlockEntity::new,
                    ModBlocks.NOVA_CABLE.get()).m_58966_(null));
    /**
     * ZenithCableBlock creates a ZenithCableBlockEntity and refreshes connections only when the
     * entity at its position is of that class, so the block listed here has to be the one that
     * creates that entity.
     */
    public static final RegistryObject<BlockEntityType<ZenithCableBlockEntity>> ZENITH_CABLE_BE =
            BLOCK_ENTITIES.register("zenith_cable_be", () -> BlockEntityType.Builder.m_155273_(ZenithCableBlockEntity::new,
                    ModBlocks.ZENITH_CABLE.get()).m_58966_(null));
    /**
     * CHAOS_CABLE_BE uses "chaos" where the refiner and extractor use "chaotic"; refer to these by
     * their exact field names.
     */
    public static final RegistryObject<BlockEntityType<ChaosCableBlockEntity>> CHAOS_CABLE_BE =
            BLOCK_ENTITIES.register("chaos_cable_be", () -> BlockEntityType.Builder.m_155273_(ChaosCableBlockEntity::new,
                    ModBlocks.CHAOS_CABLE.get()).m_58966_(null));
    /** The void transporter cable's entity. */
    public static final RegistryObject<BlockEntityType<TransporterCableBlockEntity>> TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(TransporterCableBlockEntity::new,
                    ModBlocks.VOID_TRANSPORTER_CABLE.get()).m_58966_(null));
    /**
     * Transporter cables repeat the energy cable tiers: basic, darklight, nova, zenith and chaos,
     * plus the void one in TRANSPORTER_CABLE_BE above.
     */
    public static final RegistryObject<BlockEntityType<BasicTransporterCableBlockEntity>> BASIC_TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("basic_transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(BasicTransporterCableBlockEntity::new,
                    ModBlocks.BASIC_TRANSPORTER_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<DarklightTransporterCableBlockEntity>> DARKLIGHT_TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("darklight_transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(DarklightTransporterCableBlockEntity::new,
                    ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<NovaTransporterCableBlockEntity>> NOVA_TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("nova_transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(NovaTransporterCableBlockEntity::new,
                    ModBlocks.NOVA_TRANSPORTER_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZenithTransporterCableBlockEntity>> ZENITH_TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("zenith_transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(ZenithTransporterCableBlockEntity::new,
                    ModBlocks.ZENITH_TRANSPORTER_CABLE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ChaosTransporterCableBlockEntity>> CHAOS_TRANSPORTER_CABLE_BE =
            BLOCK_ENTITIES.register("chaos_transporter_cable_be", () -> BlockEntityType.Builder.m_155273_(ChaosTransporterCableBlockEntity::new,
                    ModBlocks.CHAOS_TRANSPORTER_CABLE.get()).m_58966_(null));

    /**
     * The single-block types from here to VOID_STATION_BE use shortened field names and ids in
     * places, such as CENTER_ROD_BE for CENTER_ACCELERATOR_ROD and NOVA_CONTROLLER_BE for
     * NOVA_REACTOR_CONTROLLER.
     */
    public static final RegistryObject<BlockEntityType<ChaosCubeEntity>> CHAOS_CUBE_BE =
            BLOCK_ENTITIES.register("chaos_cube_be", () -> BlockEntityType.Builder.m_155273_(ChaosCubeEntity::new,
                    ModBlocks.CHAOS_CUBE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<CenterAcceleratorRodEntity>> CENTER_ROD_BE =
            BLOCK_ENTITIES.register("center_rod_be", () -> BlockEntityType.Builder.m_155273_(CenterAcceleratorRodEntity::new,
                    ModBlocks.CENTER_ACCELERATOR_ROD.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ZenithAcceleratorInputEntity>> ZENITH_INPUT_BE =
            BLOCK_ENTITIES.register("zenith_input_be", () -> BlockEntityType.Builder.m_155273_(ZenithAcceleratorInputEntity::new,
                    ModBlocks.ZENITH_ACCELERATOR_INPUT.get()).m_58966_(null));
    /**
     * GATEWAY_TERMINAL_BE is separate from the industrial terminals, which all share
     * INDUSTRIAL_REFINERY.
     */
    public static final RegistryObject<BlockEntityType<GatewayTerminalEntity>> GATEWAY_TERMINAL_BE =
            BLOCK_ENTITIES.register("gateway_terminal_be", () -> BlockEntityType.Builder.m_155273_(GatewayTerminalEntity::new,
                    ModBlocks.GATEWAY_TERMINAL.get()).m_58966_(null));
    /**
     * NOVA_CONTROLLER_BE and NOVA_PORT_BE are distinct types, so a controller entity and a port
     * entity can be told apart by type alone.
     */
    public static final RegistryObject<BlockEntityType<NovaReactorControllerEntity>> NOVA_CONTROLLER_BE =
            BLOCK_ENTITIES.register("nova_controller_be", () -> BlockEntityType.Builder.m_155273_(NovaReactorControllerEntity::new,
                    ModBlocks.NOVA_REACTOR_CONTROLLER.get()).m_58966_(null));
    /** Both the energy and the item port of the Nova reactor are NovaReactorPortBlocks. */
    public static final RegistryObject<BlockEntityType<NovaReactorPortEntity>> NOVA_PORT_BE =
            BLOCK_ENTITIES.register("nova_port_be", () -> BlockEntityType.Builder.m_155273_(NovaReactorPortEntity::new,
                    ModBlocks.NOVA_REACTOR_ENERGY_PORT.get(), ModBlocks.NOVA_REACTOR_ITEM_PORT.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<OrbitalDeflectorEntity>> ORBITAL_DEFLECTOR_BE =
            BLOCK_ENTITIES.register("orbital_deflector_be", () -> BlockEntityType.Builder.m_155273_(OrbitalDeflectorEntity::new,
                    ModBlocks.ORBITAL_DEFLECTOR.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<VoidStationEntity>> VOID_STATION_BE =
            BLOCK_ENTITIES.register("void_station_be", () -> BlockEntityType.Builder.m_155273_(VoidStationEntity::new,
                    ModBlocks.VOID_STATION.get()).m_58966_(null));

    /** One type for all eight processing machines; the entity reads its kind from the block. */
    public static final RegistryObject<BlockEntityType<ProcessingMachineEntity>> PROCESSING_MACHINE_BE =
            BLOCK_ENTITIES.register("processing_machine_be", () -> BlockEntityType.Builder.m_155273_(ProcessingMachineEntity::new,
                    ModBlocks.CRUSHER.get(), ModBlocks.VOID_CRUSHER.get(), ModBlocks.WIREMILL.get(), ModBlocks.VOID_WIREMILL.get(), ModBlocks.LATHE.get(), ModBlocks.VOID_LATHE.get(), ModBlocks.BASIC_COMPRESSOR.get(), ModBlocks.VOID_COMPRESSOR.get()).m_58966_(null));
    /** The dimensional anchor and the machine controller (an InfrastructureBlock). */
    public static final RegistryObject<BlockEntityType<InfrastructureEntity>> INFRASTRUCTURE =
            BLOCK_ENTITIES.register("infrastructure", () -> BlockEntityType.Builder.m_155273_(InfrastructureEntity::new,
                    ModBlocks.DIMENSIONAL_ANCHOR.get(), ModBlocks.MACHINE_CONTROLLER.get()).m_58966_(null));
    /** Splitter and merger share RoutingBlock and RoutingEntity. */
    public static final RegistryObject<BlockEntityType<RoutingEntity>> ITEM_ROUTER =
            BLOCK_ENTITIES.register("item_router", () -> BlockEntityType.Builder.m_155273_(RoutingEntity::new,
                    ModBlocks.ITEM_SPLITTER.get(), ModBlocks.ITEM_MERGER.get()).m_58966_(null));
    /**
     * DIMENSIONAL_AUGMENTOR drops the _be suffix that most ids carry, as do INFRASTRUCTURE,
     * ITEM_ROUTER and the two industrial types; each id is exactly the string passed to register.
     */
    public static final RegistryObject<BlockEntityType<AugmentorEntity>> DIMENSIONAL_AUGMENTOR =
            BLOCK_ENTITIES.register("dimensional_augmentor", () -> BlockEntityType.Builder.m_155273_(AugmentorEntity::new,
                    ModBlocks.DIMENSIONAL_AUGMENTOR.get()).m_58966_(null));
    /** The terminal of every industrial family gets the RefineryEntity (RefineryBlock.Machine). */
    public static final RegistryObject<BlockEntityType<RefineryEntity>> INDUSTRIAL_REFINERY =
            BLOCK_ENTITIES.register("industrial_refinery", () -> BlockEntityType.Builder.m_155273_(RefineryEntity::new,
                    ModBlocks.INDUSTRIAL_REFINERY_TERMINAL.get(), ModBlocks.INDUSTRIAL_CRUSHER_TERMINAL.get(), ModBlocks.INDUSTRIAL_WIREMILL_TERMINAL.get(), ModBlocks.INDUSTRIAL_LATHE_TERMINAL.get(), ModBlocks.INDUSTRIAL_COMPRESSOR_TERMINAL.get()).m_58966_(null));
    /** Every other RefineryBlock.Machine of the industrial families: the generic port and the four ports. */
    public static final RegistryObject<BlockEntityType<RefineryPortEntity>> INDUSTRIAL_REFINERY_PORT =
            BLOCK_ENTITIES.register("industrial_refinery_port", () -> BlockEntityType.Builder.m_155273_(RefineryPortEntity::new,
                    ModBlocks.INDUSTRIAL_PORT.get(), ModBlocks.INDUSTRIAL_ITEM_INPUT_PORT.get(), ModBlocks.INDUSTRIAL_ITEM_OUTPUT_PORT.get(), ModBlocks.INDUSTRIAL_ENERGY_INPUT_PORT.get(), ModBlocks.INDUSTRIAL_STABILIZER_PORT.get()).m_58966_(null));
    /** All seven dimensional chests share one entity; the tier comes from the block. */
    public static final RegistryObject<BlockEntityType<DimensionalChestEntity>> DIMENSIONAL_CHEST_BE =
            BLOCK_ENTITIES.register("dimensional_chest_be", () -> BlockEntityType.Builder.m_155273_(DimensionalChestEntity::new,
                    ModBlocks.BASIC_CHEST.get(), ModBlocks.VOID_CHEST.get(), ModBlocks.STELLAR_CHEST.get(), ModBlocks.DARKLIGHT_CHEST.get(), ModBlocks.NOVA_CHEST.get(), ModBlocks.ZENITH_CHEST.get(), ModBlocks.CHAOS_CHEST.get()).m_58966_(null));
    /**
     * Only the storage interface block uses this type; the chests above share
     * DIMENSIONAL_CHEST_BE.
     */
    public static final RegistryObject<BlockEntityType<StorageInterfaceEntity>> STORAGE_INTERFACE_BE =
            BLOCK_ENTITIES.register("storage_interface_be", () -> BlockEntityType.Builder.m_155273_(StorageInterfaceEntity::new,
                    ModBlocks.STORAGE_INTERFACE.get()).m_58966_(null));

    /**
     * The Chaos Anvil was replaced by the Chaos Forge: no block creates this entity any more, and
     * its old id chaos_anvil_be stays unregistered so ForgeLegacyMigration can move saved anvils to
     * the forge controller.
     */
    public static final RegistryObject<BlockEntityType<ChaosAnvilEntity>> CHAOS_ANVIL_BE =
            BLOCK_ENTITIES.register("chaos_anvil", () -> BlockEntityType.Builder.m_155273_(ChaosAnvilEntity::new)
                    .m_58966_(null));

    /**
     * Must be called once with the mod event bus during mod construction. Until the registry event
     * fires, get() on the RegistryObjects above throws, and attaching the same DeferredRegister to
     * a second bus is rejected.
     */
    public static void register(IEventBus eventBus)
    {
        BLOCK_ENTITIES.register(eventBus);
    }
}
