/*
 * Declares the mod's blocks as static RegistryObjects on one DeferredRegister and adds a matching
 * item on ModItems.ITEMS for many of them. Each field is filled during class initialization, in
 * textual order, by one of three paths. registerBlock adds the block plus a BlockItem of the same
 * name. registerBlockWithoutItem, or a direct BLOCKS.register, adds the block alone. registerChest
 * adds a DimensionalChestBlock together with its own item class. No block or item object is built
 * here: each supplier runs only when Forge fires the registry event, after register has attached
 * BLOCKS to the bus, and callers read the results through RegistryObject.get.
 */
package net.soltatra.chaosmod.block;

import java.util.List;
import java.util.function.Supplier;

import net.soltatra.chaosmod.augmentation.AugmentorBlock;
import net.soltatra.chaosmod.block.custom.BasicBatteryBlock;
import net.soltatra.chaosmod.block.custom.BasicCableBlock;
import net.soltatra.chaosmod.block.custom.BasicCoalGeneratorBlock;
import net.soltatra.chaosmod.block.custom.BasicExtractorBlock;
import net.soltatra.chaosmod.block.custom.BasicRefinerBlock;
import net.soltatra.chaosmod.block.custom.BasicTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.CenterAcceleratorRodBlock;
import net.soltatra.chaosmod.block.custom.ChaosCableBlock;
import net.soltatra.chaosmod.block.custom.ChaosCubeBlock;
import net.soltatra.chaosmod.block.custom.ChaosTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.ChaoticExtractorBlock;
import net.soltatra.chaosmod.block.custom.ChaoticRefinerBlock;
import net.soltatra.chaosmod.block.custom.DarklightBatteryBlock;
import net.soltatra.chaosmod.block.custom.DarklightCableBlock;
import net.soltatra.chaosmod.block.custom.DarklightExtractorBlock;
import net.soltatra.chaosmod.block.custom.DarklightGeneratorBlock;
import net.soltatra.chaosmod.block.custom.DarklightRefinerBlock;
import net.soltatra.chaosmod.block.custom.DarklightTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.GatewayFrameBlock;
import net.soltatra.chaosmod.block.custom.GatewayPortalBlock;
import net.soltatra.chaosmod.block.custom.GatewayTerminalBlock;
import net.soltatra.chaosmod.block.custom.NovaBatteryBlock;
import net.soltatra.chaosmod.block.custom.NovaCableBlock;
import net.soltatra.chaosmod.block.custom.NovaExtractorBlock;
import net.soltatra.chaosmod.block.custom.NovaReactorControllerBlock;
import net.soltatra.chaosmod.block.custom.NovaReactorPortBlock;
import net.soltatra.chaosmod.block.custom.NovaRefinerBlock;
import net.soltatra.chaosmod.block.custom.NovaTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.OrbitalDeflectorBlock;
import net.soltatra.chaosmod.block.custom.RealityDepositBlock;
import net.soltatra.chaosmod.block.custom.RealityExtractorBlock;
import net.soltatra.chaosmod.block.custom.StellarBatteryBlock;
import net.soltatra.chaosmod.block.custom.StellarGeneratorBlock;
import net.soltatra.chaosmod.block.custom.StellarRefinerBlock;
import net.soltatra.chaosmod.block.custom.VoidBatteryBlock;
import net.soltatra.chaosmod.block.custom.VoidCableBlock;
import net.soltatra.chaosmod.block.custom.VoidCoalGeneratorBlock;
import net.soltatra.chaosmod.block.custom.VoidExtractorBlock;
import net.soltatra.chaosmod.block.custom.VoidRefinerBlock;
import net.soltatra.chaosmod.block.custom.VoidStationBlock;
import net.soltatra.chaosmod.block.custom.VoidTransporterCableBlock;
import net.soltatra.chaosmod.block.custom.ZenithAcceleratorBlock;
import net.soltatra.chaosmod.block.custom.ZenithAcceleratorCurveBlock;
import net.soltatra.chaosmod.block.custom.ZenithAcceleratorInputBlock;
import net.soltatra.chaosmod.block.custom.ZenithBatteryBlock;
import net.soltatra.chaosmod.block.custom.ZenithCableBlock;
import net.soltatra.chaosmod.block.custom.ZenithExtractorBlock;
import net.soltatra.chaosmod.block.custom.ZenithRefinerBlock;
import net.soltatra.chaosmod.block.custom.ZenithTransporterCableBlock;
import net.soltatra.chaosmod.industrial.IndustrialFamily;
import net.soltatra.chaosmod.industrial.RefineryBlock;
import net.soltatra.chaosmod.industrial.RefineryPart;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.TierFireProtection;
import net.soltatra.chaosmod.logistics.RoutingBlock;
import net.soltatra.chaosmod.machine.InfrastructureBlock;
import net.soltatra.chaosmod.machine.MachineControllerBlock;
import net.soltatra.chaosmod.machine.ProcessingMachineBlock;
import net.soltatra.chaosmod.machine.ProcessingMachineKind;
import net.soltatra.chaosmod.storage.DimensionalChestBlock;
import net.soltatra.chaosmod.storage.DimensionalChestBlockItem;
import net.soltatra.chaosmod.storage.DimensionalChestTier;
import net.soltatra.chaosmod.storage.StorageInterfaceBlock;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state. Calling register or reading any field triggers class initialization,
 * which queues every entry in this class, including REALITY_EXTRACTOR at the very end, before the
 * calling code continues.
 */
