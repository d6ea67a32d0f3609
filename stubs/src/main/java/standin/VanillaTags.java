// Stand-in host part: the few vanilla tag contents chaosmod's code reads, written from chaosmod's calls.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Vanilla's own data pack is not on the classpath, so the vanilla tags the mod tests against start from these
 * entries (data pack files on the classpath add to them).
 */
final class VanillaTags
{
    /**
     * Each tag holds only a few of vanilla's entries: vanilla's block tag minecraft:logs, for one,
     * also covers wood blocks, stripped logs and the crimson and warped stems, none of which
     * appear here, and tags such as minecraft:dirt and minecraft:mineable/axe are likewise much
     * shorter than vanilla's.
     */
    private static final String[][] BLOCKS = {
        {"minecraft:logs", "minecraft:oak_log"}, {"minecraft:logs", "minecraft:spruce_log"}, {"minecraft:logs", "minecraft:birch_log"},
        {"minecraft:logs", "minecraft:jungle_log"}, {"minecraft:logs", "minecraft:acacia_log"}, {"minecraft:logs", "minecraft:dark_oak_log"},
        {"minecraft:logs", "minecraft:mangrove_log"}, {"minecraft:logs", "minecraft:cherry_log"},
        {"minecraft:leaves", "minecraft:oak_leaves"}, {"minecraft:leaves", "minecraft:spruce_leaves"}, {"minecraft:leaves", "minecraft:birch_leaves"},
        {"minecraft:leaves", "minecraft:jungle_leaves"}, {"minecraft:leaves", "minecraft:acacia_leaves"}, {"minecraft:leaves", "minecraft:dark_oak_leaves"},
        {"minecraft:dirt", "minecraft:dirt"}, {"minecraft:dirt", "minecraft:grass_block"}, {"minecraft:dirt", "minecraft:podzol"},
        {"minecraft:dirt", "minecraft:coarse_dirt"}, {"minecraft:dirt", "minecraft:mycelium"}, {"minecraft:dirt", "minecraft:rooted_dirt"},
        {"minecraft:dirt", "minecraft:moss_block"}, {"minecraft:dirt", "minecraft:mud"},
        {"minecraft:base_stone_overworld", "minecraft:stone"}, {"minecraft:base_stone_overworld", "minecraft:granite"},
        {"minecraft:base_stone_overworld", "minecraft:diorite"}, {"minecraft:base_stone_overworld", "minecraft:andesite"},
        {"minecraft:base_stone_overworld", "minecraft:tuff"}, {"minecraft:base_stone_overworld", "minecraft:deepslate"},
        {"minecraft:stone_ore_replaceables", "minecraft:stone"}, {"minecraft:stone_ore_replaceables", "minecraft:granite"},
        {"minecraft:stone_ore_replaceables", "minecraft:diorite"}, {"minecraft:stone_ore_replaceables", "minecraft:andesite"},
        {"minecraft:deepslate_ore_replaceables", "minecraft:deepslate"}, {"minecraft:deepslate_ore_replaceables", "minecraft:tuff"},
        {"minecraft:crops", "minecraft:wheat"}, {"minecraft:crops", "minecraft:carrots"}, {"minecraft:crops", "minecraft:potatoes"},
        {"minecraft:crops", "minecraft:beetroots"}, {"minecraft:crops", "minecraft:melon_stem"}, {"minecraft:crops", "minecraft:pumpkin_stem"},
        {"minecraft:mineable/pickaxe", "minecraft:stone"}, {"minecraft:mineable/pickaxe", "minecraft:cobblestone"},
        {"minecraft:mineable/pickaxe", "minecraft:deepslate"}, {"minecraft:mineable/pickaxe", "minecraft:iron_ore"},
        {"minecraft:mineable/pickaxe", "minecraft:coal_ore"}, {"minecraft:mineable/pickaxe", "minecraft:diamond_ore"},
        {"minecraft:mineable/shovel", "minecraft:dirt"}, {"minecraft:mineable/shovel", "minecraft:grass_block"},
        {"minecraft:mineable/shovel", "minecraft:sand"}, {"minecraft:mineable/shovel", "minecraft:gravel"},
        {"minecraft:mineable/axe", "#minecraft:logs"}, {"minecraft:mineable/hoe", "#minecraft:leaves"},
        {"minecraft:planks", "minecraft:oak_planks"}, {"minecraft:base_stone_overworld", "minecraft:calcite"},
        {"minecraft:mineable/pickaxe", "minecraft:deepslate_iron_ore"}, {"minecraft:mineable/pickaxe", "minecraft:granite"},
        {"minecraft:mineable/pickaxe", "minecraft:diorite"}, {"minecraft:mineable/pickaxe", "minecraft:andesite"},
        {"minecraft:mineable/pickaxe", "minecraft:tuff"}, {"minecraft:mineable/pickaxe", "minecraft:sandstone"},
        {"minecraft:mineable/pickaxe", "minecraft:obsidian"}, {"minecraft:mineable/pickaxe", "minecraft:bricks"},
        {"minecraft:mineable/shovel", "minecraft:coarse_dirt"}, {"minecraft:mineable/shovel", "minecraft:red_sand"},
        {"minecraft:mineable/shovel", "minecraft:clay"}, {"minecraft:mineable/shovel", "minecraft:mud"},
        {"minecraft:mineable/shovel", "minecraft:dirt_path"}, {"minecraft:mineable/shovel", "minecraft:farmland"},
        {"minecraft:mineable/shovel", "minecraft:snow_block"}, {"minecraft:mineable/shovel", "minecraft:soul_sand"},
        {"minecraft:mineable/axe", "minecraft:oak_planks"}, {"minecraft:mineable/axe", "minecraft:crafting_table"},
        {"minecraft:mineable/axe", "minecraft:chest"}, {"minecraft:mineable/axe", "minecraft:barrel"},
        {"minecraft:mineable/hoe", "minecraft:moss_block"}, {"minecraft:needs_iron_tool", "minecraft:diamond_ore"},
        {"minecraft:needs_iron_tool", "minecraft:diamond_block"}, {"minecraft:needs_stone_tool", "minecraft:iron_block"},
        {"minecraft:needs_stone_tool", "minecraft:deepslate_iron_ore"}, {"minecraft:needs_diamond_tool", "minecraft:obsidian"},
        {"minecraft:needs_diamond_tool", "minecraft:crying_obsidian"},
        {"forge:ores", "minecraft:iron_ore"}, {"forge:ores", "minecraft:coal_ore"}, {"forge:ores", "minecraft:gold_ore"},
        {"forge:ores", "minecraft:diamond_ore"}, {"forge:ores", "minecraft:copper_ore"}, {"forge:ores", "minecraft:redstone_ore"},
        {"forge:ores", "minecraft:lapis_ore"}, {"forge:ores", "minecraft:emerald_ore"},
        {"forge:ores", "minecraft:deepslate_iron_ore"}, {"forge:ores", "minecraft:deepslate_coal_ore"}, {"forge:ores", "minecraft:deepslate_diamond_ore"},
    };
    /**
     * The item tags are shorter still: minecraft:logs lists three woods and minecraft:planks a
     * single block, where vanilla's item tags cover every wood type.
     */
    private static final String[][] ITEMS = {
        {"forge:glass", "minecraft:glass"}, {"forge:glass", "minecraft:tinted_glass"},
        {"minecraft:logs", "minecraft:oak_log"}, {"minecraft:logs", "minecraft:spruce_log"}, {"minecraft:logs", "minecraft:birch_log"},
        {"minecraft:planks", "minecraft:oak_planks"},
    };
    private static final String[][] FLUIDS = {
        {"minecraft:water", "minecraft:water"}, {"minecraft:water", "minecraft:flowing_water"},
        {"minecraft:lava", "minecraft:lava"}, {"minecraft:lava", "minecraft:flowing_lava"},
    };

