/*
 * Registers every data provider for a data run. gatherData takes the generator, pack output,
 * existing-file helper and registry lookup from the event. It adds server providers gated by
 * includeServer() and client providers gated by includeClient(). Two private providers,
 * ContentRecipes and ContentBlockStates, pass a single recipe consumer or block-state provider to
 * each machine family's static helper, so all those helpers write through one provider each. The
 * block tag generator is created before the item tags because the item tag provider reads its tag
 * lookup.
 */
package net.soltatra.chaosmod.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.soltatra.chaosmod.ChaosMod;
import net.soltatra.chaosmod.chaosforge.ForgeAssets;
import net.soltatra.chaosmod.chaosforge.ForgeRecipes;
import net.soltatra.chaosmod.compression.CompressionAssets;
import net.soltatra.chaosmod.compression.CompressionItemTags;
import net.soltatra.chaosmod.datagen.loot.ModBlockLoot;
import net.soltatra.chaosmod.datagen.loot.TierCreatureLoot;
import net.soltatra.chaosmod.extractor.ExtractorRecipesData;
import net.soltatra.chaosmod.fluidtransport.FluidCableAssets;
import net.soltatra.chaosmod.horizon.HorizonAssets;
import net.soltatra.chaosmod.inversion.InversionAssets;
import net.soltatra.chaosmod.matrix.MatrixRecipes;
import net.soltatra.chaosmod.plasma.PlasmaAssets;
import net.soltatra.chaosmod.reactor.ReactorExpansionAssets;
import net.soltatra.chaosmod.reprocessor.ReprocessorAssets;
import net.soltatra.chaosmod.stellar.StellarRecipes;
import net.soltatra.chaosmod.viewer.ViewerAssets;
import net.soltatra.chaosmod.worldgen.ModBiomeModifiers;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.common.data.DatapackBuiltinEntriesProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The one GatherDataEvent subscriber: every provider and asset helper of the mod is added here.
 * Server data (recipes, tags, loot, advancements, biome modifiers) and client assets (block
 * states, block and item models) are written into the same output.
 */
@Mod.EventBusSubscriber(modid = ChaosMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class DataGenerators {

    /**
     * Each addProvider call only registers a provider, and the generator runs the providers
     * afterwards.
     */
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper helper = event.getExistingFileHelper();
        // A future of registry contents, shared by the tag, advancement and biome modifier
        // providers that take it.
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();

        // Server data.
        generator.addProvider(event.includeServer(), new ModRecipeProvider(output));
        generator.addProvider(event.includeServer(), new ContentRecipes(output));
        generator.addProvider(event.includeServer(), new ModAdvancementProvider(output, lookup, helper));
        // addProvider returns the provider it was given, so it can be kept here.
        // CompressionItemTags below receives blockTags.m_274426_(), so this provider has to exist
        // before that call.
        ModBlockTagGenerator blockTags = generator.addProvider(event.includeServer(),
                new ModBlockTagGenerator(output, lookup, helper));
        generator.addProvider(event.includeServer(),
                new CompressionItemTags(output, lookup, blockTags.m_274426_(), helper));
        generator.addProvider(event.includeServer(), new ModFluidTagProvider(output, lookup, helper));
        // An empty required-table set demands no tables beyond what the two sub-providers produce.
        // Each sub-provider's tables are checked against the parameter set paired with it.
        generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(TierCreatureLoot::new, LootContextParamSets.f_81415_),
                        new LootTableProvider.SubProviderEntry(ModBlockLoot::new, LootContextParamSets.f_81421_))));
        // Biome modifiers; the placed features they name (ModPlacedFeatures) are data of their own.
        generator.addProvider(event.includeServer(), new DatapackBuiltinEntriesProvider(output, lookup,
                new RegistrySetBuilder().add(ForgeRegistries.Keys.BIOME_MODIFIERS, ModBiomeModifiers::bootstrap),
                Set.of(ChaosMod.MOD_ID)));

        // Client assets.
        generator.addProvider(event.includeClient(), new ContentBlockStates(output, helper));
        // Client providers run only when the event includes client assets, so a server-only run
        // writes no block states or models.
        generator.addProvider(event.includeClient(), new ModItemModelProvider(output, helper));
    }

    /**
     * Recipes of the machine families that keep their own recipe helpers.
     */
    private static final class ContentRecipes extends RecipeProvider {
        ContentRecipes(PackOutput output) {
            super(output);
        }

        /**
         * Every helper writes into the same consumer, so recipe ids must stay unique across all of
         * them. The vanilla RecipeProvider stops the run on a duplicate id.
         */
        @Override
        protected void m_245200_(Consumer<FinishedRecipe> writer) {
            LegacyAcceleratorRecipes.generate(writer);
            ForgeRecipes.generate(writer);
            CompressionAssets.recipes(writer);
            HorizonAssets.recipes(writer);
            InversionAssets.recipes(writer);
            PlasmaAssets.recipes(writer);
            ReprocessorAssets.recipes(writer);
            ViewerAssets.recipes(writer);
            FluidCableAssets.recipes(writer);
            ReactorExpansionAssets.recipes(writer);
            ExtractorRecipesData.save(writer);
            MatrixRecipes.save(writer);
            StellarRecipes.generate(writer);
        }
    }

    /**
     * Block states and models of the machine families that keep their own asset helpers.
     */
    private static final class ContentBlockStates extends BlockStateProvider {
        ContentBlockStates(PackOutput output, ExistingFileHelper helper) {
            super(output, ChaosMod.MOD_ID, helper);
        }

        /**
         * Each helper gets this provider and registers its blocks' states and models through it.
         * FluidCableAssets is called through its blockStates entry rather than models.
         */
        @Override
        protected void registerStatesAndModels() {
            ForgeAssets.models(this);
            CompressionAssets.models(this);
            HorizonAssets.models(this);
            InversionAssets.models(this);
            PlasmaAssets.models(this);
            ReprocessorAssets.models(this);
            ViewerAssets.models(this);
            FluidCableAssets.blockStates(this);
            ReactorExpansionAssets.models(this);
        }
    }
}
