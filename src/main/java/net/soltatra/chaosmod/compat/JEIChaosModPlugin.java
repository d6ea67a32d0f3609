/*
 * Connects the mod's machines, recipes and screens to JEI through the IModPlugin callbacks that
 * JEI invokes in turn. registerCategories creates one category object per machine process.
 * registerRecipes fills those categories, either from lists the category classes build themselves
 * or from the client-side RecipeManager. The catalyst, GUI-handler and transfer-handler callbacks
 * then refer back to the same recipe types. Once JEI's runtime exists, the plugin stores lambdas
 * in the two recipe browsers so they can open JEI's recipe view, and hides retired items from the
 * ingredient list; when the runtime goes away, both browsers are handed null instead. Info pages
 * are attached to multiblock parts, upgrades, dimensional chests and the storage interface.
 */
package net.soltatra.chaosmod.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.chaosforge.client.ForgeRecipeBrowser;
import net.soltatra.chaosmod.chaosforge.client.ForgeScreen;
import net.soltatra.chaosmod.client.StationRecipeBrowser;
import net.soltatra.chaosmod.compression.CompressionContent;
import net.soltatra.chaosmod.compression.CompressionPart;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.extractor.ExtractorPart;
import net.soltatra.chaosmod.horizon.HorizonContent;
import net.soltatra.chaosmod.horizon.HorizonPart;
import net.soltatra.chaosmod.inversion.InversionContent;
import net.soltatra.chaosmod.inversion.InversionPart;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.machine.ProcessingMachineScreen;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.matrix.MatrixPart;
import net.soltatra.chaosmod.recipe.BasicRefinerRecipe;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.soltatra.chaosmod.recipe.ChaoticRefinerRecipe;
import net.soltatra.chaosmod.recipe.CompressorRecipe;
import net.soltatra.chaosmod.recipe.CrusherRecipe;
import net.soltatra.chaosmod.recipe.DarklightRefinerRecipe;
import net.soltatra.chaosmod.recipe.LatheRecipe;
import net.soltatra.chaosmod.recipe.NovaRefinerRecipe;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import net.soltatra.chaosmod.recipe.VoidRefinerRecipe;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.recipe.WiremillRecipe;
import net.soltatra.chaosmod.recipe.ZenithRefinerRecipe;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorPart;
import net.soltatra.chaosmod.screen.BasicRefinerMenu;
import net.soltatra.chaosmod.screen.BasicRefinerScreen;
import net.soltatra.chaosmod.screen.ChaoticRefinerMenu;
import net.soltatra.chaosmod.screen.ChaoticRefinerScreen;
import net.soltatra.chaosmod.screen.DarklightRefinerMenu;
import net.soltatra.chaosmod.screen.DarklightRefinerScreen;
import net.soltatra.chaosmod.screen.NovaRefinerMenu;
import net.soltatra.chaosmod.screen.NovaRefinerScreen;
import net.soltatra.chaosmod.screen.StellarRefinerMenu;
import net.soltatra.chaosmod.screen.StellarRefinerScreen;
import net.soltatra.chaosmod.screen.VoidRefinerMenu;
import net.soltatra.chaosmod.screen.VoidRefinerScreen;
import net.soltatra.chaosmod.screen.ZenithRefinerMenu;
import net.soltatra.chaosmod.screen.ZenithRefinerScreen;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.soltatra.chaosmod.storage.DimensionalChestTier;
import net.soltatra.chaosmod.storage.NumberFormatter;
import net.soltatra.chaosmod.zenith.LegacyAccelerator;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