    private static final String[][] DAMAGE_TYPES = {
        {"minecraft:bypasses_invulnerability", "minecraft:out_of_world"}, {"minecraft:bypasses_invulnerability", "minecraft:generic_kill"}, {"minecraft:bypasses_armor", "minecraft:on_fire"},
        {"minecraft:bypasses_armor", "minecraft:in_wall"}, {"minecraft:bypasses_armor", "minecraft:cramming"}, {"minecraft:bypasses_armor", "minecraft:drown"},
        {"minecraft:bypasses_armor", "minecraft:fly_into_wall"}, {"minecraft:bypasses_armor", "minecraft:generic"}, {"minecraft:bypasses_armor", "minecraft:wither"},
        {"minecraft:bypasses_armor", "minecraft:dragon_breath"}, {"minecraft:bypasses_armor", "minecraft:starve"}, {"minecraft:bypasses_armor", "minecraft:fall"},
        {"minecraft:bypasses_armor", "minecraft:freeze"}, {"minecraft:bypasses_armor", "minecraft:stalagmite"}, {"minecraft:bypasses_armor", "minecraft:magic"},
        {"minecraft:bypasses_armor", "minecraft:indirect_magic"}, {"minecraft:bypasses_armor", "minecraft:out_of_world"}, {"minecraft:bypasses_armor", "minecraft:generic_kill"},
        {"minecraft:bypasses_armor", "minecraft:sonic_boom"}, {"minecraft:bypasses_armor", "minecraft:outside_border"}, {"minecraft:bypasses_resistance", "minecraft:out_of_world"},
        {"minecraft:bypasses_resistance", "minecraft:generic_kill"}, {"minecraft:is_fall", "minecraft:fall"}, {"minecraft:is_fall", "minecraft:stalagmite"},
        {"minecraft:is_projectile", "minecraft:arrow"}, {"minecraft:is_projectile", "minecraft:trident"}, {"minecraft:is_projectile", "minecraft:mob_projectile"},
        {"minecraft:is_projectile", "minecraft:unattributed_fireball"}, {"minecraft:is_projectile", "minecraft:fireball"}, {"minecraft:is_projectile", "minecraft:wither_skull"},
        {"minecraft:is_projectile", "minecraft:thrown"}, {"minecraft:is_explosion", "minecraft:fireworks"}, {"minecraft:is_explosion", "minecraft:explosion"},
        {"minecraft:is_explosion", "minecraft:player_explosion"}, {"minecraft:is_explosion", "minecraft:bad_respawn_point"},
        {"minecraft:is_fire", "minecraft:in_fire"}, {"minecraft:is_fire", "minecraft:on_fire"}, {"minecraft:is_fire", "minecraft:lava"},
        {"minecraft:is_fire", "minecraft:hot_floor"}, {"minecraft:is_fire", "minecraft:fireball"}, {"minecraft:is_fire", "minecraft:unattributed_fireball"},
    };

    /**
     * Vanilla's minecraft:is_overworld biome tag lists every overworld biome; here it holds plains
     * alone.
     */
    private static final String[][] BIOMES = {
        {"minecraft:is_overworld", "minecraft:plains"},
    };

    private VanillaTags()
    {
    }

    static List<String[]> entries(String folder)
    {
        switch (folder)
        {
            case "tags/blocks": return List.of(BLOCKS);
            case "tags/items": return List.of(ITEMS);
            case "tags/fluids": return List.of(FLUIDS);
            case "tags/damage_type": return List.of(DAMAGE_TYPES);
            case "tags/worldgen/biome": return List.of(BIOMES);
            // Any other folder, such as vanilla's entity type tags, starts with no entries here,
            // whereas vanilla's own data pack fills those tags too.
            default: return new ArrayList<>();
        }
    }
}
