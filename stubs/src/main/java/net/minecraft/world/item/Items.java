// Stand-in for Minecraft's net.minecraft.world.item.Items, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla items chaosmod names, registered under minecraft:<name>. Which vanilla item each SRG field
 * is was read from how chaosmod uses it (recipes, drops, tests). Items of blocks are BlockItems of the
 * block registered under the same name; every other vanilla block gets its BlockItem too (see linkAllBlocks).
 */
public final class Items
{
    public static final Item f_41852_ = register("air", new AirItem());

    // ---- blocks ----
    public static final Item f_41905_ = block("stone");
    public static final Item f_41829_ = block("andesite");
    public static final Item f_42329_ = block("dirt");
    public static final Item f_42594_ = block("cobblestone");
    public static final Item f_41999_ = block("obsidian");
    public static final Item f_41962_ = block("furnace");
    public static final Item f_42155_ = block("hopper");
    public static final Item f_151011_ = block("tinted_glass");
    public static final Item f_42010_ = block("diamond_ore");
    public static final Item f_42107_ = block("emerald_ore");
    public static final Item f_42647_ = block("oak_planks");
    public static final Item f_42127_ = block("netherrack");

    // ---- materials ----
    public static final Item f_42413_ = item("coal");
    public static final Item f_42414_ = item("charcoal");
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42417_ = item("gold_ingot");
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item f_151052_ = item("copper_ingot");
    public static final Item f_151050_ = item("raw_iron");
    public static final Item f_151051_ = item("raw_copper");
    public static final Item f_151053_ = item("raw_gold");
    public static final Item f_151049_ = item("amethyst_shard");
    public static final Item f_42616_ = item("emerald");
    public static final Item f_42451_ = item("redstone");
    public static final Item f_42525_ = item("glowstone_dust");
    public static final Item f_42534_ = item("lapis_lazuli");
    public static final Item f_42692_ = item("quartz");
    public static final Item f_42587_ = item("gold_nugget");
    public static final Item f_42749_ = item("iron_nugget");
    /**
     * Minecraft's ancient debris item is fire resistant, but this stub gives it plain properties.
     */
    public static final Item f_42792_ = block("ancient_debris");
    public static final Item f_42484_ = item("flint");
    public static final Item f_42398_ = item("stick");
    public static final Item f_42401_ = item("string");
    public static final Item f_42405_ = item("wheat");
    public static final Item f_42501_ = item("sugar");
    /**
     * In Minecraft the egg is an EggItem that is thrown on use, but here it is a plain item with
     * only the stack size of 16 set.
     */
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42516_ = item("paper");
    public static final Item f_42517_ = item("book");
    public static final Item f_42410_ = item("apple");
    /**
     * Minecraft's cake is a BlockItem that places the cake block, but here it is a plain item, and
     * because the id is already taken, linkAllBlocks gives the cake block no item.
     */
    public static final Item f_42502_ = register("cake", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42613_ = item("fire_charge");
    public static final Item f_42686_ = item("nether_star");
    public static final Item f_42351_ = item("compass");
    public static final Item f_42350_ = item("clock");
    public static final Item f_42412_ = item("arrow");

    // ---- buckets ----
    public static final Item f_42446_ = register("bucket", new BucketItem(() -> Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket",
            new BucketItem(() -> Fluids.f_76193_, new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /** LAVA_BUCKET */
    public static final Item f_42448_ = register("lava_bucket",
            new BucketItem(() -> Fluids.f_76195_, new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /**
     * In Minecraft the milk bucket is drunk to clear effects and the cod bucket releases a fish,
     * but here both are plain items.
     */
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    public static final Item f_42458_ = register("cod_bucket", new Item(new Item.Properties().m_41487_(1)));

    // ---- tools, weapons, armour ----
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41486_()));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42395_ = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties().m_41486_()));
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42740_ = register("shield", new ShieldItem(new Item.Properties().m_41503_(336)));
    /**
     * Minecraft's trident and brush have item classes of their own with use behaviour, but here
     * they are plain items with only durability set.
     */
    public static final Item TRIDENT = register("trident", new Item(new Item.Properties().m_41503_(250)));
    public static final Item f_271356_ = register("brush", new Item(new Item.Properties().m_41503_(64)));

    static
    {
        linkAllBlocks();
    }

    private Items()
    {
    }

    private static Item item(String name)
    {
        return register(name, new Item(new Item.Properties()));
    }

    /** The BlockItem of the vanilla block registered as minecraft:<name> (a plain item if there is none). */
    private static Item block(String name)
    {
        Block block = vanillaBlock(name);
        return register(name, block == null ? new Item(new Item.Properties()) : new BlockItem(block, new Item.Properties()));
    }

    private static Block vanillaBlock(String name)
    {
        try
        {
            Class.forName("net.minecraft.world.level.block.Blocks");
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return ForgeRegistries.BLOCKS.containsKey(id) ? ForgeRegistries.BLOCKS.getValue(id) : null;
    }

    private static <T extends Item> T register(String name, T item)
    {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }

    /** Every vanilla block without an item so far gets a BlockItem under its own name (air excepted). */
    private static void linkAllBlocks()
    {
        for (var entry : java.util.List.copyOf(ForgeRegistries.BLOCKS.getEntries()))
        {
            ResourceLocation id = entry.getKey().m_135782_();
            Block block = entry.getValue();
            if (!"minecraft".equals(id.m_135827_()) || hasNoItem(block, id.m_135815_()) || Item.hasItem(block)
                    || ForgeRegistries.ITEMS.containsKey(id))
            {
                continue;
            }
            register(id.m_135815_(), new BlockItem(block, new Item.Properties()));
        }
    }

    /** Vanilla blocks that have no item of their own (air, fluids, fire, portals, potted plants). */
    private static boolean hasNoItem(Block block, String path)
    {
        // Minecraft lists its block items by hand and gives none to blocks such as wall torches,
        // which this test does not name.
        return block instanceof net.minecraft.world.level.block.AirBlock || block instanceof net.minecraft.world.level.block.LiquidBlock
                || block instanceof net.minecraft.world.level.block.BaseFireBlock || path.endsWith("_portal") || path.startsWith("potted_")
                || path.equals("end_gateway") || path.equals("moving_piston") || path.equals("piston_head");
    }

    /** Makes sure the vanilla items exist (called before the first block-to-item lookup). */
    static void ensureLoaded()
    {
    }

    private static final class AirItem extends Item
    {
        AirItem()
        {
            super(new Item.Properties());
        }
    }
}
