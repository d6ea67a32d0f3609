/*
 * Builds the mod's machine recipes as JSON objects and hands each one to the supplied
 * FinishedRecipe consumer. build is the only entry point. It calls one private helper per machine
 * kind: refiner, crusher, wiremill, lathe, compressor and chaos anvil. Each helper lays out that
 * machine's JSON fields and then calls emit, which looks up the chaosmod serializer by name and
 * wraps the JSON in an anonymous FinishedRecipe. No state is kept between calls, but every named
 * serializer must already be in Forge's recipe-serializer registry when build runs, because emit
 * throws otherwise.
 */
package net.soltatra.chaosmod.datagen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static members. build is package-visible and every helper is private, so recipes
 * reach the writer only through build.
 */
final class ModMachineRecipeData {

    /**
     * Pairs an item id with a stack size so lathe can take a variable-length list of counted
     * inputs, each becoming one entry in the lathe "ingredients" array.
     */
    private record CountedItem(String item, int count) {}

    /**
     * Emits every recipe through direct calls in source order, and each call's id argument becomes
     * the path of the chaosmod ResourceLocation given to that recipe.
     */
    static void build(Consumer<FinishedRecipe> writer) {
        // ── Refiner ────────────────────────────────────────────────────────
        for (String machine : List.of("basic_refiner", "void_refiner", "stellar_refiner",
                "darklight_refiner", "nova_refiner", "zenith_refiner", "chaotic_refiner")) {
            // The loop runs seven times, once per refiner tier, and emits seven ingot or gem
            // recipes per pass, 49 in all. The machine name doubles as the serializer name, so
            // with machine "void_refiner" this line yields recipe chaosmod:copper_void_refiner
            // under serializer chaosmod:void_refiner, turning copper dust into one copper ingot.
            refiner(writer, "copper_" + machine, machine,
                    "chaosmod:copper_dust", "minecraft:copper_ingot", 1);
            refiner(writer, "gold_" + machine, machine,
                    "chaosmod:gold_dust", "minecraft:gold_ingot", 1);
            refiner(writer, "iron_" + machine, machine,
                    "chaosmod:iron_dust", "minecraft:iron_ingot", 1);
            refiner(writer, "diamond_" + machine, machine,
                    "chaosmod:diamond_dust", "minecraft:diamond", 1);
            refiner(writer, "emerald_" + machine, machine,
                    "chaosmod:emerald_dust", "minecraft:emerald", 1);
            refiner(writer, "lapis_" + machine, machine,
                    "chaosmod:lapis_lazuli_dust", "minecraft:lapis_lazuli", 1);
            refiner(writer, "netherite_ingot_from_" + machine, machine,
                    "chaosmod:netherite_dust", "minecraft:netherite_ingot", 1);
        }

        // Dust → bar
        refiner(writer, "darklight_bar_from_dust_darklight_refiner", "darklight_refiner",
                "chaosmod:darklight_dust", "chaosmod:darklight_bar", 1);
        // Darklight dust refines only in the darklight refiner and above, nova dust only from the
        // nova refiner upward, and chaos dust only in the chaotic refiner. Each of these yields a
        // single bar.
        refiner(writer, "darklight_bar_from_dust_nova_refiner", "nova_refiner",
                "chaosmod:darklight_dust", "chaosmod:darklight_bar", 1);
        refiner(writer, "darklight_bar_from_dust_zenith_refiner", "zenith_refiner",
                "chaosmod:darklight_dust", "chaosmod:darklight_bar", 1);
        refiner(writer, "darklight_bar_from_dust_chaotic_refiner", "chaotic_refiner",
                "chaosmod:darklight_dust", "chaosmod:darklight_bar", 1);
        refiner(writer, "nova_bar_from_dust_nova_refiner", "nova_refiner",
                "chaosmod:nova_dust", "chaosmod:nova_bar", 1);
        refiner(writer, "nova_bar_from_dust_zenith_refiner", "zenith_refiner",
                "chaosmod:nova_dust", "chaosmod:nova_bar", 1);
        refiner(writer, "nova_bar_from_dust_chaotic_refiner", "chaotic_refiner",
                "chaosmod:nova_dust", "chaosmod:nova_bar", 1);
        refiner(writer, "chaos_bar_from_dust_chaotic_refiner", "chaotic_refiner",
                "chaosmod:chaos_dust", "chaosmod:chaos_bar", 1);

        // Bars → duality
        refiner(writer, "duality_bar_from_stable_bar_darklight_refiner", "darklight_refiner",
                "chaosmod:stable_bar", "chaosmod:duality_bar", 3);
        // Duality bar output doubles per tier, giving 3, 6, 12 and then 24, and the unstable-bar
        // variants below use the same counts as the stable ones.
        refiner(writer, "duality_bar_from_stable_bar_nova_refiner", "nova_refiner",
                "chaosmod:stable_bar", "chaosmod:duality_bar", 6);
        refiner(writer, "duality_bar_from_stable_bar_zenith_refiner", "zenith_refiner",
                "chaosmod:stable_bar", "chaosmod:duality_bar", 12);
        refiner(writer, "duality_bar_from_stable_bar_chaotic_refiner", "chaotic_refiner",
                "chaosmod:stable_bar", "chaosmod:duality_bar", 24);
        refiner(writer, "duality_bar_from_unstable_bar_darklight_refiner", "darklight_refiner",
                "chaosmod:unstable_bar", "chaosmod:duality_bar", 3);
        refiner(writer, "duality_bar_from_unstable_bar_nova_refiner", "nova_refiner",
                "chaosmod:unstable_bar", "chaosmod:duality_bar", 6);
        refiner(writer, "duality_bar_from_unstable_bar_zenith_refiner", "zenith_refiner",
                "chaosmod:unstable_bar", "chaosmod:duality_bar", 12);
        refiner(writer, "duality_bar_from_unstable_bar_chaotic_refiner", "chaotic_refiner",
                "chaosmod:unstable_bar", "chaosmod:duality_bar", 24);

        // Particle → bar
        refiner(writer, "stable_bar_from_particle_chaotic_refiner", "chaotic_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 50);
        // Output per particle scales with the refiner: void 1, stellar 3, darklight 5, nova 10,
        // zenith 25 and chaotic 50. The unstable particle recipes further down repeat this table.
        refiner(writer, "stable_bar_from_particle_darklight_refiner", "darklight_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 5);
        refiner(writer, "stable_bar_from_particle_nova_refiner", "nova_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 10);
        refiner(writer, "stable_bar_from_particle_stellar_refiner", "stellar_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 3);
        refiner(writer, "stable_bar_from_particle_void_refiner", "void_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 1);
        refiner(writer, "stable_bar_from_particle_zenith_refiner", "zenith_refiner",
                "chaosmod:stable_particle", "chaosmod:stable_bar", 25);

        // Stellar cores are listed only for the darklight (2), nova (5), zenith (15) and chaotic
        // (30) refiners.
        refiner(writer, "stellar_bar_from_core_chaotic_refiner", "chaotic_refiner",
                "chaosmod:stellar_core", "chaosmod:stellar_bar", 30);
        refiner(writer, "stellar_bar_from_core_darklight_refiner", "darklight_refiner",
                "chaosmod:stellar_core", "chaosmod:stellar_bar", 2);
        refiner(writer, "stellar_bar_from_core_nova_refiner", "nova_refiner",
                "chaosmod:stellar_core", "chaosmod:stellar_bar", 5);
        refiner(writer, "stellar_bar_from_core_zenith_refiner", "zenith_refiner",
                "chaosmod:stellar_core", "chaosmod:stellar_bar", 15);

        // Stellar essence extraction
        refiner(writer, "stellar_essence_from_basic_refiner", "basic_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 3);
        // Flower yields climb from 3 in the basic refiner to 64 in both the zenith and chaotic
        // refiners, and 64 is the largest output count in the file.
        refiner(writer, "stellar_essence_from_flower_chaotic_refiner", "chaotic_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 64);
        refiner(writer, "stellar_essence_from_flower_darklight_refiner", "darklight_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 25);
        refiner(writer, "stellar_essence_from_flower_nova_refiner", "nova_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 40);
        refiner(writer, "stellar_essence_from_flower_stellar_refiner", "stellar_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 15);
        refiner(writer, "stellar_essence_from_flower_void_refiner", "void_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 5);
        refiner(writer, "stellar_essence_from_flower_zenith_refiner", "zenith_refiner",
                "chaosmod:stellar_flower", "chaosmod:stellar_essence", 64);

        refiner(writer, "unstable_bar_from_particle_chaotic_refiner", "chaotic_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 50);
        refiner(writer, "unstable_bar_from_particle_darklight_refiner", "darklight_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 5);
        refiner(writer, "unstable_bar_from_particle_nova_refiner", "nova_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 10);
        refiner(writer, "unstable_bar_from_particle_stellar_refiner", "stellar_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 3);
        refiner(writer, "unstable_bar_from_particle_void_refiner", "void_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 1);
        refiner(writer, "unstable_bar_from_particle_zenith_refiner", "zenith_refiner",
                "chaosmod:unstable_particle", "chaosmod:unstable_bar", 25);

        // Void dust follows the particle scale, except that the zenith and chaotic refiners give
        // 20 and 40 instead of 25 and 50.
        refiner(writer, "void_bar_from_void_dust_chaotic_refiner", "chaotic_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 40);
        refiner(writer, "void_bar_from_void_dust_darklight_refiner", "darklight_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 5);
        refiner(writer, "void_bar_from_void_dust_nova_refiner", "nova_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 10);
        refiner(writer, "void_bar_from_void_dust_stellar_refiner", "stellar_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 3);
        refiner(writer, "void_bar_from_void_dust_void_refiner", "void_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 1);
        refiner(writer, "void_bar_from_void_dust_zenith_refiner", "zenith_refiner",
                "chaosmod:void_dust", "chaosmod:void_bar", 20);

        // Void fragments give three times the void dust amount in the void, stellar, darklight and
        // nova refiners (3, 9, 15, 30), while the zenith and chaotic refiners both give 64.
        refiner(writer, "void_bar_from_void_fragment_chaotic_refiner", "chaotic_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 64);
        refiner(writer, "void_bar_from_void_fragment_darklight_refiner", "darklight_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 15);
        refiner(writer, "void_bar_from_void_fragment_nova_refiner", "nova_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 30);
        refiner(writer, "void_bar_from_void_fragment_stellar_refiner", "stellar_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 9);
        refiner(writer, "void_bar_from_void_fragment_void_refiner", "void_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 3);
        refiner(writer, "void_bar_from_void_fragment_zenith_refiner", "zenith_refiner",
                "chaosmod:void_fragment", "chaosmod:void_bar", 64);

        // Zenith refines only in the zenith refiner, for 1 bar, and in the chaotic refiner, for 2
        // bars.
        refiner(writer, "zenith_bar_from_zenith_chaotic_refiner", "chaotic_refiner",
                "chaosmod:zenith", "chaosmod:zenith_bar", 2);
        refiner(writer, "zenith_bar_from_zenith_zenith_refiner", "zenith_refiner",
                "chaosmod:zenith", "chaosmod:zenith_bar", 1);

        // ── Crusher ────────────────────────────────────────────────────────
        crusher(writer, "crusher_raw_iron", "minecraft:raw_iron", 1, "chaosmod:iron_dust", 3, true, 0, 10000, 500L);
        // Crusher arguments are input, input count, output, base count, tier-multiplier flag,
        // minimum tier, work time and energy per tick, and they are written as given into the
        // recipe JSON. The vanilla inputs here all share minimum tier 0, work time 10000 and 500
        // energy per tick.
        crusher(writer, "crusher_raw_copper", "minecraft:raw_copper", 1, "chaosmod:copper_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_raw_gold", "minecraft:raw_gold", 1, "chaosmod:gold_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_coal", "minecraft:coal", 1, "chaosmod:coal_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_charcoal", "minecraft:charcoal", 1, "chaosmod:coal_dust", 3, true, 0, 10000, 500L);
        // Energy costs follow the same per-tier table used by the wiremill, lathe and compressor.
        // Tiers 0 to 2 use 500, tier 3 uses 250000, and each later tier uses eight times more, so
        // tier 4 is 2000000, tier 5 is 16000000 and tier 6 is 128000000.
        crusher(writer, "crusher_darklight_fragment", "chaosmod:darklight_fragment", 1, "chaosmod:darklight_dust", 3, true, 3, 10000, 250000L);
        crusher(writer, "crusher_nova_fragment", "chaosmod:nova_fragment", 1, "chaosmod:nova_dust", 3, true, 4, 10000, 2000000L);
        // The chaos fragment is the only crusher recipe with the multiplier flag off, and it has a
        // base count of 2 instead of 3.
        crusher(writer, "crusher_chaos_fragment", "chaosmod:chaos_fragment", 1, "chaosmod:chaos_dust", 2, false, 6, 10000, 128000000L);
        crusher(writer, "crusher_sand", "minecraft:sand", 1, "chaosmod:silicon_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_lapis_ore", "minecraft:lapis_ore", 1, "chaosmod:lapis_lazuli_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_deepslate_lapis_ore", "minecraft:deepslate_lapis_ore", 1, "chaosmod:lapis_lazuli_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_diamond_ore", "minecraft:diamond_ore", 1, "chaosmod:diamond_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_deepslate_diamond_ore", "minecraft:deepslate_diamond_ore", 1, "chaosmod:diamond_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_emerald_ore", "minecraft:emerald_ore", 1, "chaosmod:emerald_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_deepslate_emerald_ore", "minecraft:deepslate_emerald_ore", 1, "chaosmod:emerald_dust", 3, true, 0, 10000, 500L);
        crusher(writer, "crusher_ancient_debris", "minecraft:ancient_debris", 1, "chaosmod:netherite_dust", 3, true, 0, 10000, 500L);

        // ── Wiremill ───────────────────────────────────────────────────────
        wiremill(writer, "wiremill_gold_wire", "minecraft:gold_ingot", 4, null, 0, "chaosmod:gold_wire", 6, 0, 10000, 500L);
        // The gold wire call above passes a null secondary with count 0, so its JSON has no
        // secondary key. Each later wire consumes one bar plus four of the previous wire, forming
        // the chain gold, void, stellar, darklight, nova, zenith, chaos, with minTier rising from
        // 1 to 6 along it.
        wiremill(writer, "wiremill_void_wire", "chaosmod:void_bar", 1, "chaosmod:gold_wire", 4, "chaosmod:void_wire", 6, 1, 10000, 500L);
        wiremill(writer, "wiremill_stellar_wire", "chaosmod:stellar_bar", 1, "chaosmod:void_wire", 4, "chaosmod:stellar_wire", 6, 2, 10000, 500L);
        wiremill(writer, "wiremill_darklight_wire", "chaosmod:darklight_bar", 1, "chaosmod:stellar_wire", 4, "chaosmod:darklight_wire", 6, 3, 10000, 250000L);
        wiremill(writer, "wiremill_nova_wire", "chaosmod:nova_bar", 1, "chaosmod:darklight_wire", 4, "chaosmod:nova_wire", 6, 4, 10000, 2000000L);
        wiremill(writer, "wiremill_zenith_wire", "chaosmod:zenith_bar", 1, "chaosmod:nova_wire", 4, "chaosmod:zenith_wire", 6, 5, 10000, 16000000L);
        wiremill(writer, "wiremill_chaos_wire", "chaosmod:chaos_bar", 1, "chaosmod:zenith_wire", 4, "chaosmod:chaos_wire", 6, 6, 10000, 128000000L);

        // ── Lathe ──────────────────────────────────────────────────────────
        lathe(writer, "lathe_steel_rod", List.of(new CountedItem("chaosmod:steel_bar", 2)), "chaosmod:steel_rod", 2, 0, 10000, 500L);
        // Every rod takes two bars and returns two rods, with minTier running from 0 for steel up
        // to 6 for chaos.
        lathe(writer, "lathe_void_rod", List.of(new CountedItem("chaosmod:void_bar", 2)), "chaosmod:void_rod", 2, 1, 10000, 500L);
        lathe(writer, "lathe_stellar_rod", List.of(new CountedItem("chaosmod:stellar_bar", 2)), "chaosmod:stellar_rod", 2, 2, 10000, 500L);
        lathe(writer, "lathe_darklight_rod", List.of(new CountedItem("chaosmod:darklight_bar", 2)), "chaosmod:darklight_rod", 2, 3, 10000, 250000L);
        lathe(writer, "lathe_nova_rod", List.of(new CountedItem("chaosmod:nova_bar", 2)), "chaosmod:nova_rod", 2, 4, 10000, 2000000L);
        lathe(writer, "lathe_zenith_rod", List.of(new CountedItem("chaosmod:zenith_bar", 2)), "chaosmod:zenith_rod", 2, 5, 10000, 16000000L);
        lathe(writer, "lathe_chaos_rod", List.of(new CountedItem("chaosmod:chaos_bar", 2)), "chaosmod:chaos_rod", 2, 6, 10000, 128000000L);
        // Gears take plates and rods and, above steel, the previous gear, so the stellar gear
        // needs a steel gear and the nova gear needs a stellar gear. The list order becomes the
        // order of the ingredient array.
        lathe(writer, "lathe_steel_gear", List.of(new CountedItem("chaosmod:steel_plate", 4), new CountedItem("chaosmod:steel_rod", 1)), "chaosmod:steel_gear", 2, 0, 10000, 500L);
        lathe(writer, "lathe_stellar_gear", List.of(new CountedItem("chaosmod:stellar_plate", 4), new CountedItem("chaosmod:stellar_rod", 2), new CountedItem("chaosmod:steel_gear", 1)), "chaosmod:stellar_gear", 2, 2, 10000, 500L);
        lathe(writer, "lathe_nova_gear", List.of(new CountedItem("chaosmod:nova_plate", 4), new CountedItem("chaosmod:nova_rod", 2), new CountedItem("chaosmod:stellar_gear", 1)), "chaosmod:nova_gear", 2, 4, 10000, 2000000L);

        // ── Compressor ─────────────────────────────────────────────────────
        compressor(writer, "compressor_iron_plate", "minecraft:iron_ingot", 1, "chaosmod:iron_plate", 2, 0, 10000, 500L);
        // Each plate recipe presses one bar or ingot into two plates. Iron and steel plates share
        // minTier 0, and the void through chaos plates use 1 to 6.
        compressor(writer, "compressor_steel_plate", "chaosmod:steel_bar", 1, "chaosmod:steel_plate", 2, 0, 10000, 500L);
        compressor(writer, "compressor_void_plate", "chaosmod:void_bar", 1, "chaosmod:void_plate", 2, 1, 10000, 500L);
        compressor(writer, "compressor_stellar_plate", "chaosmod:stellar_bar", 1, "chaosmod:stellar_plate", 2, 2, 10000, 500L);
        compressor(writer, "compressor_darklight_plate", "chaosmod:darklight_bar", 1, "chaosmod:darklight_plate", 2, 3, 10000, 250000L);
        compressor(writer, "compressor_nova_plate", "chaosmod:nova_bar", 1, "chaosmod:nova_plate", 2, 4, 10000, 2000000L);
        compressor(writer, "compressor_zenith_plate", "chaosmod:zenith_bar", 1, "chaosmod:zenith_plate", 2, 5, 10000, 16000000L);
        compressor(writer, "compressor_chaos_plate", "chaosmod:chaos_bar", 1, "chaosmod:chaos_plate", 2, 6, 10000, 128000000L);

        // ── Chaos Anvil ────────────────────────────────────────────────────
        anvil(writer, "chaos_shield", 50, 25, 35, 5);
        // Arguments after the id are the counts of chaos bars, chaos orbs, chaotic cores and
        // NBT-tagged reality cores. The id also names the result item, so this call yields
        // chaosmod:chaos_bow, and it is the only call that gets the extra string ingredient.
        anvil(writer, "chaos_bow", 25, 15, 30, 3);
        anvil(writer, "chaos_hoe", 60, 30, 35, 5);
        anvil(writer, "chaos_shovel", 50, 25, 30, 5);
        anvil(writer, "chaos_axe", 70, 30, 35, 7);
        anvil(writer, "chaos_boots", 50, 30, 35, 5);
        // The chestplate has the largest bar, orb and reality core counts, while the leggings need
        // the most chaotic cores, at 55.
        anvil(writer, "chaos_chestplate", 110, 70, 50, 11);
        anvil(writer, "chaos_helmet", 80, 50, 40, 8);
        anvil(writer, "chaos_leggings", 100, 65, 55, 10);
        anvil(writer, "chaos_pickaxe", 65, 35, 40, 6);
        anvil(writer, "chaos_sword", 50, 30, 45, 5);
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static JsonObject item(String id) {
        // Returns a new {"item": id} object on each call, so callers can add a "count" to it
        // without touching any other entry.
        JsonObject json = new JsonObject();
        json.addProperty("item", id);
        return json;
    }

    /**
     * Refiner JSON has an "ingredients" array holding one item entry with no count, and an
     * "output" object that carries the count. It writes no tier, work time or energy fields.
     */
    private static void refiner(Consumer<FinishedRecipe> writer, String id, String machine, String input, String output, int count) {
        JsonObject json = new JsonObject();
        JsonArray ingredients = new JsonArray();
        ingredients.add(item(input));
        json.add("ingredients", ingredients);
        JsonObject result = item(output);
        result.addProperty("count", count);
        json.add("output", result);
        // emit receives the machine name unchanged, so each refiner tier needs its own serializer
        // registered under that exact name.
        emit(writer, id, machine, json);
    }

    /**
     * Crusher JSON uses a single "ingredient" object rather than an array. It stores the
     * multiplier flag, minTier, workTime and energyPerTick as plain top-level properties beside
     * the ingredient and output.
     */
    private static void crusher(Consumer<FinishedRecipe> writer, String id, String input, int inputCount, String output, int baseCount, boolean applyTierMultiplier, int minTier, int workTime, long energyPerTick) {
        JsonObject json = new JsonObject();
        JsonObject ing = item(input);
        ing.addProperty("count", inputCount);
        json.add("ingredient", ing);
        JsonObject out = item(output);
        out.addProperty("count", baseCount);
        json.add("output", out);
        json.addProperty("applyTierMultiplier", applyTierMultiplier);
        json.addProperty("minTier", minTier);
        json.addProperty("workTime", workTime);
        json.addProperty("energyPerTick", energyPerTick);
        emit(writer, id, "crushing", json);
    }

    private static void wiremill(Consumer<FinishedRecipe> writer, String id, String primary, int primaryCount, String secondary, int secondaryCount, String output, int outputCount, int minTier, int workTime, long energyPerTick) {
        JsonObject json = new JsonObject();
        JsonObject prim = item(primary);
        prim.addProperty("count", primaryCount);
        json.add("primary", prim);
        // The secondary input is written only when the id is non-null and the count is positive. A
        // null id or a count of zero or less leaves the "secondary" key out entirely rather than
        // writing an empty entry.
        if (secondary != null && secondaryCount > 0) {
            JsonObject sec = item(secondary);
            sec.addProperty("count", secondaryCount);
            json.add("secondary", sec);
        }
        JsonObject out = item(output);
        out.addProperty("count", outputCount);
        json.add("output", out);
        json.addProperty("minTier", minTier);
        json.addProperty("workTime", workTime);
        json.addProperty("energyPerTick", energyPerTick);
        emit(writer, id, "wiremill", json);
    }

    /**
     * Each CountedItem becomes one counted entry in "ingredients", in list order. An empty list
     * would produce an empty array, since no size check is made here.
     */
    private static void lathe(Consumer<FinishedRecipe> writer, String id, List<CountedItem> inputs, String output, int outputCount, int minTier, int workTime, long energyPerTick) {
        JsonObject json = new JsonObject();
        JsonArray ingredients = new JsonArray();
        for (CountedItem ci : inputs) {
            JsonObject entry = item(ci.item());
            entry.addProperty("count", ci.count());
            ingredients.add(entry);
        }
        json.add("ingredients", ingredients);
        JsonObject out = item(output);
        out.addProperty("count", outputCount);
        json.add("output", out);
        json.addProperty("minTier", minTier);
        json.addProperty("workTime", workTime);
        json.addProperty("energyPerTick", energyPerTick);
        emit(writer, id, "lathe", json);
    }

    /**
     * Uses the same layout as crusher without the multiplier flag, and emits under the
     * plate_pressing serializer instead of crushing.
     */
    private static void compressor(Consumer<FinishedRecipe> writer, String id, String input, int inputCount, String output, int outputCount, int minTier, int workTime, long energyPerTick) {
        JsonObject json = new JsonObject();
        JsonObject ing = item(input);
        ing.addProperty("count", inputCount);
        json.add("ingredient", ing);
        JsonObject out = item(output);
        out.addProperty("count", outputCount);
        json.add("output", out);
        json.addProperty("minTier", minTier);
        json.addProperty("workTime", workTime);
        json.addProperty("energyPerTick", energyPerTick);
        emit(writer, id, "plate_pressing", json);
    }

    /**
     * Every anvil recipe uses the same four ingredient items, each stored under its own key with a
     * separate count key. Keys "bars", "cores" and "stars" hold chaos_bar, chaos_orb and
     * chaotic_core in that order.
     */
    private static void anvil(Consumer<FinishedRecipe> writer, String id, int bars, int cores, int stars, int realityCores) {
        JsonObject json = new JsonObject();
        json.add("bars", item("chaosmod:chaos_bar"));
        json.addProperty("barCount", bars);
        json.add("cores", item("chaosmod:chaos_orb"));
        json.addProperty("coreCount", cores);
        json.add("stars", item("chaosmod:chaotic_core"));
        json.addProperty("starCount", stars);
        JsonObject core = item("chaosmod:reality_core");
        // The reality core slot is a Forge NBT ingredient, so its JSON carries "type": "forge:nbt"
        // plus the SNBT string below. This makes the listed tag values part of the ingredient, not
        // only the item id.
        core.addProperty("type", "forge:nbt");
        core.addProperty("nbt", "{RealityCoreTier:8,RealityCoreCount:3,RealityCoreCompleted:1b,CustomModelData:1008}");
        json.add("realityCores", core);
        json.addProperty("realityCoreCount", realityCores);
        // Only the bow adds nine string under "extra" and "extraCount", and every other anvil
        // recipe omits both keys.
        if (id.equals("chaos_bow")) {
            json.add("extra", item("minecraft:string"));
            json.addProperty("extraCount", 9);
        }
        // The result id is built by prefixing the recipe id, so renaming a recipe also changes
        // which item it produces.
        json.add("result", item("chaosmod:" + id));
        emit(writer, id, "chaos_anvil", json);
    }

    private static void emit(Consumer<FinishedRecipe> writer, String name, String serializer, JsonObject data) {
        // The recipe id and the serializer are both resolved under the chaosmod namespace.
        ResourceLocation id = new ResourceLocation("chaosmod", name);
        RecipeSerializer<?> type = ForgeRegistries.RECIPE_SERIALIZERS.getValue(
                new ResourceLocation("chaosmod", serializer));
        // If the registry lookup returns null, this throws a NullPointerException whose message is
        // the serializer name. Generation then stops at the first recipe whose serializer is not
        // registered.
        Objects.requireNonNull(type, serializer);
        writer.accept(new FinishedRecipe() {
            @Override public void m_7917_(JsonObject json) {
                // Copies every top-level key of data into the json object supplied when the recipe
                // is serialized.
                data.entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
            }
            @Override public ResourceLocation m_6445_() { return id; }
            @Override public RecipeSerializer<?> m_6637_() { return type; }
            // m_5860_ and m_6448_ both return null from this wrapper.
            @Override public JsonObject m_5860_() { return null; }
            @Override public ResourceLocation m_6448_() { return null; }
        });
    }
}