public class ModBlocks {
    /**
     * This single register is used for every block in the class, under the "chaosmod" namespace.
     * Each name becomes the path of a chaosmod block id, so names must be unique within this
     * register and must be valid lowercase resource-location paths. DeferredRegister throws on a
     * duplicate name, and it also throws on any entry added after its registry event has fired.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");

    /**
     * The first fourteen industrial parts use the single-argument RefineryBlock.create. The
     * crusher, wiremill, lathe and compressor groups further down pass an IndustrialFamily as
     * well. Across all of them, TERMINAL, CORE and CHAMBER each appear exactly five times, so for
     * those kinds only the family argument and the registry name tell the blocks apart.
     */
    public static final RegistryObject<Block> INDUSTRIAL_PORT =
            registerBlock("industrial_port", () -> RefineryBlock.create(RefineryPart.PORT));
    public static final RegistryObject<Block> INDUSTRIAL_CASING =
            registerBlock("industrial_casing", () -> RefineryBlock.create(RefineryPart.CASING));
    public static final RegistryObject<Block> INDUSTRIAL_GLASS =
            registerBlock("industrial_glass", () -> RefineryBlock.create(RefineryPart.GLASS));
    public static final RegistryObject<Block> INDUSTRIAL_REFINERY_TERMINAL =
            registerBlock("industrial_refinery_terminal", () -> RefineryBlock.create(RefineryPart.TERMINAL));
    public static final RegistryObject<Block> INDUSTRIAL_ITEM_INPUT_PORT =
            registerBlock("industrial_item_input_port", () -> RefineryBlock.create(RefineryPart.INPUT));
    public static final RegistryObject<Block> INDUSTRIAL_ITEM_OUTPUT_PORT =
            registerBlock("industrial_item_output_port", () -> RefineryBlock.create(RefineryPart.OUTPUT));
    public static final RegistryObject<Block> INDUSTRIAL_ENERGY_INPUT_PORT =
            registerBlock("industrial_energy_input_port", () -> RefineryBlock.create(RefineryPart.ENERGY));
    public static final RegistryObject<Block> INDUSTRIAL_STABILIZER_PORT =
            registerBlock("industrial_stabilizer_port", () -> RefineryBlock.create(RefineryPart.STABILIZER));
    public static final RegistryObject<Block> INDUSTRIAL_REFINING_CORE =
            registerBlock("industrial_refining_core", () -> RefineryBlock.create(RefineryPart.CORE));
    public static final RegistryObject<Block> INDUSTRIAL_CONDUIT =
            registerBlock("industrial_conduit", () -> RefineryBlock.create(RefineryPart.CONDUIT));
    public static final RegistryObject<Block> MATERIAL_DISTRIBUTION_UNIT =
            registerBlock("material_distribution_unit", () -> RefineryBlock.create(RefineryPart.MATERIAL));
    public static final RegistryObject<Block> ENERGY_DISTRIBUTION_UNIT =
            registerBlock("energy_distribution_unit", () -> RefineryBlock.create(RefineryPart.DISTRIBUTION));
    public static final RegistryObject<Block> STABILITY_REGULATION_UNIT =
            registerBlock("stability_regulation_unit", () -> RefineryBlock.create(RefineryPart.REGULATION));
    public static final RegistryObject<Block> INDUSTRIAL_REFINING_CHAMBER =
            registerBlock("industrial_refining_chamber", () -> RefineryBlock.create(RefineryPart.CHAMBER));
    /**
     * The crusher group builds a terminal, a core and a chamber with IndustrialFamily.CRUSHER. The
     * wiremill, lathe and compressor groups that follow repeat this three-entry pattern with their
     * own family constant.
     */
    public static final RegistryObject<Block> INDUSTRIAL_CRUSHER_TERMINAL =
            registerBlock("industrial_crusher_terminal", () -> RefineryBlock.create(RefineryPart.TERMINAL, IndustrialFamily.CRUSHER));
    public static final RegistryObject<Block> INDUSTRIAL_CRUSHING_CORE =
            registerBlock("industrial_crushing_core", () -> RefineryBlock.create(RefineryPart.CORE, IndustrialFamily.CRUSHER));
    public static final RegistryObject<Block> INDUSTRIAL_CRUSHING_CHAMBER =
            registerBlock("industrial_crushing_chamber", () -> RefineryBlock.create(RefineryPart.CHAMBER, IndustrialFamily.CRUSHER));
    public static final RegistryObject<Block> INDUSTRIAL_WIREMILL_TERMINAL =
            registerBlock("industrial_wiremill_terminal", () -> RefineryBlock.create(RefineryPart.TERMINAL, IndustrialFamily.WIREMILL));
    public static final RegistryObject<Block> INDUSTRIAL_WIREMILL_CORE =
            registerBlock("industrial_wiremill_core", () -> RefineryBlock.create(RefineryPart.CORE, IndustrialFamily.WIREMILL));
    public static final RegistryObject<Block> INDUSTRIAL_WIREMILL_CHAMBER =
            registerBlock("industrial_wiremill_chamber", () -> RefineryBlock.create(RefineryPart.CHAMBER, IndustrialFamily.WIREMILL));
    public static final RegistryObject<Block> INDUSTRIAL_LATHE_TERMINAL =
            registerBlock("industrial_lathe_terminal", () -> RefineryBlock.create(RefineryPart.TERMINAL, IndustrialFamily.LATHE));
    public static final RegistryObject<Block> INDUSTRIAL_LATHE_CORE =
            registerBlock("industrial_lathe_core", () -> RefineryBlock.create(RefineryPart.CORE, IndustrialFamily.LATHE));
    public static final RegistryObject<Block> INDUSTRIAL_LATHE_CHAMBER =
            registerBlock("industrial_lathe_chamber", () -> RefineryBlock.create(RefineryPart.CHAMBER, IndustrialFamily.LATHE));
    public static final RegistryObject<Block> INDUSTRIAL_COMPRESSOR_TERMINAL =
            registerBlock("industrial_compressor_terminal", () -> RefineryBlock.create(RefineryPart.TERMINAL, IndustrialFamily.COMPRESSOR));
    public static final RegistryObject<Block> INDUSTRIAL_COMPRESSION_CORE =
            registerBlock("industrial_compression_core", () -> RefineryBlock.create(RefineryPart.CORE, IndustrialFamily.COMPRESSOR));
    public static final RegistryObject<Block> INDUSTRIAL_COMPRESSION_CHAMBER =
            registerBlock("industrial_compression_chamber", () -> RefineryBlock.create(RefineryPart.CHAMBER, IndustrialFamily.COMPRESSOR));

