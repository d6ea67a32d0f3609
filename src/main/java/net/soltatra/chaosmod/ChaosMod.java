/*
 * Forge builds this entry class once while loading mods, and its constructor wires the mod
 * together. It registers the server config specs, each under its own file name, and hands the mod
 * event bus to every content registry. It also attaches the setup and creative-tab listeners to
 * that bus and registers the instance on the game bus. Common setup sends the chunk-ticket and
 * network registration, the optional Polymorph hook and a flower-pot mapping to `enqueueWork`, so
 * they run after the registries are filled.
 */
package net.soltatra.chaosmod;

import com.mojang.logging.LogUtils;

import net.soltatra.chaosmod.augmentation.AugmentConfig;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.compat.StationPolymorph;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.devourer.DevourerConfig;
import net.soltatra.chaosmod.devourer.DevourerContent;
import net.soltatra.chaosmod.entity.GuardianAiConfig;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.WalkerAiConfig;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.industrial.RefineryConfig;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.item.ModCreativeModTabs;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.logistics.LogisticsConfig;
import net.soltatra.chaosmod.loot.ModLootModifiers;
import net.soltatra.chaosmod.machine.InfrastructureEntity;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.plasma.PlasmaContent;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.recipe.ModRecipes;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.soltatra.chaosmod.sound.MachineSounds;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.world.biome.ModBiomeSources;
import net.soltatra.chaosmod.world.chunkgen.ModChunkGenerators;
import net.soltatra.chaosmod.worldgen.feature.ModFeatures;
import net.soltatra.chaosmod.zenith.ZenithConfig;
import net.soltatra.chaosmod.zenith.ZenithContent;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The annotation reads `MOD_ID`, so the constant and the id Forge loads this class under are the
 * same value.
 */
@Mod(ChaosMod.MOD_ID)
public class ChaosMod
{
    /**
     * This is also the namespace that other classes can build registry names from; changing it
     * renames every entry under it.
     */
    public static final String MOD_ID = "chaosmod";

    /**
     * `LogUtils.getLogger()` names the logger after the calling class, and the whole mod shares it
     * through this static field.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The registrations run here, while the mod is being constructed, so their listeners are on
     * the mod bus before the registry and setup events they wait for are posted.
     */
    public ChaosMod()
    {
        // Each `SERVER` config is loaded per world under the given file name, so the names must
        // stay distinct across these calls.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, RefineryConfig.SPEC, "chaosmod-industrial-refinery.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, WalkerAiConfig.SPEC, "chaosmod-walker-ai.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GuardianAiConfig.SPEC, "chaosmod-guardian-ai.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, AugmentConfig.SPEC, "chaosmod-augmentations.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ZenithConfig.SPEC, "chaosmod-zenith-accelerator.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, DevourerConfig.SPEC, "chaosmod-reality-devourer.toml");
        // The mod-specific bus receives every registry below; only the `MinecraftForge.EVENT_BUS`
        // call targets the game bus instead.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        MachineSounds.SOUNDS.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, LogisticsConfig.SPEC, "chaosmod-logistics.toml");


        ModCreativeModTabs.register(modEventBus);

        ModItems.register(modEventBus);

        ModBlocks.register(modEventBus);
        StellarContent.register(modEventBus);
        HorizonContent.register(modEventBus);
        ForgeContent.register(modEventBus);
        InversionContent.register(modEventBus);
        CompressionContent.register(modEventBus);
        ReprocessorContent.register(modEventBus);
        ReactorExpansionContent.register(modEventBus);
        PlasmaContent.register(modEventBus);
        MatrixContent.register(modEventBus);
        ExtractorContent.register(modEventBus);
        ViewerContent.register(modEventBus);
        ZenithContent.register(modEventBus);
        DevourerContent.register(modEventBus);
        FluidCableContent.register(modEventBus);

        ModEntities.register(modEventBus);

        ModFeatures.register(modEventBus);
        // The listener is attached now but runs later, after registries are populated, which lets
        // it use entries such as `POTTED_STELLAR_FLOWER`.
        modEventBus.addListener(this::commonSetup);

        //Chunk and Biome Generation
        ModChunkGenerators.register(modEventBus);
        ModBiomeSources.register(modEventBus);

        ModBlockEntities.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        // This puts the instance on the game bus, where Forge picks up its `@SubscribeEvent`
        // instance methods. Without it `onServerStarting` is never called.
        MinecraftForge.EVENT_BUS.register(this);

        ModRecipes.register(modEventBus);

        ModLootModifiers.register(modEventBus);

        // The creative-tab event is posted on the mod bus, so it is attached here rather than
        // through the game-bus registration above.
        modEventBus.addListener(this::addCreative);
    }

    /**
     * Common setup handlers may run in parallel across mods, so only the log line runs directly.
     * The work that changes shared state is queued with `enqueueWork` to run on the main thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event)
    {
        LOGGER.info("Chaos Mod: Common setup completed");
        event.enqueueWork(() -> {
            InfrastructureEntity.registerTickets();
            ModMessages.register();
            // The Polymorph bridge is registered only when that mod is loaded, so
            // `StationPolymorph` is not touched in games without it.
            if (ModList.get().isLoaded("polymorph")) StationPolymorph.register();
            // Let the Stellar Flower be placed in vanilla flower pots.
            ((FlowerPotBlock) Blocks.f_50276_)
                    .addPlant(ModBlocks.STELLAR_FLOWER.getId(),
                            ModBlocks.POTTED_STELLAR_FLOWER);
        });
    }

    /**
     * Called while each creative tab's contents are built; it reacts to a single vanilla tab key,
     * and that branch adds no entries.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event)
    {
        if(event.getTabKey() == CreativeModeTabs.f_256968_)
        {
        }
    }

    /**
     * Reached through the game-bus registration in the constructor; it fires as the server starts
     * and performs no action.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {

    }


}
