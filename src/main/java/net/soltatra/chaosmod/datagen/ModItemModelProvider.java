/*
 * Generates the item model JSON files for the chaosmod namespace during data generation, through
 * Forge's ItemModelProvider. registerModels is the single entry point, and it calls small helpers
 * that each build one model from an item's registry id. Plain items get flat or handheld models,
 * fluid buckets get Forge's dynamic bucket loader, and block items inherit their block's model.
 * Tier shields and bows and the reality core get override chains that swap in other models based
 * on item predicates. The static trimMaterials table is read only by trimmedArmorItem, which
 * attaches trim overrides to an armor item.
 */
package net.soltatra.chaosmod.datagen;

import java.util.LinkedHashMap;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.item.ModGuardianCores;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.matrix.MatrixContent;
import net.soltatra.chaosmod.reprocessor.ReprocessorContent;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimMaterials;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.client.model.generators.loaders.DynamicFluidContainerModelBuilder;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item model provider whose generated files are written under the "chaosmod" namespace given to
 * the superclass constructor.
 */
public class ModItemModelProvider extends ItemModelProvider {
    /**
     * Maps each trim material key to the trim_type predicate threshold used in trimmedArmorItem.
     * LinkedHashMap keeps insertion order, so overrides are emitted in ascending threshold order
     * from 0.1 to 1.0.
     */
    private static LinkedHashMap<ResourceKey<TrimMaterial>, Float> trimMaterials = new LinkedHashMap<>();
    static {
        // Ten materials with evenly spaced thresholds, 0.1 apart. Each key must map to a distinct
        // value, or two trims would resolve to the same override.
        trimMaterials.put(TrimMaterials.f_265905_, 0.1F);
        trimMaterials.put(TrimMaterials.f_266000_, 0.2F);
        trimMaterials.put(TrimMaterials.f_265896_, 0.3F);
        trimMaterials.put(TrimMaterials.f_265870_, 0.4F);
        trimMaterials.put(TrimMaterials.f_265969_, 0.5F);
        trimMaterials.put(TrimMaterials.f_265937_, 0.6F);
        trimMaterials.put(TrimMaterials.f_266071_, 0.7F);
        trimMaterials.put(TrimMaterials.f_266027_, 0.8F);
        trimMaterials.put(TrimMaterials.f_265981_, 0.9F);
        trimMaterials.put(TrimMaterials.f_265872_, 1.0F);
    }