    /**
     * An immutable List.of holding all 26 industrial RegistryObjects in declaration order. It is
     * built after the fields above, so none of them is null here; List.of would throw on a null
     * element. A new industrial field declared above appears in this list only if it is also added
     * here. The entries are RegistryObjects, not blocks, so get() on them works only once
     * registration has run.
     */
    public static final List<RegistryObject<Block>> INDUSTRIAL_PARTS = List.of(
            INDUSTRIAL_PORT,
            INDUSTRIAL_CASING,
            INDUSTRIAL_GLASS,
            INDUSTRIAL_REFINERY_TERMINAL,
            INDUSTRIAL_ITEM_INPUT_PORT,
            INDUSTRIAL_ITEM_OUTPUT_PORT,
            INDUSTRIAL_ENERGY_INPUT_PORT,
            INDUSTRIAL_STABILIZER_PORT,
            INDUSTRIAL_REFINING_CORE,
            INDUSTRIAL_CONDUIT,
            MATERIAL_DISTRIBUTION_UNIT,
            ENERGY_DISTRIBUTION_UNIT,
            STABILITY_REGULATION_UNIT,
            INDUSTRIAL_REFINING_CHAMBER,
            INDUSTRIAL_CRUSHER_TERMINAL,
            INDUSTRIAL_CRUSHING_CORE,
            INDUSTRIAL_CRUSHING_CHAMBER,
            INDUSTRIAL_WIREMILL_TERMINAL,
            INDUSTRIAL_WIREMILL_CORE,
            INDUSTRIAL_WIREMILL_CHAMBER,
            INDUSTRIAL_LATHE_TERMINAL,
            INDUSTRIAL_LATHE_CORE,
            INDUSTRIAL_LATHE_CHAMBER,
            INDUSTRIAL_COMPRESSOR_TERMINAL,
            INDUSTRIAL_COMPRESSION_CORE,
            INDUSTRIAL_COMPRESSION_CHAMBER
    );

