/*
 * Client-side setup for the mod, run through Forge's mod event bus. onClientSetup queues one block
 * of work that binds item model properties for tiered blocks, assigns render layers to fluids and
 * glass-like blocks, and pairs each menu type with the screen factory that builds its GUI. Two
 * RegisterRenderers handlers attach entity and block entity renderers, including tiered renderers
 * shared by many mob types. A RegisterLayerDefinitions handler hands model layers to
 * TierMobModels. The nested BlackHoleRenderer draws the black hole entity as a scaled, spinning
 * item model instead of a model of its own.
 */
package net.soltatra.chaosmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.soltatra.chaosmod.augmentation.AugmentorScreen;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.chaosforge.client.ForgeRenderer;
import net.soltatra.chaosmod.chaosforge.client.ForgeScreen;
import net.soltatra.chaosmod.client.renderer.ChaosCubeRenderer;
import net.soltatra.chaosmod.client.renderer.TierMobModels;
import net.soltatra.chaosmod.client.renderer.TieredVanillaRenderers;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.compression.client.CompressionRenderer;
import net.soltatra.chaosmod.compression.client.CompressionScreen;
import net.soltatra.chaosmod.compression.client.GravitationalStorageInterfaceScreen;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.devourer.client.DevourerRenderer;
import net.soltatra.chaosmod.devourer.client.DevourerScreen;
import net.soltatra.chaosmod.entity.ChaosBlackHoleEntity;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.extractor.ExtractorBlock;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.extractor.ExtractorPart;
import net.soltatra.chaosmod.extractor.IndustrialExtractorScreen;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.client.HorizonRenderer;
import net.soltatra.chaosmod.horizon.client.HorizonScreen;
import net.soltatra.chaosmod.industrial.RefineryScreen;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.inversion.client.InversionRenderer;
import net.soltatra.chaosmod.inversion.client.InversionScreen;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.logistics.RoutingScreen;
import net.soltatra.chaosmod.machine.ProcessingMachineScreen;
import net.soltatra.chaosmod.matrix.MatrixBlock;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.matrix.MatrixPart;
import net.soltatra.chaosmod.matrix.MatrixScreen;
import net.soltatra.chaosmod.plasma.PlasmaContent;
import net.soltatra.chaosmod.plasma.PlasmaPart;
import net.soltatra.chaosmod.plasma.client.PlasmaRenderer;
import net.soltatra.chaosmod.plasma.client.PlasmaScreen;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.reprocessor.client.ReprocessorRenderer;
import net.soltatra.chaosmod.reprocessor.client.ReprocessorScreen;
import net.soltatra.chaosmod.screen.BasicBatteryScreen;
import net.soltatra.chaosmod.screen.BasicCoalGeneratorScreen;
import net.soltatra.chaosmod.screen.BasicRefinerScreen;
import net.soltatra.chaosmod.screen.CenterAcceleratorRodScreen;
import net.soltatra.chaosmod.screen.ChaosCubeScreen;
import net.soltatra.chaosmod.screen.ChaoticRefinerScreen;
import net.soltatra.chaosmod.screen.DarklightBatteryScreen;
import net.soltatra.chaosmod.screen.DarklightGeneratorScreen;
import net.soltatra.chaosmod.screen.DarklightRefinerScreen;
import net.soltatra.chaosmod.screen.ExtractorScreen;
import net.soltatra.chaosmod.screen.GatewayScreen;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.soltatra.chaosmod.screen.NovaBatteryScreen;
import net.soltatra.chaosmod.screen.NovaReactorScreen;
import net.soltatra.chaosmod.screen.NovaRefinerScreen;
import net.soltatra.chaosmod.screen.OrbitalDeflectorScreen;
import net.soltatra.chaosmod.screen.RealityExtractorScreen;
import net.soltatra.chaosmod.screen.StellarBatteryScreen;
import net.soltatra.chaosmod.screen.StellarGeneratorScreen;
import net.soltatra.chaosmod.screen.StellarRefinerScreen;
import net.soltatra.chaosmod.screen.VoidBatteryScreen;
import net.soltatra.chaosmod.screen.VoidCoalGeneratorScreen;
import net.soltatra.chaosmod.screen.VoidRefinerScreen;
import net.soltatra.chaosmod.screen.VoidStationScreen;
import net.soltatra.chaosmod.screen.ZenithAcceleratorScreen;
import net.soltatra.chaosmod.screen.ZenithBatteryScreen;
import net.soltatra.chaosmod.screen.ZenithRefinerScreen;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.client.StellarScreen;
import net.soltatra.chaosmod.stellar.client.StellarSunRenderer;
import net.soltatra.chaosmod.storage.DimensionalChestScreen;
import net.soltatra.chaosmod.storage.StorageInterfaceScreen;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.viewer.client.ViewerRenderer;
import net.soltatra.chaosmod.viewer.client.ViewerScreen;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.soltatra.chaosmod.zenith.client.ZenithRenderer;
import net.soltatra.chaosmod.zenith.client.ZenithScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * Every registration here calls get() or block() on registered content, so it can only run
     * once the registries are filled, which is the case by the client setup event.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {

        // FMLClientSetupEvent handlers can run alongside other mods on worker threads, and
        // enqueueWork defers this lambda to the main thread. The registration calls inside
        // therefore run one after another and not concurrently with other mods' setup.
        event.enqueueWork(() -> {

            // Item model property carrying the tier of the industrial blocks
            for (RegistryObject<Block> item : List.of(
                    ModBlocks.INDUSTRIAL_REFINING_CORE,
                    ModBlocks.INDUSTRIAL_REFINING_CHAMBER,
                    ModBlocks.INDUSTRIAL_CRUSHING_CORE,
                    ModBlocks.INDUSTRIAL_CRUSHING_CHAMBER,
                    ModBlocks.INDUSTRIAL_WIREMILL_CORE,
                    ModBlocks.INDUSTRIAL_WIREMILL_CHAMBER,
                    ModBlocks.INDUSTRIAL_LATHE_CORE,
                    ModBlocks.INDUSTRIAL_LATHE_CHAMBER
            )) {
                // Each of the eight industrial core and chamber blocks gets a "refinery_tier"
                // property whose function runs per stack, so one block can show a different tier
                // per stack. Model overrides in the item JSON can switch models on the float this
                // lambda returns.
                ItemProperties.register(item.get().m_5456_(),
                        new ResourceLocation("chaosmod", "refinery_tier"),
                        (stack, world, entity, seed) -> {

                            // The property prefers a tier stored as a string in the block state
                            // data and only then an integer "RefineryTier" entry. Tier 2 is the
                            // default whenever neither yields a number.
                            CompoundTag tag = stack.m_41783_();
                            // A stack with no tag at all skips both lookups and reports tier 2.
                            if (tag == null) return 2;

                            try {
                                // Example: a tag holding BlockStateTag with tier "4" makes
                                // parseFloat return 4.0 and the property reads 4. A value such as
                                // "4.5" parses too, because the value is read as a float, not an
                                // integer.
                                CompoundTag blockStateTag = tag.m_128469_("BlockStateTag");

                                return Float.parseFloat(blockStateTag.m_128461_("tier"));
                            } catch (NumberFormatException e) {
                                // Reached only when parseFloat throws NumberFormatException. For
                                // example, a tier string of "high" beside RefineryTier 3 yields 3,
                                // and the same string with no RefineryTier key yields 2. Other
                                // exception types are not caught here.
                                return tag.m_128441_("RefineryTier") ? tag.m_128451_("RefineryTier") : 2;
                            }
                        }
                );
            }

            // Fluids are given a layer for both their source and their flowing form. A new fluid
            // needs both of its lines, or one form would render on the default layer.
            ItemBlockRenderTypes.setRenderLayer(StellarContent.STELLAR_LIQUID.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(StellarContent.FLOWING_LIQUID.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(StellarContent.DARKLIGHT_LIQUID.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(StellarContent.FLOWING_DARKLIGHT_LIQUID.get(), RenderType.m_110466_());
            // The glass blocks of the inversion and plasma structures share the m_110466_ layer
            // with the fluids above.
            ItemBlockRenderTypes.setRenderLayer(InversionContent.block(InversionPart.GLASS), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(PlasmaContent.block(PlasmaPart.GLASS), RenderType.m_110466_());
            // The inversion conduit, emitter and emitter support use a different layer, m_110463_,
            // from the glass and fluids.
            ItemBlockRenderTypes.setRenderLayer(InversionContent.block(InversionPart.CONDUIT), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(InversionContent.block(InversionPart.EMITTER), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(InversionContent.block(InversionPart.EMITTER_SUPPORT), RenderType.m_110463_());
            // Each m_96206_ call pairs a menu type with a factory that takes (menu, inventory,
            // title) and returns the screen. A menu type left unpaired here has no screen class to
            // open on the client.
            MenuScreens.m_96206_(HorizonContent.MENU.get(), (menu, inventory, title) -> new HorizonScreen(menu, inventory, title));
            MenuScreens.m_96206_(InversionContent.MENU.get(), (menu, inventory, title) -> new InversionScreen(menu, inventory, title));
            MenuScreens.m_96206_(CompressionContent.MENU.get(), (menu, inventory, title) -> new CompressionScreen(menu, inventory, title));
            // CompressionContent supplies two menu types, the machine menu and an interface menu,
            // and each gets its own screen class.
            MenuScreens.m_96206_(CompressionContent.INTERFACE_MENU.get(), (menu, inventory, title) -> new GravitationalStorageInterfaceScreen(menu, inventory, title));
            MenuScreens.m_96206_(ReprocessorContent.MENU.get(), (menu, inventory, title) -> new ReprocessorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ViewerContent.MENU.get(), (menu, inventory, title) -> new ViewerScreen(menu, inventory, title));
            MenuScreens.m_96206_(ZenithContent.MENU.get(), (menu, inventory, title) -> new ZenithScreen(menu, inventory, title));
            MenuScreens.m_96206_(DevourerContent.MENU.get(), (menu, inventory, title) -> new DevourerScreen(menu, inventory, title));
            // The compression glass, the reactor expansion glass and the nova waste fluid in both
            // forms use the same m_110466_ layer as the other glass and fluids.
            ItemBlockRenderTypes.setRenderLayer(CompressionContent.block(CompressionPart.GLASS), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ReactorExpansionContent.GLASS.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ReprocessorContent.NOVA_WASTE.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ReprocessorContent.FLOWING_WASTE.get(), RenderType.m_110466_());
            MenuScreens.m_96206_(PlasmaContent.MENU.get(), (menu, inventory, title) -> new PlasmaScreen(menu, inventory, title));

            // Only matrix parts in MatrixPart.REGISTERED whose tiered() returns true get
            // "matrix_tier". The value comes from MatrixBlock.stackTier for the stack, unlike the
            // inline tag parsing used for the refinery blocks.
            for (MatrixPart matrixPart : MatrixPart.REGISTERED) {
                if (matrixPart.tiered()) {
                    ItemProperties.register(MatrixContent.block(matrixPart).m_5456_(),
                            new ResourceLocation("chaosmod", "matrix_tier"),
                            (stack, world, entity, seed) -> MatrixBlock.stackTier(stack));
                }
            }
            // Extractor parts follow the same pattern under the separate key "extractor_tier",
            // computed by ExtractorBlock.stackTier.
            for (ExtractorPart extractorPart : ExtractorPart.REGISTERED) {
                if (extractorPart.tiered()) {
                    ItemProperties.register(ExtractorContent.block(extractorPart).m_5456_(),
                            new ResourceLocation("chaosmod", "extractor_tier"),
                            (stack, world, entity, seed) -> ExtractorBlock.stackTier(stack));
                }
            }
            MenuScreens.m_96206_(MatrixContent.MENU.get(), (menu, inventory, title) -> new MatrixScreen(menu, inventory, title));
            MenuScreens.m_96206_(ExtractorContent.MENU.get(), (menu, inventory, title) -> new IndustrialExtractorScreen(menu, inventory, title));
            MenuScreens.m_96206_(StellarContent.MENU.get(), (menu, inventory, title) -> new StellarScreen(menu, inventory, title));
            // From here on most screens are passed as constructor references such as
            // RefineryScreen::new. These behave the same as the explicit lambdas above, since both
            // map (menu, inventory, title) to a new screen.
            MenuScreens.m_96206_(ModMenuTypes.INDUSTRIAL_REFINERY.get(), RefineryScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.PROCESSING_MACHINE_MENU.get(), ProcessingMachineScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ITEM_ROUTER.get(), RoutingScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.DIMENSIONAL_AUGMENTOR.get(), AugmentorScreen::new);
            // Every refiner tier has its own menu type and screen class. Adding a tier means
            // adding a pairing here alongside its menu type in ModMenuTypes.
            MenuScreens.m_96206_(ModMenuTypes.BASIC_REFINER_MENU.get(), BasicRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.VOID_REFINER_MENU.get(), VoidRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.DARKLIGHT_REFINER_MENU.get(), DarklightRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.NOVA_REFINER_MENU.get(), NovaRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ZENITH_REFINER_MENU.get(), ZenithRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.CHAOTIC_REFINER_MENU.get(), ChaoticRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.STELLAR_REFINER_MENU.get(), StellarRefinerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.VOID_STATION_MENU.get(), VoidStationScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.STELLAR_GENERATOR_MENU.get(), StellarGeneratorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.DARKLIGHT_GENERATOR_MENU.get(), DarklightGeneratorScreen::new);
            // The forge registers its screen factory and its block entity renderer inside this
            // queued work. The other machines bind their block entity renderers in
            // registerRenderers below.
            MenuScreens.m_96206_(ForgeContent.MENU.get(), (menu, inventory, title) -> new ForgeScreen(menu, inventory, title));
            // The renderer goes through BlockEntityRenderers.m_173590_ with ForgeRenderer::new as
            // the provider.
            BlockEntityRenderers.m_173590_(ForgeContent.MACHINE_ENTITY.get(),
                    ForgeRenderer::new);
            // Unlike the matrix and extractor loops, this walks every ForgePart constant via
            // values(), and a part gets the m_110466_ layer only if glass() is true.
            for (ForgePart forgePart : ForgePart.values()) {
                if (forgePart.glass()) {
                    ItemBlockRenderTypes.setRenderLayer(ForgeContent.block(forgePart), RenderType.m_110466_());
                }
            }
            // Battery screens for all six tiers, from basic to zenith. The lambda and method
            // reference forms are mixed but interchangeable.
            MenuScreens.m_96206_(ModMenuTypes.BASIC_BATTERY_MENU.get(), (menu, inventory, title) -> new BasicBatteryScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenuTypes.VOID_BATTERY_MENU.get(), (menu, inventory, title) -> new VoidBatteryScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenuTypes.STELLAR_BATTERY_MENU.get(), (menu, inventory, title) -> new StellarBatteryScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenuTypes.DARKLIGHT_BATTERY_MENU.get(), DarklightBatteryScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.NOVA_BATTERY_MENU.get(), NovaBatteryScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ZENITH_BATTERY_MENU.get(), ZenithBatteryScreen::new);
            // Generator, reactor, accelerator, extractor, gateway, chaos cube and deflector
            // screens are paired one per menu type.
            MenuScreens.m_96206_(ModMenuTypes.VOID_COAL_GENERATOR_MENU.get(), (menu, inventory, title) -> new VoidCoalGeneratorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenuTypes.NOVA_REACTOR_MENU.get(), NovaReactorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.BASIC_COAL_GENERATOR_MENU.get(),
                    (menu, inventory, title) -> new BasicCoalGeneratorScreen(menu, inventory, title));
            MenuScreens.m_96206_(ModMenuTypes.ZENITH_ACCELERATOR_MENU.get(), ZenithAcceleratorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.CENTER_ACCELERATOR_ROD_MENU.get(), CenterAcceleratorRodScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.EXTRACTOR_MENU.get(), ExtractorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.GATEWAY_MENU.get(), GatewayScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.REALITY_EXTRACTOR_MENU.get(), RealityExtractorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.CHAOS_CUBE_MENU.get(), ChaosCubeScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ORBITAL_DEFLECTOR_MENU.get(), OrbitalDeflectorScreen::new);

            // The dimensional chest and its storage interface have separate menu types and
            // screens.
            MenuScreens.m_96206_(ModMenuTypes.DIMENSIONAL_CHEST_MENU.get(), DimensionalChestScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.STORAGE_INTERFACE_MENU.get(), StorageInterfaceScreen::new);
        });
    }

    // black hole entity renderer and block entity renderers
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each provider receives a renderer context when Forge builds the renderers. The black
        // hole entity uses the nested BlackHoleRenderer declared at the end of this class.
        event.registerEntityRenderer(ModEntities.BLACK_HOLE.get(), BlackHoleRenderer::new);
        // Block entity renderers for the machine and terminal entities of each content module.
        // Modules that expose TERMINAL_ENTITY rather than MACHINE_ENTITY register that type.
        event.registerBlockEntityRenderer(StellarContent.MACHINE_ENTITY.get(), StellarSunRenderer::new);
        event.registerBlockEntityRenderer(HorizonContent.MACHINE_ENTITY.get(), HorizonRenderer::new);
        event.registerBlockEntityRenderer(InversionContent.MACHINE_ENTITY.get(), InversionRenderer::new);
        event.registerBlockEntityRenderer(CompressionContent.MACHINE_ENTITY.get(), CompressionRenderer::new);
        event.registerBlockEntityRenderer(ReprocessorContent.MACHINE_ENTITY.get(), ReprocessorRenderer::new);
        event.registerBlockEntityRenderer(ViewerContent.MACHINE_ENTITY.get(), ViewerRenderer::new);
        event.registerBlockEntityRenderer(ZenithContent.TERMINAL_ENTITY.get(), ZenithRenderer::new);
        event.registerBlockEntityRenderer(DevourerContent.TERMINAL_ENTITY.get(), DevourerRenderer::new);
        event.registerBlockEntityRenderer(PlasmaContent.TERMINAL_ENTITY.get(), PlasmaRenderer::new);

        // The chaos cube block entity comes from the shared ModBlockEntities registry rather than
        // from a content module.
        event.registerBlockEntityRenderer(ModBlockEntities.CHAOS_CUBE_BE.get(), ChaosCubeRenderer::new);
    }

    // tiered renderers for the vanilla mobs and their tiered variants
    @SubscribeEvent
    public static void registerTierRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The four EntityType constants f_20501_, f_20524_, f_20558_ and f_20479_ are bound to the
        // same Zombie, Skeleton, Creeper and Spider renderers that the mod's tiered variants use
        // below. All mobs of one family therefore draw through one renderer class.
        event.registerEntityRenderer(EntityType.f_20501_, TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(EntityType.f_20524_, TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(EntityType.f_20558_, TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(EntityType.f_20479_, TieredVanillaRenderers.Spider::new);
        // Each family has nine variants (chaos, void, stellar, unstable, stable, duality,
        // darklight, nova, zenith), 36 lines in all. A new tier needs one line in each of the four
        // families to get a renderer.
        event.registerEntityRenderer(ModEntities.CHAOS_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.VOID_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.STELLAR_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.UNSTABLE_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.STABLE_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.DUALITY_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.DARKLIGHT_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.NOVA_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.ZENITH_ZOMBIE.get(), TieredVanillaRenderers.Zombie::new);
        event.registerEntityRenderer(ModEntities.CHAOS_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.VOID_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.STELLAR_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.UNSTABLE_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.STABLE_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.DUALITY_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.DARKLIGHT_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.NOVA_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.ZENITH_SKELETON.get(), TieredVanillaRenderers.Skeleton::new);
        event.registerEntityRenderer(ModEntities.CHAOS_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.VOID_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.STELLAR_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.UNSTABLE_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.STABLE_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.DUALITY_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.DARKLIGHT_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.NOVA_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.ZENITH_CREEPER.get(), TieredVanillaRenderers.Creeper::new);
        event.registerEntityRenderer(ModEntities.CHAOS_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.VOID_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.STELLAR_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.UNSTABLE_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.STABLE_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.DUALITY_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.DARKLIGHT_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.NOVA_SPIDER.get(), TieredVanillaRenderers.Spider::new);
        event.registerEntityRenderer(ModEntities.ZENITH_SPIDER.get(), TieredVanillaRenderers.Spider::new);
    }

    // registers the models for the mobs
    @SubscribeEvent
    public static void registerTierModels(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // All layer definitions for the tiered mob models are handed to TierMobModels.register
        // with this event.
        TierMobModels.register(event);
    }

    /**
     * Draws the black hole with the item renderer, using a new ItemStack of ModItems.BLACKHOLE in
     * the GUI display context, rather than an entity model.
     */
    public static class BlackHoleRenderer extends EntityRenderer<ChaosBlackHoleEntity> {
        public BlackHoleRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        /**
         * The pose is changed only between m_85836_ and m_85849_, so the scale and rotations
         * affect the item draw and do not carry over into super.m_7392_ or later entities.
         * Dropping the m_85849_ call would leave them applied to the pose stack.
         */
        @Override
        public void m_7392_(ChaosBlackHoleEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            poseStack.m_85836_();
            // Scaling by 4.0 on all three axes draws the item four times larger in each direction.
            poseStack.m_85841_(4.0F, 4.0F, 4.0F);

            // Adding partialTicks to the tick count f_19797_ makes the spin advance smoothly
            // between ticks. Example: f_19797_ = 20 and partialTicks = 0.5 give age 20.5.
            float age = (float) entity.f_19797_ + partialTicks;
            // With age 20.5 the first rotation receives 102.5 and the second 51.25, so the second
            // axis turns at half the rate of the first and the item tumbles instead of spinning
            // flat.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 5.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 5.0F * 0.5F));

            // A fresh stack is built on every render call. It carries no tag, so the item is
            // always drawn in its plain form.
            ItemStack itemStack = new ItemStack(ModItems.BLACKHOLE.get());
            // The item is drawn with the entity's packed light and OverlayTexture.f_118083_, plus
            // the entity's level and m_19879_ as the last two arguments, so each black hole passes
            // its own value from m_19879_.
            Minecraft.m_91087_().m_91291_().m_269128_(
                    itemStack, ItemDisplayContext.GUI, packedLight, OverlayTexture.f_118083_,
                    poseStack, buffer, entity.m_9236_(), entity.m_19879_()
            );

            poseStack.m_85849_();

            // The base renderer runs after the pose is restored, so whatever it draws uses the
            // entity's unscaled, unrotated pose.
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(ChaosBlackHoleEntity entity) {
            return null;
        }
    }

}