    /**
     * The "chaosmod" string becomes the namespace for modLoc and for the output folder.
     * existingFileHelper is what the withExistingParent calls below use to check that parent
     * models exist.
     */
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "chaosmod", existingFileHelper);
    }

    /**
     * Called by the data generator to register every item model. Model names come from each
     * RegistryObject's getId().m_135815_(), so an item that is not listed here gets no model file
     * from this provider.
     */
    @Override
    protected void registerModels() {

        // Compressed matter
        withExistingParent("compressed_matter", modLoc("block/compressed_matter"));

        // Fluid buckets
        DynamicFluidContainerModelBuilder wasteBucket = withExistingParent("nova_waste_bucket", new ResourceLocation("forge", "item/bucket")) // the parent model
                .customLoader(DynamicFluidContainerModelBuilder::begin) // our builder for the loader
                .fluid(ReprocessorContent.NOVA_WASTE.get()); // the fluid to show
        // end() closes the custom loader builder and returns to the item builder; the returned
        // value is not used. Each bucket is parented to Forge's item/bucket model, and the loader
        // draws the given fluid inside it. The fluid RegistryObject.get() calls require those
        // fluids to be registered by the time models are generated.
        wasteBucket.end();

        DynamicFluidContainerModelBuilder darklightLiquidBucket = withExistingParent("darklight_liquid_bucket", new ResourceLocation("forge", "item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(StellarContent.DARKLIGHT_LIQUID.get());
        darklightLiquidBucket.end();

        DynamicFluidContainerModelBuilder stellarLiquidBucket = withExistingParent("stellar_liquid_bucket", new ResourceLocation("forge", "item/bucket"))
                .customLoader(DynamicFluidContainerModelBuilder::begin)
                .fluid(StellarContent.STELLAR_LIQUID.get());
        stellarLiquidBucket.end();

        // Upgrade items
        for (var item : ModItems.REFINERY_UPGRADES) simpleItem(item);
        // Every upgrade collection is iterated and given the same flat model, so adding an item to
        // one of these collections is enough to get a model for it.
        for (var item : ModItems.CRUSHER_UPGRADES) simpleItem(item);
        for (var item : ModItems.WIREMILL_UPGRADES) simpleItem(item);
        for (var item : ModItems.LATHE_UPGRADES) simpleItem(item);
        for (var item : ModItems.COMPRESSOR_UPGRADES) simpleItem(item);
        for (var item : MatrixContent.UPGRADE_ITEMS.values()) simpleItem(item);
        for (var item : MatrixContent.partUpgradeItems()) simpleItem(item);
        for (var item : ExtractorContent.allUpgrades()) simpleItem(item);

        // Other Items
        simpleItem(ModItems.COORDINATE_TELEPORTATION_DEVICE);
        simpleItem(ModItems.EMPOWERED_FLUX_CRYSTAL);

        // Tier shields and bows
        for(int i = 0; i < 9; i++) {
            // TIERS is indexed with i from 0 to 8, so it must hold at least nine names, or an
            // ArrayIndexOutOfBoundsException is thrown.
            final String name = RealityMaterials.TIERS[i];
            // Picks the texture that recolors the tier shield and bow. When i is 5, 7 or 8 it uses
            // block/machines/<name>_metal; otherwise (0 to 4 and 6) it uses item/<name>_bar. For
            // example, i = 6 fails the i != 6 test and falls back to the bar texture.
            ResourceLocation textureLocation = modLoc(i >= 5 && i != 6 ? "block/machines/" + name + "_metal" : "item/" +
                    name + "_bar");

            // SHIELDS and BOWS are read with the same index as TIERS, so their order must line up
            // with TIERS, or a shield would get another tier's texture.
            RegistryObject<Item> shield = ModTierEquipment.SHIELDS.get(i);
            ItemModelBuilder shieldModel = withExistingParent(name + "_shield_blocking", modLoc("item/tier_shield_blocking"))
                    .texture("tier", textureLocation);
            // The main shield model is parented to item/tier_shield. Its single override switches
            // to the blocking model built just above once the vanilla "blocking" predicate reaches
            // 1.
            withExistingParent(shield.getId().m_135815_(), modLoc("item/tier_shield"))
                    .texture("tier", textureLocation)
                    .override()
                    .predicate(mcLoc("blocking"), 1)
                    .model(shieldModel)
                    .end();

            RegistryObject<Item> bow = ModTierEquipment.BOWS.get(i);
            // When active(i) is true, the bow uses the sprite parent and its own per-tier textures
            // in layer0. When it is false, it uses the shared tier_bow parents recolored through
            // the "tier" texture key.
            final boolean sprite = ModTierEquipment.active(i);
            // The flat bow model is the item's main model, and the loop below hangs the three
            // pulling overrides off it.
            ItemModelBuilder modelFlat = withExistingParent(bow.getId().m_135815_(), modLoc(sprite ? "item/tier_bow_sprite" :
                    "item/tier_bow"))
                    .texture(sprite ? "layer0" : "tier", sprite ? modLoc("item/" + name + "_bow") : textureLocation);
            // Builds one pulling model per stage, named <name>_bow_pulling_<j>. In sprite mode
            // every stage shares the tier_bow_sprite parent and differs only by texture; otherwise
            // each stage has its own tier_bow_pulling_<j> parent.
            for (int j = 0; j < 3; j++) {
                ItemModelBuilder pullModel = withExistingParent(name + "_bow_pulling_" + j, modLoc(sprite ?
                        "item/tier_bow_sprite" : "item/tier_bow_pulling_" + j))
                        .texture(sprite ? "layer0" : "tier", sprite ? modLoc("item/" + name + "_bow_pulling_" + j) :
                                textureLocation);
                // Each override needs pulling = 1 and a pull value of at least 0, 0.65 or 0.9.
                // Overrides are added in ascending order, and later matching overrides take
                // precedence in vanilla item model resolution. So with a pull of 0.7, stages 0 and
                // 1 both match and stage 1 is shown.
                modelFlat.override()
                        .predicate(mcLoc("pulling"), 1)
                        .predicate(mcLoc("pull"), j == 0 ? 0 : (j == 1 ? 0.65f : 0.9f))
                        .model(pullModel)
                        .end();
            }
        }

        // Void Processing
        simpleItem(ModItems.VOID_AUTOMATION_MODULE);
        simpleItem(ModItems.BLANK_VOID_PATTERN);
        simpleItem(ModItems.VOID_RECIPE_PATTERN);

        // Rift Textures
        simpleItem(ModItems.RIFT_RESIDUE);
        simpleItem(ModItems.RIFT_CORE);

        // Each guardian core gets its own model file named from its id, but all of them point at
        // the one dimensional_guardian_core texture.
        for(RegistryObject<Item> core : ModGuardianCores.CORES) withExistingParent(core.getId().m_135815_(), mcLoc("item/generated"))
                .texture("layer0", modLoc("item/dimensional_guardian_core"));

        simpleItem(ModItems.STABLE_ORB);
        simpleItem(ModItems.SHADOW_INFUSED_COAL);
        simpleItem(ModItems.UNSTABLE_BAR);
        simpleItem(ModItems.STABLE_BAR);
        simpleItem(ModItems.DUALITY_BAR);
        simpleItem(ModItems.UNSTABLE_PARTICLE);
        simpleItem(ModItems.STABLE_PARTICLE);
        simpleItem(ModItems.VOID_DUST);
        // Like the other simpleItem calls, this expects a texture at chaosmod:item/<id>.
        simpleItem(ModItems.STEEL_ROD);
        simpleItem(ModItems.COAL_DUST);
        simpleItem(ModItems.COPPER_DUST);
        simpleItem(ModItems.DIAMOND_DUST);
        simpleItem(ModItems.EMERALD_DUST);
        simpleItem(ModItems.GOLD_DUST);
        simpleItem(ModItems.IRON_DUST);
        simpleItem(ModItems.LAPIS_LAZULI_DUST);
        simpleItem(ModItems.NETHERITE_DUST);
        simpleItem(ModItems.DARKLIGHT_DUST);
        simpleItem(ModItems.NOVA_DUST);
        simpleItem(ModItems.CHAOS_DUST);
        simpleItem(ModItems.IRON_PLATE);
        simpleItem(ModItems.STEEL_PLATE);
        simpleItem(ModItems.STELLAR_PLATE);
        simpleItem(ModItems.DARKLIGHT_PLATE);
        simpleItem(ModItems.NOVA_PLATE);
        simpleItem(ModItems.ZENITH_PLATE);
        simpleItem(ModItems.CHAOS_PLATE);
        simpleItem(ModItems.VOID_PLATE);
        simpleItem(ModItems.STEEL_GEAR);
        simpleItem(ModItems.STELLAR_GEAR);
        simpleItem(ModItems.NOVA_GEAR);
        simpleItem(ModItems.VOID_BAR);
        simpleItem(ModItems.BASIC_ORB);
        simpleItem(ModItems.CHAOS_ORB);
        simpleItem(ModItems.STELLAR_ORB);
        simpleItem(ModItems.NOVA_ORB);
        simpleItem(ModItems.DARKLIGHT_ORB);
        simpleItem(ModItems.ZENITH_ORB);
        simpleItem(ModItems.VOID_ORB);
        simpleItem(ModItems.CHAOS_FRAGMENT);
        simpleItem(ModItems.CHAOTIC_CORE);
        simpleItem(ModItems.DARKLIGHT_CORE);
        simpleItem(ModItems.VOID_CORE);
        simpleItem(ModItems.VOID_WIRE);
        simpleItem(ModItems.NOVA_CORE);
        simpleItem(ModItems.ZENITH_BAR);
        simpleItem(ModItems.CHAOS_BAR);
        simpleItem(ModItems.STEEL_BAR);
        simpleItem(ModItems.STELLAR_ESSENCE);
        simpleItem(ModItems.DARKLIGHT_FRAGMENT);
        simpleItem(ModItems.VOID_FRAGMENT);
        simpleItem(ModItems.NOVA_FRAGMENT);
        simpleItem(ModItems.STELLAR_BAR);
        simpleItem(ModItems.DARKLIGHT_BAR);
        simpleItem(ModItems.NOVA_BAR);
        simpleItem(ModItems.VOID_ROD);
        simpleItem(ModItems.ZENITH_ROD);
        simpleItem(ModItems.DARKLIGHT_ROD);
        simpleItem(ModItems.STELLAR_ROD);
        simpleItem(ModItems.NOVA_ROD);
        simpleItem(ModItems.CHAOS_ROD);
        simpleItem(ModItems.ZENITH);
        simpleItem(ModItems.ZENITH_SHARD);
        simpleItem(ModItems.BASIC_CAPACITOR);
        simpleItem(ModItems.VOID_CAPACITOR);
        simpleItem(ModItems.VOID_CIRCUIT);
        simpleItem(ModItems.STELLAR_CIRCUIT);
        simpleItem(ModItems.STELLAR_CAPACITOR);
        simpleItem(ModItems.STELLAR_CORE);
        simpleItem(ModItems.BLACKHOLE);
        simpleItem(ModItems.ANTIMATTER);
        simpleItem(ModItems.CHAOTIC_CATALYST);
        simpleItem(ModItems.CONFIGURATOR);
        simpleItem(ModItems.NADIR);
        simpleItem(ModItems.REALITY_CONDENSATE);
        simpleItem(ModItems.DARKLIGHT_WIRE);
        simpleItem(ModItems.ZENITH_WIRE);
        simpleItem(ModItems.NOVA_WIRE);
        simpleItem(ModItems.CHAOS_WIRE);
        simpleItem(ModItems.STELLAR_WIRE);
        simpleItem(ModItems.DARKLIGHT_CIRCUIT);
        simpleItem(ModItems.ZENITH_CIRCUIT);
        simpleItem(ModItems.NOVA_CIRCUIT);
        simpleItem(ModItems.CHAOS_CIRCUIT);
        simpleItem(ModItems.DARKLIGHT_CAPACITOR);
        simpleItem(ModItems.ZENITH_CAPACITOR);
        simpleItem(ModItems.NOVA_CAPACITOR);
        simpleItem(ModItems.CHAOS_CAPACITOR);
        simpleItem(ModItems.EXOTIC_DUST);

        // Early Materials
        withExistingParent(ModItems.SILICA_RICH_SAND.getId().m_135815_(), mcLoc("block/sand"));
        simpleItem(ModItems.SILICON_BOULE);
        simpleItem(ModItems.SILICON_DUST);
        simpleItem(ModItems.SILICON_WAFER);
        simpleItem(ModItems.DOPED_WAFER);
        simpleItem(ModItems.GOLD_WIRE);
        simpleItem(ModItems.BASIC_CIRCUIT);

        // Machines
        withExistingParent(ModBlocks.ORBITAL_DEFLECTOR.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.ORBITAL_DEFLECTOR.getId().m_135815_()));

        // Machine block items, including the orbital deflector above, reuse their block model as
        // parent at block/machines/<id>. withExistingParent asks the ExistingFileHelper to confirm
        // the parent exists, so a missing block model stops data generation.
        withExistingParent(ModBlocks.VOID_COAL_GENERATOR.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.VOID_COAL_GENERATOR.getId().m_135815_()));
        withExistingParent(ModBlocks.BASIC_COAL_GENERATOR.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.BASIC_COAL_GENERATOR.getId().m_135815_()));
        withExistingParent(ModBlocks.BASIC_REFINER.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.BASIC_REFINER.getId().m_135815_()));
        withExistingParent(ModBlocks.CRUSHER.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.CRUSHER.getId().m_135815_()));
        withExistingParent(ModBlocks.VOID_CRUSHER.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.VOID_CRUSHER.getId().m_135815_()));
        withExistingParent(ModBlocks.WIREMILL.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.WIREMILL.getId().m_135815_()));
        withExistingParent(ModBlocks.LATHE.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.LATHE.getId().m_135815_()));
        withExistingParent(ModBlocks.BASIC_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.BASIC_BATTERY.getId().m_135815_()));
        withExistingParent(ModBlocks.VOID_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.VOID_BATTERY.getId().m_135815_()));
        withExistingParent(ModBlocks.STELLAR_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.STELLAR_BATTERY.getId().m_135815_()));
        withExistingParent(ModBlocks.DARKLIGHT_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.DARKLIGHT_BATTERY.getId().m_135815_()));
        withExistingParent(ModBlocks.NOVA_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.NOVA_BATTERY.getId().m_135815_()));
        withExistingParent(ModBlocks.ZENITH_BATTERY.getId().m_135815_(), modLoc("block/machines/" +
                ModBlocks.ZENITH_BATTERY.getId().m_135815_()));

        // Nova Reactor Structures
        withExistingParent(ModBlocks.NOVA_REACTOR_CONTROLLER.getId().m_135815_(),
                modLoc("block/" + ModBlocks.NOVA_REACTOR_CONTROLLER.getId().m_135815_()));
        // The nova reactor parts look up their parent directly under block/ rather than
        // block/machines/, so their block models must live there.
        withExistingParent(ModBlocks.NOVA_REACTOR_ENERGY_PORT.getId().m_135815_(),
                modLoc("block/" + ModBlocks.NOVA_REACTOR_ENERGY_PORT.getId().m_135815_()));
        withExistingParent(ModBlocks.NOVA_REACTOR_ITEM_PORT.getId().m_135815_(),
                modLoc("block/" + ModBlocks.NOVA_REACTOR_ITEM_PORT.getId().m_135815_()));

        // Zenith Accelerator Components
        withExistingParent(ModBlocks.ZENITH_ACCELERATOR.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.ZENITH_ACCELERATOR.getId().m_135815_()));
        // The accelerator parts follow the block/machines/<id> parent pattern, so each needs a
        // block model of the same id in that folder.
        withExistingParent(ModBlocks.ZENITH_ACCELERATOR_CURVE.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.ZENITH_ACCELERATOR_CURVE.getId().m_135815_()));
        withExistingParent(ModBlocks.ZENITH_ACCELERATOR_INPUT.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.ZENITH_ACCELERATOR_INPUT.getId().m_135815_()));
        withExistingParent(ModBlocks.CENTER_ACCELERATOR_ROD.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.CENTER_ACCELERATOR_ROD.getId().m_135815_()));

        // Gateway
        withExistingParent(ModBlocks.GATEWAY_TERMINAL.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.GATEWAY_TERMINAL.getId().m_135815_()));

        // Reality Extractor
        withExistingParent(ModBlocks.REALITY_EXTRACTOR.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.REALITY_EXTRACTOR.getId().m_135815_()));

        // Chaos Cube
        withExistingParent(ModBlocks.CHAOS_CUBE.getId().m_135815_(),
                modLoc("block/machines/" + ModBlocks.CHAOS_CUBE.getId().m_135815_()));

        // The handheld parent changes how the item is held in hand compared with item/generated;
        // the texture path is still item/<id>.
        handheldItem(ModItems.DUALITY_SWORD);
        handheldItem(ModItems.DUALITY_PICKAXE);
        handheldItem(ModItems.DUALITY_AXE);
        handheldItem(ModItems.DUALITY_HOE);
        handheldItem(ModItems.DUALITY_SHOVEL);
        handheldItem(ModItems.UNSTABLE_SWORD);
        handheldItem(ModItems.UNSTABLE_PICKAXE);
        handheldItem(ModItems.UNSTABLE_AXE);
        handheldItem(ModItems.UNSTABLE_HOE);
        handheldItem(ModItems.UNSTABLE_SHOVEL);
        handheldItem(ModItems.STABLE_SWORD);
        handheldItem(ModItems.STABLE_PICKAXE);
        handheldItem(ModItems.STABLE_AXE);
        handheldItem(ModItems.STABLE_HOE);
        handheldItem(ModItems.STABLE_SHOVEL);
        handheldItem(ModItems.DARKLIGHT_SWORD);
        handheldItem(ModItems.DARKLIGHT_PICKAXE);
        handheldItem(ModItems.DARKLIGHT_AXE);
        handheldItem(ModItems.DARKLIGHT_HOE);
        handheldItem(ModItems.DARKLIGHT_SHOVEL);
        handheldItem(ModItems.NOVA_SWORD);
        handheldItem(ModItems.NOVA_PICKAXE);
        handheldItem(ModItems.NOVA_AXE);
        handheldItem(ModItems.NOVA_HOE);
        handheldItem(ModItems.NOVA_SHOVEL);
        handheldItem(ModItems.ZENITH_SWORD);
        handheldItem(ModItems.ZENITH_PICKAXE);
        handheldItem(ModItems.ZENITH_AXE);
        handheldItem(ModItems.ZENITH_HOE);
        handheldItem(ModItems.ZENITH_SHOVEL);
        handheldItem(ModItems.CHAOS_SWORD);
        handheldItem(ModItems.CHAOS_AXE);
        handheldItem(ModItems.CHAOS_HOE);
        handheldItem(ModItems.CHAOS_SHOVEL);
        handheldItem(ModItems.CHAOS_PICKAXE);
        handheldItem(ModItems.STEEL_HAMMER);
        handheldItem(ModItems.FILE);

        // Armor pieces get plain flat models here through simpleItem.
        simpleItem(ModItems.DUALITY_HELMET);
        simpleItem(ModItems.DUALITY_CHESTPLATE);
        simpleItem(ModItems.DUALITY_LEGGINGS);
        simpleItem(ModItems.DUALITY_BOOTS);
        simpleItem(ModItems.DARKLIGHT_HELMET);
        simpleItem(ModItems.DARKLIGHT_CHESTPLATE);
        simpleItem(ModItems.DARKLIGHT_LEGGINGS);
        simpleItem(ModItems.DARKLIGHT_BOOTS);
        simpleItem(ModItems.NOVA_HELMET);
        simpleItem(ModItems.NOVA_CHESTPLATE);
        simpleItem(ModItems.NOVA_LEGGINGS);
        simpleItem(ModItems.NOVA_BOOTS);
        simpleItem(ModItems.ZENITH_HELMET);
        simpleItem(ModItems.ZENITH_CHESTPLATE);
        simpleItem(ModItems.ZENITH_LEGGINGS);
        simpleItem(ModItems.ZENITH_BOOTS);
        simpleItem(ModItems.CHAOS_HELMET);
        simpleItem(ModItems.CHAOS_CHESTPLATE);
        simpleItem(ModItems.CHAOS_LEGGINGS);
        simpleItem(ModItems.CHAOS_BOOTS);

        // Reality Core special handling
        realityCoreItem();

        // A flat item model whose texture is taken from the block texture folder rather than the
        // item folder.
        simpleBlockItemBlockTexture(ModBlocks.STELLAR_FLOWER);
    }

    /**
     * Builds trim variants for one armor item. If the object is not an ArmorItem, nothing is
     * generated. For each trim material, it makes a model layering the trim texture over the armor
     * texture, then adds an override on the item's model that selects that variant by the
     * trim_type threshold.
     */
    private void trimmedArmorItem(RegistryObject<Item> itemRegistryObject){
        String MOD_ID = "chaosmod";

        if(itemRegistryObject.get() instanceof ArmorItem armorItem){
            trimMaterials.entrySet().forEach(entry -> {
                ResourceKey<TrimMaterial> trimMaterial = entry.getKey();
                float trimValue = entry.getValue();

                // Maps the armor slot returned by m_40402_() to the word used in trim texture
                // paths; any other slot gives an empty string.
                final String ARMOR_TYPE = switch (armorItem.m_40402_()) {
                    case HEAD -> "helmet";
                    case CHEST -> "chestplate";
                    case LEGS -> "leggings";
                    case FEET -> "boots";
                    default -> "";
                };

                // armorItemPath is built from the item object's string form, and currentTrimName
                // extends it with the material's path and "_trim". It serves both as the variant's
                // model name and, through trimNameResLoc, as the override target, so the two stay
                // in step.
                String armorItemPath = "item/" + armorItem;
                String trimPath = "trims/items/" + ARMOR_TYPE + "_trim_" + trimMaterial.m_135782_().m_135815_();
                String currentTrimName = armorItemPath + "_" + trimMaterial.m_135782_().m_135815_() + "_trim";

                ResourceLocation armorItemResLoc = new ResourceLocation(MOD_ID, armorItemPath);
                ResourceLocation trimResLoc = new ResourceLocation(trimPath);
                ResourceLocation trimNameResLoc = new ResourceLocation(MOD_ID, currentTrimName);

                // Records the trim texture as generated so that later existence checks for it do
                // not fail when it is not found on disk.
                existingFileHelper.trackGenerated(trimResLoc, PackType.CLIENT_RESOURCES, ".png", "textures");

                // Uses an unchecked parent so that item/generated is referenced without an
                // existence check.
                getBuilder(currentTrimName)
                        .parent(new ModelFile.UncheckedModelFile("item/generated"))
                        .texture("layer0", armorItemResLoc)
                        .texture("layer1", trimResLoc);

                // Called once per trim entry for the same item name, each time adding one override
                // keyed on trim_type with that entry's threshold. Because the map is iterated in
                // ascending order, the override with the highest matching threshold comes last.
                withExistingParent(itemRegistryObject.getId().m_135815_(), mcLoc("item/generated"))
                        .override().model(new ModelFile.UncheckedModelFile(trimNameResLoc))
                        .predicate(mcLoc("trim_type"), trimValue).end()
                        .texture("layer0", new ResourceLocation(MOD_ID, "item/" + itemRegistryObject.getId().m_135815_()));
            });
        }
    }

    /**
     * Flat model with the item/generated parent and a single layer0 texture at chaosmod:item/<id>,
     * where <id> is the registry id's m_135815_() value. The builder is returned so callers can
     * add more to it.
     */
    private ItemModelBuilder simpleItem(RegistryObject<Item> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/generated")).texture("layer0",
                new ResourceLocation("chaosmod", "item/" + item.getId().m_135815_()));
    }

    /**
     * Same as simpleItem but with the item/handheld parent, for tools and weapons.
     */
    private ItemModelBuilder handheldItem(RegistryObject<Item> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/handheld")).texture("layer0",
                new ResourceLocation("chaosmod", "item/" + item.getId().m_135815_()));
    }

    /**
     * Same as simpleItem but for a block registry object, taking its layer0 texture from
     * chaosmod:block/<id>.
     */
    private ItemModelBuilder simpleBlockItemBlockTexture(RegistryObject<Block> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/generated")).texture("layer0",
                new ResourceLocation("chaosmod", "block/" + item.getId().m_135815_()));
    }

    /**
     * Builds nine variant models, reality_core_unstable through reality_core_chaos, and a main
     * reality core model that falls back to item/reality_core. Its custom_model_data overrides use
     * thresholds 1000 to 1008 in ascending order, and the last matching override takes precedence.
     * So a value of 1003 selects stellar, any value of 1008 or higher selects chaos, and values
     * below 1000 keep the base texture. The override targets are unchecked paths that must match
     * the getBuilder names exactly.
     */
    private void realityCoreItem(){
        // Used only as the main model's own layer0, shown when no override matches.
        ResourceLocation baseTexture = new ResourceLocation("chaosmod", "item/reality_core");

        // Create base models for all variants
        getBuilder("reality_core_unstable")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_unstable"));

        // Each variant is written under the mod's item model folder by getBuilder. Its name must
        // match the chaosmod:item/reality_core_<variant> path used in the overrides below, or that
        // override points at a model that does not exist.
        getBuilder("reality_core_stable")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_stable"));

        getBuilder("reality_core_void")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_void"));

        getBuilder("reality_core_stellar")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_stellar"));

        getBuilder("reality_core_duality")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_duality"));

        getBuilder("reality_core_darklight")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_darklight"));

        getBuilder("reality_core_nova")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_nova"));

        getBuilder("reality_core_zenith")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_zenith"));

        // The chaos variant pairs with the highest threshold, 1008, so it also covers every larger
        // custom_model_data value.
        getBuilder("reality_core_chaos")
                .parent(new ModelFile.UncheckedModelFile("item/generated"))
                .texture("layer0", new ResourceLocation("chaosmod", "item/reality_core_chaos"));

        // Main reality core model with predicates for different custom model data values
        withExistingParent(ModItems.REALITY_CORE.getId().m_135815_(),
                new ResourceLocation("item/generated"))
                .texture("layer0", baseTexture)
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1000.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_unstable")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1001.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_stable")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1002.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_void")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1003.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_stellar")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1004.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_duality")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1005.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_darklight")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1006.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_nova")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1007.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_zenith")))
                .end()
                .override()
                .predicate(new ResourceLocation("custom_model_data"), 1008.0f)
                .model(new ModelFile.UncheckedModelFile(new ResourceLocation("chaosmod", "item/reality_core_chaos")))
                .end();
    }
}