    /**
     * The splitter and the merger below use the same RoutingBlock class and the same property
     * chain. Nothing in either declaration distinguishes them except the registry name.
     */
    public static final RegistryObject<Block> ITEM_SPLITTER =
            registerBlock("item_splitter", () -> new RoutingBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(4.0F).m_60955_()));

    public static final RegistryObject<Block> ITEM_MERGER =
            registerBlock("item_merger", () -> new RoutingBlock(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(4.0F).m_60955_()));

    /**
     * Registered through registerBlockWithoutItem, so this class gives the shell no item form. It
     * is a plain Block with no subclass, taking its properties from a vanilla block plus m_60955_.
     */
    public static final RegistryObject<Block> METEOR_SHELL =
            registerBlockWithoutItem("meteor_shell", () -> new Block(
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50450_).m_60955_()));
    
    /**
     * The augmentor and the controller copy the same vanilla block and pass 5.0F to m_60978_. The
     * anchor below copies f_50080_ instead and passes 10.0F. All three end with m_60955_ and get a
     * BlockItem through registerBlock.
     */
    public static final RegistryObject<Block> DIMENSIONAL_AUGMENTOR = registerBlock("dimensional_augmentor",
            () -> new AugmentorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(5.0F).m_60955_()));

    public static final RegistryObject<Block> MACHINE_CONTROLLER = registerBlock("machine_controller",
            () -> new MachineControllerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(5.0F).m_60955_()));

    public static final RegistryObject<Block> DIMENSIONAL_ANCHOR = registerBlock("dimensional_anchor",
            () -> new InfrastructureBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60978_(10.0F).m_60955_()));

    // Deposit blocks
    public static final RegistryObject<Block> UNSTABLE_MATTER_DEPOSIT = registerBlock("unstable_matter_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    /**
     * All eight deposit blocks, starting with UNSTABLE_MATTER_DEPOSIT above, are
     * RealityDepositBlocks with an identical property chain. The m_60953_ lambda ignores its state
     * argument and returns 3 for every state, so changing one deposit's value means editing only
     * that entry's lambda.
     */
    public static final RegistryObject<Block> STABILIZED_CRYSTAL_DEPOSIT = registerBlock("stabilized_crystal_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> VOID_PEARL_DEPOSIT = registerBlock("void_pearl_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> SOLARITE_DEPOSIT = registerBlock("solarite_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> DUALITY_CRYSTAL_DEPOSIT = registerBlock("duality_crystal_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> DARKLIGHT_GEODE_DEPOSIT = registerBlock("darklight_geode_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> NOVA_HEART_DEPOSIT = registerBlock("nova_heart_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    public static final RegistryObject<Block> ZENITH_PRISM_DEPOSIT = registerBlock("zenith_prism_deposit",
            () -> new RealityDepositBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_154654_).m_60999_().m_60953_(state -> 3)));

    // Dimensional Ores
    public static final RegistryObject<Block> UNSTABLE_BLOCK = registerBlock("unstable_block",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_56744_)));

    /**
     * UNSTABLE_BLOCK above is a plain Block, while this ore is a DropExperienceBlock. Its second
     * constructor argument is a UniformInt built from the bounds 5 and 10. The stable particle ore
     * and the darklight ore below pass the same two bounds.
     */
    public static final RegistryObject<Block> UNSTABLE_PARTICLE_ORE = registerBlock("unstable_particle_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_56744_).m_60999_(), UniformInt.m_146622_(5, 10)));

    /**
     * Uses the one-argument DropExperienceBlock constructor, so no UniformInt is supplied, unlike
     * the particle ores. ANTIMATTER_BLOCK below is declared the same way.
     */
    public static final RegistryObject<Block> ZENITH_CRYSTAL_BLOCK = registerBlock("zenith_crystal_block",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_56744_).m_60999_()));

    /**
     * Placed by AntimatterItem's pulse and by the antimatter ore features; mining it needs a
     * darklight pickaxe (ProgressionMining), like the zenith crystal block needs a nova one.
     */
    public static final RegistryObject<Block> ANTIMATTER_BLOCK = registerBlock("antimatter_block",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_56744_).m_60999_()));

    /**
     * Identical to UNSTABLE_PARTICLE_ORE in class, properties and UniformInt bounds; only the
     * registry name differs.
     */
    public static final RegistryObject<Block> STABLE_PARTICLE_ORE = registerBlock("stable_particle_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60918_(SoundType.f_56744_).m_60999_(), UniformInt.m_146622_(5, 10)));

    /**
     * Unlike the other ores in this group, this one skips the m_60918_ call. Its sound setting is
     * therefore whatever the copied properties of f_50080_ carry.
     */
    public static final RegistryObject<Block> DARKLIGHT_ORE = registerBlock("darklight_ore",
            () -> new DropExperienceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60999_(), UniformInt.m_146622_(5, 10)));

    // Magical Bases
    public static final RegistryObject<Block> VOID_REFINER = registerBlockWithoutItem("void_refiner",
            () -> new VoidRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * From VOID_REFINER above through CHAOS_CUBE, machines are registered with
     * registerBlockWithoutItem, so this class creates no BlockItem for them. VOID_STATION is the
     * only entry in that run that goes through registerBlock.
     */
    public static final RegistryObject<Block> BASIC_REFINER = registerBlockWithoutItem("basic_refiner",
            () -> new BasicRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The eight ProcessingMachineBlock entries share one class and one property chain. The
     * ProcessingMachineKind constant is the only constructor argument that separates them, and
     * each plain kind is followed by its VOID_ counterpart.
     */
    public static final RegistryObject<Block> CRUSHER = registerBlockWithoutItem("crusher",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.CRUSHER, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> VOID_CRUSHER = registerBlockWithoutItem("void_crusher",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.VOID_CRUSHER, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> WIREMILL = registerBlockWithoutItem("wiremill",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.WIREMILL, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> VOID_WIREMILL = registerBlockWithoutItem("void_wiremill",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.VOID_WIREMILL, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> LATHE = registerBlockWithoutItem("lathe",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.LATHE, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> VOID_LATHE = registerBlockWithoutItem("void_lathe",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.VOID_LATHE, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> BASIC_COMPRESSOR = registerBlockWithoutItem("basic_compressor",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.BASIC_COMPRESSOR, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> VOID_COMPRESSOR = registerBlockWithoutItem("void_compressor",
            () -> new ProcessingMachineBlock(ProcessingMachineKind.VOID_COMPRESSOR, BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> BASIC_EXTRACTOR = registerBlockWithoutItem("basic_extractor",
            () -> new BasicExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The void, darklight, nova and zenith extractors copy f_50075_ and apply no m_60999_. The
     * basic extractor above copies f_50652_ and does apply m_60999_.
     */
    public static final RegistryObject<Block> VOID_EXTRACTOR = registerBlockWithoutItem("void_extractor",
            () -> new VoidExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_EXTRACTOR = registerBlockWithoutItem("darklight_extractor", 
            () -> new DarklightExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> NOVA_EXTRACTOR = registerBlockWithoutItem("nova_extractor",
            () -> new NovaExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> ZENITH_EXTRACTOR = registerBlockWithoutItem("zenith_extractor",
            () -> new ZenithExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_REFINER = registerBlockWithoutItem("darklight_refiner",
            () -> new DarklightRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> NOVA_REFINER = registerBlockWithoutItem("nova_refiner",
            () -> new NovaRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The chaotic refiner and chaotic extractor copy f_50080_, the same block used by the
     * deposits, rather than the f_50652_ copied by the other refiners.
     */
    public static final RegistryObject<Block> CHAOTIC_REFINER = registerBlockWithoutItem("chaotic_refiner",
            () -> new ChaoticRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> CHAOTIC_EXTRACTOR = registerBlockWithoutItem("chaotic_extractor",
            () -> new ChaoticExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> ZENITH_REFINER = registerBlockWithoutItem("zenith_refiner",
            () -> new ZenithRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> STELLAR_REFINER = registerBlockWithoutItem("stellar_refiner",
            () -> new StellarRefinerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The void station is the only machine in this run registered through registerBlock, so it
     * alone gets a BlockItem of the same name here.
     */
    public static final RegistryObject<Block> VOID_STATION = registerBlock("void_station",
            () -> new VoidStationBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The orbital deflector is registered without an item. It copies f_50075_ like the upper-tier
     * extractors, but it also applies m_60999_.
     */
    public static final RegistryObject<Block> ORBITAL_DEFLECTOR = registerBlockWithoutItem("orbital_deflector",
            () -> new OrbitalDeflectorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> STELLAR_GENERATOR = registerBlockWithoutItem("stellar_generator",
            () -> new StellarGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_GENERATOR = registerBlockWithoutItem("darklight_generator",
            () -> new DarklightGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> VOID_COAL_GENERATOR = registerBlockWithoutItem("void_coal_generator",
            () -> new VoidCoalGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> BASIC_COAL_GENERATOR = registerBlockWithoutItem("basic_coal_generator",
            () -> new BasicCoalGeneratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    public static final RegistryObject<Block> CHAOS_CUBE = registerBlockWithoutItem("chaos_cube",
            () -> new ChaosCubeBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    // Batteries
    public static final RegistryObject<Block> BASIC_BATTERY = registerBlockWithoutItem("basic_battery",
            () -> new BasicBatteryBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * The basic and void batteries copy a vanilla block through registerBlockWithoutItem. The four
     * batteries below call BLOCKS.register directly, which likewise creates no item, and they
     * start from m_284310_() instead of a copied block.
     */
    public static final RegistryObject<Block> VOID_BATTERY = registerBlockWithoutItem("void_battery",
            () -> new VoidBatteryBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60999_().m_60955_()));

    /**
     * Calling BLOCKS.register directly here has the same effect as registerBlockWithoutItem, since
     * that helper only forwards to it.
     */
    public static final RegistryObject<Block> STELLAR_BATTERY = BLOCKS.register("stellar_battery",
            () -> new StellarBatteryBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_BATTERY = BLOCKS.register("darklight_battery",
            () -> new DarklightBatteryBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));

    public static final RegistryObject<Block> NOVA_BATTERY = BLOCKS.register("nova_battery",
            () -> new NovaBatteryBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));

    public static final RegistryObject<Block> ZENITH_BATTERY = BLOCKS.register("zenith_battery",
            () -> new ZenithBatteryBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));

    // Energy Cables
    public static final RegistryObject<Block> VOID_CABLE = registerBlock("void_cable",
            () -> new VoidCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    /**
     * Every energy cable, including VOID_CABLE above, goes through registerBlock and so gets a
     * BlockItem. All of them copy f_50652_ with m_60955_ and no m_60999_.
     */
    public static final RegistryObject<Block> BASIC_CABLE = registerBlock("basic_cable",
            () -> new BasicCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_CABLE = registerBlock("darklight_cable",
            () -> new DarklightCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    public static final RegistryObject<Block> NOVA_CABLE = registerBlock("nova_cable",
            () -> new NovaCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    public static final RegistryObject<Block> ZENITH_CABLE = registerBlock("zenith_cable",
            () -> new ZenithCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    public static final RegistryObject<Block> CHAOS_CABLE = registerBlock("chaos_cable",
            () -> new ChaosCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60955_()));

    // Transporter Cables
    public static final RegistryObject<Block> VOID_TRANSPORTER_CABLE = registerBlock("void_transporter_cable",
            () -> new VoidTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    /**
     * The transporter cables follow the same pattern as the energy cables, each with an item. The
     * difference is that they copy f_50075_, the block the upper-tier extractors also use.
     */
    public static final RegistryObject<Block> BASIC_TRANSPORTER_CABLE = registerBlock("basic_transporter_cable",
            () -> new BasicTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> DARKLIGHT_TRANSPORTER_CABLE = registerBlock("darklight_transporter_cable",
            () -> new DarklightTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> NOVA_TRANSPORTER_CABLE = registerBlock("nova_transporter_cable",
            () -> new NovaTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> ZENITH_TRANSPORTER_CABLE = registerBlock("zenith_transporter_cable",
            () -> new ZenithTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> CHAOS_TRANSPORTER_CABLE = registerBlock("chaos_transporter_cable",
            () -> new ChaosTransporterCableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));
    
    /**
     * Passes the effect to the FlowerBlock constructor as a supplier, together with the value 5.
     * The properties are copied from f_50114_ and then extended with m_60955_ and m_60910_.
     */
    public static final RegistryObject<Block> STELLAR_FLOWER = registerBlock("stellar_flower",
            () -> new FlowerBlock(() -> MobEffects.f_19621_, 5, BlockBehaviour.Properties.m_60926_(Blocks.f_50114_)
                    .m_60955_().m_60910_()));

    /**
     * The lambda reads ModBlocks.STELLAR_FLOWER only when the supplier runs, and class
     * initialization has assigned that field by then. Passing the RegistryObject itself, rather
     * than its get() result, leaves resolving the flower block to FlowerPotBlock. The empty-pot
     * argument is the vanilla f_50276_ cast to FlowerPotBlock. Because this entry uses
     * registerBlock, it also gets a BlockItem named potted_stellar_flower.
     */
    public static final RegistryObject<Block> POTTED_STELLAR_FLOWER = registerBlock("potted_stellar_flower",
            () -> new FlowerPotBlock(() -> (FlowerPotBlock) Blocks.f_50276_, ModBlocks.STELLAR_FLOWER,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_50235_).m_60955_()));

    /**
     * A plain Block with an item. It copies f_50652_ and then sets m_60918_, which replaces the
     * sound setting the copy brought.
     */
    public static final RegistryObject<Block> MACHINE_CASING = registerBlock("machine_casing",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50652_).m_60918_(SoundType.f_56742_)));

    /**
     * The fuel rod, coolant channel and control rod below are plain Blocks with identical
     * properties and items; only their names distinguish them.
     */
    public static final RegistryObject<Block> NOVA_FUEL_ROD = registerBlock("nova_fuel_rod",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> NOVA_COOLANT_CHANNEL = registerBlock("nova_coolant_channel",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> NOVA_CONTROL_ROD = registerBlock("nova_control_rod",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    /**
     * The reactor controller is registered directly, so it has no item here. The core and the two
     * ports below get items through registerBlock.
     */
    public static final RegistryObject<Block> NOVA_REACTOR_CONTROLLER = BLOCKS.register("nova_reactor_controller",
            () -> new NovaReactorControllerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    /**
     * The reactor core copies f_50090_, a block no other entry in this class uses, and adds
     * m_60955_.
     */
    public static final RegistryObject<Block> NOVA_REACTOR_CORE = registerBlock("nova_reactor_core",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50090_).m_60955_()));

    /**
     * The energy port and item port below share the NovaReactorPortBlock class and identical
     * properties, and neither applies m_60955_. Nothing in their declarations separates them
     * besides the name.
     */
    public static final RegistryObject<Block> NOVA_REACTOR_ENERGY_PORT = registerBlock("nova_reactor_energy_port",
            () -> new NovaReactorPortBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    public static final RegistryObject<Block> NOVA_REACTOR_ITEM_PORT = registerBlock("nova_reactor_item_port",
            () -> new NovaReactorPortBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)));

    /**
     * The center rod is the only accelerator piece registered without an item. The accelerator,
     * curve and input pieces below each get a BlockItem.
     */
    public static final RegistryObject<Block> CENTER_ACCELERATOR_ROD = registerBlockWithoutItem("center_accelerator_rod",
            () -> new CenterAcceleratorRodBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> ZENITH_ACCELERATOR = registerBlock("zenith_accelerator",
            () -> new ZenithAcceleratorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));
            
    public static final RegistryObject<Block> ZENITH_ACCELERATOR_CURVE = registerBlock("zenith_accelerator_curve",
            () -> new ZenithAcceleratorCurveBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static final RegistryObject<Block> ZENITH_ACCELERATOR_INPUT = registerBlock("zenith_accelerator_input",
            () -> new ZenithAcceleratorInputBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    /**
     * m_60913_(50.0F, 1200.0F) runs after the copy from f_50080_, and later builder calls take
     * precedence over the copied values they set. The same ordering applies to the terminal, the
     * portal and the storage interface below.
     */
    public static final RegistryObject<Block> GATEWAY_FRAME = registerBlock("gateway_frame",
            () -> new GatewayFrameBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50080_)
                    .m_60913_(50.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_56743_)));

    /**
     * The gateway terminal is registered without an item. It copies f_50075_ and then applies
     * m_60913_(5.0F, 6.0F), m_60999_ and m_60955_.
     */
    public static final RegistryObject<Block> GATEWAY_TERMINAL = registerBlockWithoutItem("gateway_terminal",
            () -> new GatewayTerminalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60913_(5.0F, 6.0F).m_60999_().m_60955_()));

    /**
     * The portal's m_60953_ lambda returns 15 for every state, and m_60913_ receives -1.0F and
     * 3.6E06F. The portal is registered without an item, so it can exist only as a block.
     */
    public static final RegistryObject<Block> GATEWAY_PORTAL = registerBlockWithoutItem("gateway_portal",
            () -> new GatewayPortalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50142_)
                    .m_60910_().m_60955_().m_60953_(state -> 15).m_60913_(-1.0F, 3.6E06F)));

    /**
     * One registerChest call per DimensionalChestTier. Each call creates both the block and its
     * item, so none of these names may also be passed to registerBlock or ModItems.ITEMS, or the
     * item register will throw on the duplicate.
     */
    public static final RegistryObject<Block> BASIC_CHEST = registerChest("basic_chest", DimensionalChestTier.BASIC);
    public static final RegistryObject<Block> VOID_CHEST = registerChest("void_chest", DimensionalChestTier.VOID);
    public static final RegistryObject<Block> STELLAR_CHEST = registerChest("stellar_chest", DimensionalChestTier.STELLAR);
    public static final RegistryObject<Block> DARKLIGHT_CHEST = registerChest("darklight_chest", DimensionalChestTier.DARKLIGHT);
    public static final RegistryObject<Block> NOVA_CHEST = registerChest("nova_chest", DimensionalChestTier.NOVA);
    public static final RegistryObject<Block> ZENITH_CHEST = registerChest("zenith_chest", DimensionalChestTier.ZENITH);
    public static final RegistryObject<Block> CHAOS_CHEST = registerChest("chaos_chest", DimensionalChestTier.CHAOS);

    /**
     * The storage interface gets a plain BlockItem through registerBlock. It copies f_50080_ and
     * applies m_60999_, then m_60913_(3.5F, 3.6E06F), which is the same second value the chests
     * use.
     */
    public static final RegistryObject<Block> STORAGE_INTERFACE = registerBlock("storage_interface",
            () -> new StorageInterfaceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60999_().m_60913_(3.5F, 3.6E06F)));

    /**
     * The tier is captured by both lambdas, so each chest's block and item are built for the tier
     * passed in here. The block and item share one name, which means the item id always matches
     * the block id.
     */
    private static RegistryObject<Block> registerChest(String name, DimensionalChestTier tier) {
        RegistryObject<Block> block = BLOCKS.register(name,
                () -> new DimensionalChestBlock(tier, BlockBehaviour.Properties.m_60926_(Blocks.f_50080_)
                        .m_60999_().m_60913_(5.0F, 3.6E06F)));
        // The cast of block.get() always holds, because the block supplier above builds only
        // DimensionalChestBlock. block.get() runs only when Forge invokes this item supplier, by
        // which time blocks have been registered. The call happens during ModBlocks class
        // initialization, so it must precede the firing of the registry event for ModItems.ITEMS.
        ModItems.ITEMS.register(name,
                () -> new DimensionalChestBlockItem((DimensionalChestBlock) block.get(),
                        TierFireProtection.properties(name)));
        return block;
    }

	/**
	 * Registers the block first, so the RegistryObject already exists when it is handed to
	 * registerBlockItem. T is inferred from the target field, so callers get a RegistryObject of
	 * the type they declare.
	 */
	private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> block) {
		RegistryObject<T> toReturn = BLOCKS.register(name, block);
		// Only queues the item here; its BlockItem is constructed later, when the item registry
		// event runs the supplier.
		registerBlockItem(name, toReturn);
		return toReturn;
	}

	/**
	 * The item reuses the block's name, so the ids match. block.get() sits inside the supplier
	 * because the RegistryObject has no value until the block has been registered, and calling
	 * get() earlier would fail. Item properties come from TierFireProtection.properties, keyed by
	 * the same name string.
	 */
	private static <T extends Block> RegistryObject<Item> registerBlockItem(String name, RegistryObject<T> block) {
		return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), TierFireProtection.properties(name)));
	}

	/**
	 * Entry point from mod setup. By the time this body runs, class initialization has already
	 * queued every block and item entry above.
	 */
	public static void register(IEventBus eventBus) {
        // Runs before BLOCKS is attached to the bus. This method attaches only BLOCKS; the item
        // entries queued on ModItems.ITEMS take effect only through that register's own
        // attachment.
        RealityMaterials.init();
		BLOCKS.register(eventBus);
	}

	/**
	 * Forwards to BLOCKS.register without creating an item. The direct BLOCKS.register calls in
	 * this class behave the same way.
	 */
	private static <T extends Block> RegistryObject<T> registerBlockWithoutItem(String name, Supplier<T> block) {
		return BLOCKS.register(name, block);
	}

    /**
     * Declared after the methods, but as a static field initializer it is still queued during
     * class initialization, before register's body runs. It is registered directly, so this class
     * gives it no item.
     */
    public static final RegistryObject<Block> REALITY_EXTRACTOR = BLOCKS.register("reality_extractor",
            () -> new RealityExtractorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));
}