@JeiPlugin
public class JEIChaosModPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // JEI uses this id to tell plugins apart, so it must stay unique among installed plugins
        // and unchanged between runs.
        return new ResourceLocation("chaosmod", "jei_plugin");
    }

    // ---- item subtypes ----------------------------------------------------

    /** compressed-matter stacks with different NBT are listed as different items. */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Only the compressed-matter item is registered here; every other item keeps JEI's default
        // handling of NBT.
        registration.useNbtForSubtypes(CompressionContent.COMPRESSED_MATTER.get());
    }

    /**
     * Undoes onRuntimeAvailable: the lambdas stored there capture the runtime object, so they are
     * replaced once that runtime stops being usable.
     */
    @Override
    public void onRuntimeUnavailable() {
        StationRecipeBrowser.register(null);
        ForgeRecipeBrowser.register(null);
    }

    /**
     * JEI calls this only after every register* callback below has finished, so all categories and
     * recipe types referenced here already exist.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The station browser opens JEI on two tabs at once, the void station category and vanilla
        // crafting, matching the two transfer handlers registered for the station. The lambda
        // defers the lookup of the recipes GUI until a browser actually invokes it.
        StationRecipeBrowser.register(() -> runtime.getRecipesGui()
                .showTypes(List.of(VoidStationCategory.VOID_STATION_TYPE, RecipeTypes.CRAFTING)));
        ForgeRecipeBrowser.register(() -> runtime.getRecipesGui()
                .showTypes(List.of(ChaosForgeCategory.TYPE)));

        // hide the bows/shields of tiers 2 and 3, legacy compression ports and legacy
        // accelerators from the ingredient list
        var retired = new ArrayList<ItemStack>();
        // Tiers are looked up by their number t, so for each of tiers 2 and 3 two stacks are
        // added, a bow and a shield, four in total.
        for (var t : new int[]{2, 3}) {
            retired.add(new ItemStack(ModTierEquipment.BOWS.get(t).get()));
            retired.add(new ItemStack(ModTierEquipment.SHIELDS.get(t).get()));
        }
        // Only compression parts whose legacyPort() is true are hidden; the other parts stay
        // visible.
        for (var part : CompressionPart.values()) {
            if (part.legacyPort()) retired.add(new ItemStack(CompressionContent.block(part)));
        }
        // Each item reported by LegacyAccelerator.items() gets its own stack, so an empty result
        // simply adds nothing.
        for (Item accel : LegacyAccelerator.items()) {
            retired.add(new ItemStack(accel));
        }
        // Hiding works on the stacks gathered above in one call; the items stay registered in the
        // game and only disappear from JEI's ingredient list.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, retired);
    }

    /**
     * JEI calls this before registerRecipes, registerRecipeCatalysts, registerGuiHandlers and
     * registerRecipeTransferHandlers, so every recipe type those methods use needs a category
     * added here first. Each category receives JEI's GUI helper for drawing.
     */
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new CompressionProcessCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new ReprocessorProcessCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new InversionProcessCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new HorizonProcessCategory(
                registration.getJeiHelpers().getGuiHelper()));
        // Two instances of the same class are added, one built with the flag false and one with
        // true; registerRecipes fills two Stellar types, LIQUEFIER_TYPE and REACTOR_TYPE.
        registration.addRecipeCategories(
                new StellarProcessCategory(registration.getJeiHelpers().getGuiHelper(), false),
                new StellarProcessCategory(registration.getJeiHelpers().getGuiHelper(), true));
        // extractor: one category per definition
        for (var def : ExtractorCategory.DEFINITIONS) {
            // DEFINITIONS is walked again in registerRecipes and registerRecipeCatalysts, so each
            // definition gets a category, its recipes and its catalyst block; adding a definition
            // covers all three places.
            registration.addRecipeCategories(
                    new ExtractorCategory(registration.getJeiHelpers().getGuiHelper(), def));
        }
        registration.addRecipeCategories(new VoidRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new BasicRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new VoidStationCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new StellarRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new DarklightRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new NovaRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new ZenithRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new ChaoticRefinerCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new ChaosForgeCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new CrusherCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new WiremillCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new LatheCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new CompressorCategory(
                registration.getJeiHelpers().getGuiHelper()));
    }

    /**
     * Recipes come from two sources: the process categories and extractor definitions build their
     * own lists, while the other machines read theirs from the client level's RecipeManager. Info
     * pages for several items are registered in the same pass.
     */
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // process recipes supplied by the categories themselves
        registration.addRecipes(CompressionProcessCategory.TYPE,
                CompressionProcessCategory.recipes());
        registration.addRecipes(ReprocessorProcessCategory.TYPE,
                ReprocessorProcessCategory.recipes());
        registration.addRecipes(InversionProcessCategory.TYPE,
                InversionProcessCategory.recipes());
        registration.addRecipes(StellarProcessCategory.LIQUEFIER_TYPE,
                StellarProcessCategory.liquefierRecipes());
        registration.addRecipes(StellarProcessCategory.REACTOR_TYPE,
                StellarProcessCategory.reactorRecipes());
        // The liquid bucket has no recipe category of its own, so it gets a translated info page
        // instead.
        var bucket = new ItemStack(StellarContent.LIQUID_BUCKET.get());
        registration.addIngredientInfo(bucket, VanillaTypes.ITEM_STACK,
                Component.m_237115_("gui.chaosmod.stellar.jei_liquid_info"));
        // Every registered matrix block and every matrix part-upgrade item share the same info
        // text key.
        for (var part : MatrixPart.REGISTERED) {
            registration.addIngredientInfo(new ItemStack(MatrixContent.block(part)),
                    VanillaTypes.ITEM_STACK,
                    Component.m_237115_("gui.chaosmod.matrix.jei_info"));
        }
        for (var upg : MatrixContent.partUpgradeItems()) {
            registration.addIngredientInfo(new ItemStack(upg.get()),
                    VanillaTypes.ITEM_STACK,
                    Component.m_237115_("gui.chaosmod.matrix.jei_info"));
        }
        // The extractor blocks and all of their upgrades likewise share a single info text key.
        for (var part : ExtractorPart.REGISTERED) {
            registration.addIngredientInfo(new ItemStack(ExtractorContent.block(part)),
                    VanillaTypes.ITEM_STACK,
                    Component.m_237115_("gui.chaosmod.extractor.jei_info"));
        }
        for (var upg : ExtractorContent.allUpgrades()) {
            registration.addIngredientInfo(new ItemStack(upg.get()),
                    VanillaTypes.ITEM_STACK,
                    Component.m_237115_("gui.chaosmod.extractor.jei_info"));
        }
        // Each definition supplies both its own recipe type and its recipe list, so the recipes
        // land in the per-definition category added in registerCategories.
        for (var def : ExtractorCategory.DEFINITIONS) {
            registration.addRecipes(def.type(), def.recipes());
        }

        // The RecipeManager is reached through the client-side Minecraft instance and its current
        // level, so this method needs a loaded client level; if that level field were null, the
        // call chain would throw before any data-driven recipes are added.
        RecipeManager recipeManager = Minecraft.m_91087_().f_91073_.m_7465_();

        // The Horizon recipe type is cast to the raw RecipeType so its value fits the lookup's
        // parameter; the resulting collection goes straight to the Horizon category.
        registration.addRecipes(HorizonProcessCategory.TYPE,
                recipeManager.m_44013_((RecipeType) HorizonContent.PROCESS_TYPE.get()));
        registration.addRecipes(BasicRefinerCategory.BASIC_REFINER_TYPE, recipeManager.m_44013_(BasicRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(VoidRefinerCategory.VOID_REFINER_TYPE, recipeManager.m_44013_(VoidRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(StellarRefinerCategory.STELLAR_REFINER_TYPE, recipeManager.m_44013_(StellarRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(DarklightRefinerCategory.DARKLIGHT_REFINER_TYPE, recipeManager.m_44013_(DarklightRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(NovaRefinerCategory.NOVA_REFINER_TYPE, recipeManager.m_44013_(NovaRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(ZenithRefinerCategory.ZENITH_REFINER_TYPE, recipeManager.m_44013_(ZenithRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(ChaoticRefinerCategory.CHAOTIC_REFINER_TYPE, recipeManager.m_44013_(ChaoticRefinerRecipe.Type.INSTANCE));
        registration.addRecipes(VoidStationCategory.VOID_STATION_TYPE, recipeManager.m_44013_(VoidStationRecipe.Type.INSTANCE));
        // sorted by id so the forge category has a stable order
        var forgeRecipes = new ArrayList<ChaosAnvilRecipe>(
                recipeManager.m_44013_(ChaosAnvilRecipe.Type.INSTANCE));
        // The recipes are copied into a new ArrayList so the sort changes a list this method owns
        // rather than the collection handed back by recipeManager. Comparing the string form
        // character by character means a name ending in _10 sorts before one ending in _2.
        forgeRecipes.sort((a, b) -> a.m_6423_().toString().compareTo(b.m_6423_().toString()));
        registration.addRecipes(ChaosForgeCategory.TYPE, forgeRecipes);
        registration.addRecipes(CrusherCategory.TYPE, recipeManager.m_44013_(CrusherRecipe.Type.INSTANCE));
        registration.addRecipes(WiremillCategory.TYPE, recipeManager.m_44013_(WiremillRecipe.Type.INSTANCE));
        registration.addRecipes(LatheCategory.TYPE, recipeManager.m_44013_(LatheRecipe.Type.INSTANCE));
        registration.addRecipes(CompressorCategory.TYPE, recipeManager.m_44013_(CompressorRecipe.Type.INSTANCE));

        // dimensional chests: capacity and max types per tier (from DimensionalChestTier)
        registerStorageInfo(registration, ModBlocks.BASIC_CHEST.get(), DimensionalChestTier.BASIC);
        // Each tier's chest block is paired with its own DimensionalChestTier, so the numbers
        // shown on each page come from that tier alone.
        registerStorageInfo(registration, ModBlocks.VOID_CHEST.get(), DimensionalChestTier.VOID);
        registerStorageInfo(registration, ModBlocks.STELLAR_CHEST.get(), DimensionalChestTier.STELLAR);
        registerStorageInfo(registration, ModBlocks.DARKLIGHT_CHEST.get(), DimensionalChestTier.DARKLIGHT);
        registerStorageInfo(registration, ModBlocks.NOVA_CHEST.get(), DimensionalChestTier.NOVA);
        registerStorageInfo(registration, ModBlocks.ZENITH_CHEST.get(), DimensionalChestTier.ZENITH);
        registerStorageInfo(registration, ModBlocks.CHAOS_CHEST.get(), DimensionalChestTier.CHAOS);
        registration.addIngredientInfo(new ItemStack(ModBlocks.STORAGE_INTERFACE.get()), VanillaTypes.ITEM_STACK,
                Component.m_237115_("jei.chaosmod.storage_interface.info"));
    }

    /**
     * The translated text gets two arguments in order: the capacity, run through
     * NumberFormatter.formatExact, and the tier's max types as returned.
     */
    private static void registerStorageInfo(IRecipeRegistration registration, Block block, DimensionalChestTier tier) {
        registration.addIngredientInfo(new ItemStack(block), VanillaTypes.ITEM_STACK,
                Component.m_237110_("jei.chaosmod.dimensional_chest.info",
                        NumberFormatter.formatExact(tier.getCapacity()), tier.getMaxTypes()));
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The click area starts at x 81, y 31 relative to the GUI and is 28 wide and 30 high, so
        // it covers x 81 to 108 and y 31 to 60; all seven refiner screens share the same rectangle
        // but open their own category.
        registration.addRecipeClickArea(BasicRefinerScreen.class, 81, 31, 28, 30, BasicRefinerCategory.BASIC_REFINER_TYPE);
        registration.addRecipeClickArea(VoidRefinerScreen.class, 81, 31, 28, 30, VoidRefinerCategory.VOID_REFINER_TYPE);
        registration.addRecipeClickArea(StellarRefinerScreen.class, 81, 31, 28, 30, StellarRefinerCategory.STELLAR_REFINER_TYPE);
        registration.addRecipeClickArea(DarklightRefinerScreen.class, 81, 31, 28, 30, DarklightRefinerCategory.DARKLIGHT_REFINER_TYPE);
        registration.addRecipeClickArea(NovaRefinerScreen.class, 81, 31, 28, 30, NovaRefinerCategory.NOVA_REFINER_TYPE);
        registration.addRecipeClickArea(ZenithRefinerScreen.class, 81, 31, 28, 30, ZenithRefinerCategory.ZENITH_REFINER_TYPE);
        registration.addRecipeClickArea(ChaoticRefinerScreen.class, 81, 31, 28, 30, ChaoticRefinerCategory.CHAOTIC_REFINER_TYPE);
        // The forge screen's area is 88 by 18 starting at x 232, y 148, so it spans x 232 to 319
        // and y 148 to 165.
        registration.addRecipeClickArea(ForgeScreen.class, 232, 148, 88, 18, ChaosForgeCategory.TYPE);
        // clicking the machine's progress arrow opens the category matching the machine kind
        registration.addGuiContainerHandler(ProcessingMachineScreen.class, new IGuiContainerHandler<ProcessingMachineScreen>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(ProcessingMachineScreen containerScreen,
                                                                      double guiMouseX, double guiMouseY) {
                // A single handler serves every ProcessingMachineScreen and reads the machine kind
                // from the screen's block entity each time the areas are requested, so one screen
                // class can lead to four different categories. Plain and void variants share a
                // category. The switch expression has no default, so adding a new kind without a
                // case here stops compilation.
                mezz.jei.api.recipe.RecipeType<? extends Recipe<SimpleContainer>> category = switch (containerScreen.m_6262_().blockEntity.kind) {
                    case CRUSHER, VOID_CRUSHER -> CrusherCategory.TYPE;
                    case WIREMILL, VOID_WIREMILL -> WiremillCategory.TYPE;
                    case LATHE, VOID_LATHE -> LatheCategory.TYPE;
                    case BASIC_COMPRESSOR, VOID_COMPRESSOR -> CompressorCategory.TYPE;
                };
                // The returned area starts at x 81, y 30 and is 16 by 26, covering x 81 to 96 and
                // y 30 to 55 of the machine screen.
                return List.of(IGuiClickableArea.createBasic(81, 30, 16, 26, category));
            }
        });
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Catalysts are the items JEI shows beside a category; each multiblock uses its terminal
        // or controller block, and both Stellar types get their own controller.
        registration.addRecipeCatalyst(new ItemStack(ForgeContent.block(ForgePart.TERMINAL)), ChaosForgeCategory.TYPE);

        registration.addRecipeCatalyst(new ItemStack(CompressionContent.block(CompressionPart.TERMINAL)),
                CompressionProcessCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ReprocessorContent.block(ReprocessorPart.TERMINAL)),
                ReprocessorProcessCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(InversionContent.block(InversionPart.TERMINAL)),
                InversionProcessCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(HorizonContent.block(HorizonPart.TERMINAL)),
                HorizonProcessCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(StellarContent.block(StellarPart.LIQUEFIER_CONTROLLER)),
                StellarProcessCategory.LIQUEFIER_TYPE);
        registration.addRecipeCatalyst(new ItemStack(StellarContent.block(StellarPart.REACTOR_CONTROLLER)),
                StellarProcessCategory.REACTOR_TYPE);

        // The industrial refinery terminal is listed for five refiner categories: Stellar,
        // Darklight, Nova, Zenith and Chaotic.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.INDUSTRIAL_REFINERY_TERMINAL.get()), StellarRefinerCategory.STELLAR_REFINER_TYPE, DarklightRefinerCategory.DARKLIGHT_REFINER_TYPE, NovaRefinerCategory.NOVA_REFINER_TYPE, ZenithRefinerCategory.ZENITH_REFINER_TYPE, ChaoticRefinerCategory.CHAOTIC_REFINER_TYPE);
        // For the crusher, wiremill, lathe and compressor, the plain block, its void variant and
        // its industrial terminal each act as catalysts of the same category.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.CRUSHER.get()), CrusherCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.VOID_CRUSHER.get()), CrusherCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.INDUSTRIAL_CRUSHER_TERMINAL.get()), CrusherCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.WIREMILL.get()), WiremillCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.VOID_WIREMILL.get()), WiremillCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.INDUSTRIAL_WIREMILL_TERMINAL.get()), WiremillCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.LATHE.get()), LatheCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.VOID_LATHE.get()), LatheCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.INDUSTRIAL_LATHE_TERMINAL.get()), LatheCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.BASIC_COMPRESSOR.get()), CompressorCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.VOID_COMPRESSOR.get()), CompressorCategory.TYPE);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.INDUSTRIAL_COMPRESSOR_TERMINAL.get()), CompressorCategory.TYPE);

        // The void station block is registered against JEI's vanilla crafting type.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.VOID_STATION.get()), RecipeTypes.CRAFTING);

        // each extractor block is the catalyst of its own category
        for (var def : ExtractorCategory.DEFINITIONS) {
            // The block comes from a supplier, so it is resolved only here, after game
            // registration has finished.
            registration.addRecipeCatalyst(new ItemStack(def.block().get()), def.type());
        }
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Per JEI's slot-range handler, the recipe input is the single menu slot at index 36, and
        // the 36 slots from 0 to 35 are searched for ingredients. The menu type argument is null,
        // and every refiner menu uses the same layout.
        registration.addRecipeTransferHandler(BasicRefinerMenu.class, null, BasicRefinerCategory.BASIC_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(VoidRefinerMenu.class, null, VoidRefinerCategory.VOID_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(StellarRefinerMenu.class, null, StellarRefinerCategory.STELLAR_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(DarklightRefinerMenu.class, null, DarklightRefinerCategory.DARKLIGHT_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(NovaRefinerMenu.class, null, NovaRefinerCategory.NOVA_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(ZenithRefinerMenu.class, null, ZenithRefinerCategory.ZENITH_REFINER_TYPE, 36, 1, 0, 36);
        registration.addRecipeTransferHandler(ChaoticRefinerMenu.class, null, ChaoticRefinerCategory.CHAOTIC_REFINER_TYPE, 36, 1, 0, 36);
        // void station: ghost transfer for station recipes and vanilla crafting recipes
        registration.addRecipeTransferHandler(new StationGhostTransfer(VoidStationCategory.VOID_STATION_TYPE),
                VoidStationCategory.VOID_STATION_TYPE);
        // Separate StationGhostTransfer instances are built for the station type and for vanilla
        // crafting, each given the same type it is registered under.
        registration.addRecipeTransferHandler(new StationGhostTransfer(RecipeTypes.CRAFTING),
                RecipeTypes.CRAFTING);
        // A third crafting handler, built from StationRecipeTransferInfo with the flag true and
        // JEI's transfer helper, is passed without a separate recipe type argument.
        registration.addRecipeTransferHandler(new StationRecipeTransferInfo<>(RecipeTypes.CRAFTING, true, registration.getTransferHelper()));
        // crafting table and player inventory transfer that takes compressed matter into account
        IRecipeTransferHandlerHelper handlerHelper = registration.getTransferHelper();
        // The crafting-table handler is bound to CraftingMenu with the menu type
        // MenuType.f_39968_, and both compressed-aware handlers use the same transfer helper.
        registration.addRecipeTransferHandler(new CompressedCraftingTransferHandler(
                CraftingMenu.class, MenuType.f_39968_, handlerHelper), RecipeTypes.CRAFTING);
        // The player-inventory handler is given InventoryMenu and a null menu type, but otherwise
        // uses the same handler class and helper as the crafting table.
        registration.addRecipeTransferHandler(new CompressedCraftingTransferHandler(
                InventoryMenu.class, null, handlerHelper), RecipeTypes.CRAFTING);
    }

}
