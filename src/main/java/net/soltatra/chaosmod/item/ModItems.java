/*
 * Queues every item of the chaosmod namespace on one DeferredRegister, ITEMS, whose suppliers
 * build each item only when the item registry event fires, not when a field is set. Static field
 * initialisers and the two static blocks run top to bottom when the class loads, so the order of
 * declarations is the order in which entries are queued. Plain, described, fuel, tool, armor and
 * energy-carrying machine items go through the helpers near the bottom, and every entry built
 * directly here takes its properties from properties(name) for its own id. register() first makes
 * the other classes that write to ITEMS load, then attaches ITEMS to the mod event bus as its last
 * step.
 */
package net.soltatra.chaosmod.item;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.industrial.IndustrialFamily;
import net.soltatra.chaosmod.industrial.RefineryUpgradeItem;
import net.soltatra.chaosmod.item.custom.AntimatterItem;
import net.soltatra.chaosmod.item.custom.BlackholeItem;
import net.soltatra.chaosmod.item.custom.ChaosArmorItem;
import net.soltatra.chaosmod.item.custom.ChaosAxeItem;
import net.soltatra.chaosmod.item.custom.ChaosHoeItem;
import net.soltatra.chaosmod.item.custom.ChaosPickaxeItem;
import net.soltatra.chaosmod.item.custom.ChaosShovelItem;
import net.soltatra.chaosmod.item.custom.ChaosSwordItem;
import net.soltatra.chaosmod.item.custom.ChaoticCatalystItem;
import net.soltatra.chaosmod.item.custom.ConfiguratorItem;
import net.soltatra.chaosmod.item.custom.CraftingToolItem;
import net.soltatra.chaosmod.item.custom.DescribedItem;
import net.soltatra.chaosmod.item.custom.EnergyBlockItem;
import net.soltatra.chaosmod.item.custom.FuelItem;
import net.soltatra.chaosmod.item.custom.RealityCoreItem;
import net.soltatra.chaosmod.item.custom.SilicaSandItem;
import net.soltatra.chaosmod.item.custom.StableOrbItem;
import net.soltatra.chaosmod.item.custom.VoidCoalGeneratorItem;
import net.soltatra.chaosmod.item.custom.VoidRecipePatternItem;
import net.soltatra.chaosmod.item.custom.ZenithArmorItem;
import net.soltatra.chaosmod.item.custom.ZenithAxeItem;
import net.soltatra.chaosmod.item.custom.ZenithHoeItem;
import net.soltatra.chaosmod.item.custom.ZenithPickaxeItem;
import net.soltatra.chaosmod.item.custom.ZenithShovelItem;
import net.soltatra.chaosmod.item.custom.ZenithSwordItem;
import net.soltatra.chaosmod.logistics.CoordinateTeleportationDevice;
import net.soltatra.chaosmod.machine.ProcessingMachineKind;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's own items: materials, components, tools, armor and the items of the machine
 * blocks that ModBlocks registers without one. Block items of ModBlocks and RealityMaterials, the
 * tier bows and shields (ModTierEquipment) and the machine modules (ModMachineModules) are added
 * to ITEMS by those classes; register() makes sure they are all queued before ITEMS is attached.
 * Every id is the field name in lower case.
 */
public class ModItems
{
    /**
     * The single queue that every chaosmod item goes through, including entries added from other
     * classes; ModGuardianCores.create(), for example, calls ITEMS.register once per tier name. As
     * the first static field it is already set when every later initialiser calls item(),
     * described(), machine() or ITEMS.register. A registering field moved above it would call
     * through a null ITEMS while the class is initialising.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");

    // Bars and particles
    public static final RegistryObject<Item> UNSTABLE_BAR = item("unstable_bar");
    /**
     * Each of these goes through item(), which queues a plain Item and nothing more. The field
     * holds a RegistryObject, and its get() gives the item only after the registry event has run
     * the supplier.
     */
    public static final RegistryObject<Item> STABLE_BAR = item("stable_bar");
    public static final RegistryObject<Item> VOID_BAR = item("void_bar");
    public static final RegistryObject<Item> STELLAR_BAR = item("stellar_bar");
    public static final RegistryObject<Item> DUALITY_BAR = item("duality_bar");
    public static final RegistryObject<Item> DARKLIGHT_BAR = item("darklight_bar");
    public static final RegistryObject<Item> NOVA_BAR = item("nova_bar");
    public static final RegistryObject<Item> ZENITH_BAR = item("zenith_bar");
    public static final RegistryObject<Item> CHAOS_BAR = item("chaos_bar");
    public static final RegistryObject<Item> STEEL_BAR = item("steel_bar");
    public static final RegistryObject<Item> UNSTABLE_PARTICLE = item("unstable_particle");
    public static final RegistryObject<Item> STABLE_PARTICLE = item("stable_particle");

    // Deposit drops and rift materials
    public static final RegistryObject<Item> UNSTABLE_MATTER = item("unstable_matter");
    /**
     * The deposit and rift materials are all plain items with no behaviour of their own in this
     * class, so any behaviour they have comes from recipes or from other code that looks them up.
     */
    public static final RegistryObject<Item> STABILIZED_CRYSTAL = item("stabilized_crystal");
    public static final RegistryObject<Item> VOID_PEARL = item("void_pearl");
    public static final RegistryObject<Item> SOLARITE = item("solarite");
    public static final RegistryObject<Item> DUALITY_CRYSTAL = item("duality_crystal");
    public static final RegistryObject<Item> DARKLIGHT_GEODE = item("darklight_geode");
    public static final RegistryObject<Item> NOVA_HEART = item("nova_heart");
    public static final RegistryObject<Item> ZENITH_PRISM = item("zenith_prism");
    public static final RegistryObject<Item> ZENITH = item("zenith");
    public static final RegistryObject<Item> NADIR = item("nadir");
    public static final RegistryObject<Item> ZENITH_SHARD = item("zenith_shard");
    public static final RegistryObject<Item> STELLAR_ESSENCE = item("stellar_essence");
    public static final RegistryObject<Item> EXOTIC_DUST = item("exotic_dust");
    public static final RegistryObject<Item> RIFT_CORE = item("rift_core");
    public static final RegistryObject<Item> RIFT_RESIDUE = item("rift_residue");

    // Dusts and fragments
    public static final RegistryObject<Item> IRON_DUST = item("iron_dust");
    /**
     * Dusts and fragments use the same plain item() path as the bars. COAL_DUST, registered
     * directly below, is the only one built as a FuelItem: its 1600 ticks are 80 seconds of
     * burning at 20 ticks per second.
     */
    public static final RegistryObject<Item> GOLD_DUST = item("gold_dust");
    public static final RegistryObject<Item> COPPER_DUST = item("copper_dust");
    public static final RegistryObject<Item> DIAMOND_DUST = item("diamond_dust");
    public static final RegistryObject<Item> EMERALD_DUST = item("emerald_dust");
    public static final RegistryObject<Item> LAPIS_LAZULI_DUST = item("lapis_lazuli_dust");
    public static final RegistryObject<Item> NETHERITE_DUST = item("netherite_dust");
    public static final RegistryObject<Item> SILICON_DUST = item("silicon_dust");
    public static final RegistryObject<Item> VOID_DUST = item("void_dust");
    public static final RegistryObject<Item> DARKLIGHT_DUST = item("darklight_dust");
    public static final RegistryObject<Item> NOVA_DUST = item("nova_dust");
    public static final RegistryObject<Item> CHAOS_DUST = item("chaos_dust");
    public static final RegistryObject<Item> VOID_FRAGMENT = item("void_fragment");
    public static final RegistryObject<Item> DARKLIGHT_FRAGMENT = item("darklight_fragment");
    public static final RegistryObject<Item> NOVA_FRAGMENT = item("nova_fragment");
    public static final RegistryObject<Item> CHAOS_FRAGMENT = item("chaos_fragment");
    /** Burns like one piece of coal. */
    public static final RegistryObject<Item> COAL_DUST = ITEMS.register("coal_dust",
            () -> new FuelItem(properties("coal_dust"), 1600));

    // Components
    public static final RegistryObject<Item> IRON_PLATE = item("iron_plate");
    /**
     * Plates, rods, gears, wires, circuits and capacitors are plain items. Because properties()
     * decides fire handling from the id, renaming one of these ids changes what properties() sees
     * as well as the registry name.
     */
    public static final RegistryObject<Item> STEEL_PLATE = item("steel_plate");
    public static final RegistryObject<Item> VOID_PLATE = item("void_plate");
    public static final RegistryObject<Item> STELLAR_PLATE = item("stellar_plate");
    public static final RegistryObject<Item> DARKLIGHT_PLATE = item("darklight_plate");
    public static final RegistryObject<Item> NOVA_PLATE = item("nova_plate");
    public static final RegistryObject<Item> ZENITH_PLATE = item("zenith_plate");
    public static final RegistryObject<Item> CHAOS_PLATE = item("chaos_plate");
    public static final RegistryObject<Item> STEEL_ROD = item("steel_rod");
    public static final RegistryObject<Item> VOID_ROD = item("void_rod");
    public static final RegistryObject<Item> STELLAR_ROD = item("stellar_rod");
    public static final RegistryObject<Item> DARKLIGHT_ROD = item("darklight_rod");
    public static final RegistryObject<Item> NOVA_ROD = item("nova_rod");
    public static final RegistryObject<Item> ZENITH_ROD = item("zenith_rod");
    public static final RegistryObject<Item> CHAOS_ROD = item("chaos_rod");
    public static final RegistryObject<Item> STEEL_GEAR = item("steel_gear");
    public static final RegistryObject<Item> STELLAR_GEAR = item("stellar_gear");
    public static final RegistryObject<Item> NOVA_GEAR = item("nova_gear");
    public static final RegistryObject<Item> GOLD_WIRE = item("gold_wire");
    public static final RegistryObject<Item> VOID_WIRE = item("void_wire");
    public static final RegistryObject<Item> STELLAR_WIRE = item("stellar_wire");
    public static final RegistryObject<Item> DARKLIGHT_WIRE = item("darklight_wire");
    public static final RegistryObject<Item> NOVA_WIRE = item("nova_wire");
    public static final RegistryObject<Item> ZENITH_WIRE = item("zenith_wire");
    public static final RegistryObject<Item> CHAOS_WIRE = item("chaos_wire");
    public static final RegistryObject<Item> BASIC_CIRCUIT = item("basic_circuit");
    public static final RegistryObject<Item> VOID_CIRCUIT = item("void_circuit");
    public static final RegistryObject<Item> STELLAR_CIRCUIT = item("stellar_circuit");
    public static final RegistryObject<Item> DARKLIGHT_CIRCUIT = item("darklight_circuit");
    public static final RegistryObject<Item> NOVA_CIRCUIT = item("nova_circuit");
    public static final RegistryObject<Item> ZENITH_CIRCUIT = item("zenith_circuit");
    public static final RegistryObject<Item> CHAOS_CIRCUIT = item("chaos_circuit");
    public static final RegistryObject<Item> BASIC_CAPACITOR = item("basic_capacitor");
    public static final RegistryObject<Item> VOID_CAPACITOR = item("void_capacitor");
    public static final RegistryObject<Item> STELLAR_CAPACITOR = item("stellar_capacitor");
    public static final RegistryObject<Item> DARKLIGHT_CAPACITOR = item("darklight_capacitor");
    public static final RegistryObject<Item> NOVA_CAPACITOR = item("nova_capacitor");
    public static final RegistryObject<Item> ZENITH_CAPACITOR = item("zenith_capacitor");
    public static final RegistryObject<Item> CHAOS_CAPACITOR = item("chaos_capacitor");
    public static final RegistryObject<Item> SILICON_BOULE = item("silicon_boule");
    public static final RegistryObject<Item> SILICON_WAFER = item("silicon_wafer");
    public static final RegistryObject<Item> DOPED_WAFER = item("doped_wafer");

    // Orbs and cores. The void to chaos orbs upgrade cables (CableUpgrades).
    public static final RegistryObject<Item> BASIC_ORB = item("basic_orb");
    public static final RegistryObject<Item> VOID_ORB = item("void_orb");
    public static final RegistryObject<Item> STELLAR_ORB = item("stellar_orb");
    public static final RegistryObject<Item> DARKLIGHT_ORB = item("darklight_orb");
    public static final RegistryObject<Item> NOVA_ORB = item("nova_orb");
    public static final RegistryObject<Item> ZENITH_ORB = item("zenith_orb");
    /**
     * The creative tab calls this entry's get() for its icon, so this id has to stay registered
     * for the tab to build.
     */
    public static final RegistryObject<Item> CHAOS_ORB = item("chaos_orb");
    public static final RegistryObject<Item> VOID_CORE = item("void_core");
    public static final RegistryObject<Item> STELLAR_CORE = item("stellar_core");
    public static final RegistryObject<Item> DARKLIGHT_CORE = item("darklight_core");
    public static final RegistryObject<Item> NOVA_CORE = item("nova_core");
    public static final RegistryObject<Item> CHAOTIC_CORE = item("chaotic_core");
    /**
     * Registered directly rather than through item() so that the supplier can build a
     * StableOrbItem. It still passes the same string to properties() as to the registry, which
     * keeps the two in step.
     */
    public static final RegistryObject<Item> STABLE_ORB = ITEMS.register("stable_orb",
            () -> new StableOrbItem(properties("stable_orb")));

    // Stability and automation
    public static final RegistryObject<Item> FLUX_CRYSTAL = item("flux_crystal");
    public static final RegistryObject<Item> EMPOWERED_FLUX_CRYSTAL = item("empowered_flux_crystal");
    public static final RegistryObject<Item> REALITY_CONDENSATE = item("reality_condensate");
    public static final RegistryObject<Item> BLANK_VOID_PATTERN = item("blank_void_pattern");
    /**
     * described() adds each of these ids to the prefix tooltip.chaosmod., so renaming one of these
     * ids also renames the tooltip key it passes.
     */
    public static final RegistryObject<Item> CREATIVE_STABILIZER = described("creative_stabilizer");
    public static final RegistryObject<Item> VOID_AUTOMATION_MODULE = described("void_automation_module");
    public static final RegistryObject<Item> ORBITAL_DEFLECTOR_UPGRADE = described("orbital_deflector_upgrade");
    /**
     * Only VOID_RECIPE_PATTERN is built as a VoidRecipePatternItem; BLANK_VOID_PATTERN above is a
     * plain item with no pattern behaviour of its own in this class.
     */
    public static final RegistryObject<Item> VOID_RECIPE_PATTERN = ITEMS.register("void_recipe_pattern",
            () -> new VoidRecipePatternItem(properties("void_recipe_pattern")));
    public static final RegistryObject<Item> REALITY_CORE = ITEMS.register("reality_core",
            () -> new RealityCoreItem(properties("reality_core")));

    // Special items
    public static final RegistryObject<Item> ANTIMATTER = ITEMS.register("antimatter",
            () -> new AntimatterItem(properties("antimatter")));
    public static final RegistryObject<Item> BLACKHOLE = ITEMS.register("blackhole",
            () -> new BlackholeItem(properties("blackhole")));
    public static final RegistryObject<Item> CHAOTIC_CATALYST = ITEMS.register("chaotic_catalyst",
            () -> new ChaoticCatalystItem(properties("chaotic_catalyst")));
    public static final RegistryObject<Item> SILICA_RICH_SAND = ITEMS.register("silica_rich_sand",
            () -> new SilicaSandItem(properties("silica_rich_sand")));
    /** Eight void dust around one coal: eight times the burn time of coal. */
    public static final RegistryObject<Item> SHADOW_INFUSED_COAL = ITEMS.register("shadow_infused_coal",
            () -> new FuelItem(properties("shadow_infused_coal"), 12800));
    /**
     * The configurator and the teleportation device chain m_41487_(1) onto what properties(name)
     * returns; the other items in this group take that result unchanged.
     */
    public static final RegistryObject<Item> CONFIGURATOR = ITEMS.register("configurator",
            () -> new ConfiguratorItem(properties("configurator").m_41487_(1)));
    public static final RegistryObject<Item> COORDINATE_TELEPORTATION_DEVICE = ITEMS.register("coordinate_teleportation_device",
            () -> new CoordinateTeleportationDevice(properties("coordinate_teleportation_device").m_41487_(1)));
    /** Crafting tools stay in the grid and lose one point per craft (CraftingToolItem). */
    public static final RegistryObject<Item> FILE = ITEMS.register("file",
            () -> new CraftingToolItem(properties("file").m_41503_(128)));
    /**
     * FILE and STEEL_HAMMER share the CraftingToolItem class and differ only in the number given
     * to m_41503_: 128 for the file and 256 for the hammer.
     */
    public static final RegistryObject<Item> STEEL_HAMMER = ITEMS.register("steel_hammer",
            () -> new CraftingToolItem(properties("steel_hammer").m_41503_(256)));

    // Tools, in ModToolTiers order. Damage and speed modifiers follow the vanilla tool shapes.
    public static final RegistryObject<Item> UNSTABLE_SWORD = ITEMS.register("unstable_sword",
            () -> new SwordItem(ModToolTiers.UNSTABLE, 3, -2.4F, properties("unstable_sword")));
    /**
     * The unstable, stable, duality, darklight and nova tiers all use the same five shapes with
     * the same numbers: sword 3 and -2.4, pickaxe 1 and -2.8, axe 5.0 and -3.0, shovel 1.5 and
     * -3.0, hoe -3 and 0.0. Between tools of one shape, only the tier argument differs.
     */
    public static final RegistryObject<Item> UNSTABLE_PICKAXE = ITEMS.register("unstable_pickaxe",
            () -> new PickaxeItem(ModToolTiers.UNSTABLE, 1, -2.8F, properties("unstable_pickaxe")));
    public static final RegistryObject<Item> UNSTABLE_AXE = ITEMS.register("unstable_axe",
            () -> new AxeItem(ModToolTiers.UNSTABLE, 5.0F, -3.0F, properties("unstable_axe")));
    public static final RegistryObject<Item> UNSTABLE_SHOVEL = ITEMS.register("unstable_shovel",
            () -> new ShovelItem(ModToolTiers.UNSTABLE, 1.5F, -3.0F, properties("unstable_shovel")));
    public static final RegistryObject<Item> UNSTABLE_HOE = ITEMS.register("unstable_hoe",
            () -> new HoeItem(ModToolTiers.UNSTABLE, -3, 0.0F, properties("unstable_hoe")));
    /**
     * In vanilla, a sword's damage is this modifier plus the tier's attack bonus plus the player's
     * base 1, and its speed is the player's base 4.0 plus the modifier. So -2.4 gives every sword
     * here 1.6 swings per second.
     */
    public static final RegistryObject<Item> STABLE_SWORD = ITEMS.register("stable_sword",
            () -> new SwordItem(ModToolTiers.STABLE, 3, -2.4F, properties("stable_sword")));
    public static final RegistryObject<Item> STABLE_PICKAXE = ITEMS.register("stable_pickaxe",
            () -> new PickaxeItem(ModToolTiers.STABLE, 1, -2.8F, properties("stable_pickaxe")));
    public static final RegistryObject<Item> STABLE_AXE = ITEMS.register("stable_axe",
            () -> new AxeItem(ModToolTiers.STABLE, 5.0F, -3.0F, properties("stable_axe")));
    public static final RegistryObject<Item> STABLE_SHOVEL = ITEMS.register("stable_shovel",
            () -> new ShovelItem(ModToolTiers.STABLE, 1.5F, -3.0F, properties("stable_shovel")));
    public static final RegistryObject<Item> STABLE_HOE = ITEMS.register("stable_hoe",
            () -> new HoeItem(ModToolTiers.STABLE, -3, 0.0F, properties("stable_hoe")));
    public static final RegistryObject<Item> DUALITY_SWORD = ITEMS.register("duality_sword",
            () -> new SwordItem(ModToolTiers.DUALITY, 3, -2.4F, properties("duality_sword")));
    public static final RegistryObject<Item> DUALITY_PICKAXE = ITEMS.register("duality_pickaxe",
            () -> new PickaxeItem(ModToolTiers.DUALITY, 1, -2.8F, properties("duality_pickaxe")));
    public static final RegistryObject<Item> DUALITY_AXE = ITEMS.register("duality_axe",
            () -> new AxeItem(ModToolTiers.DUALITY, 5.0F, -3.0F, properties("duality_axe")));
    public static final RegistryObject<Item> DUALITY_SHOVEL = ITEMS.register("duality_shovel",
            () -> new ShovelItem(ModToolTiers.DUALITY, 1.5F, -3.0F, properties("duality_shovel")));
    public static final RegistryObject<Item> DUALITY_HOE = ITEMS.register("duality_hoe",
            () -> new HoeItem(ModToolTiers.DUALITY, -3, 0.0F, properties("duality_hoe")));
    public static final RegistryObject<Item> DARKLIGHT_SWORD = ITEMS.register("darklight_sword",
            () -> new SwordItem(ModToolTiers.DARKLIGHT, 3, -2.4F, properties("darklight_sword")));
    public static final RegistryObject<Item> DARKLIGHT_PICKAXE = ITEMS.register("darklight_pickaxe",
            () -> new PickaxeItem(ModToolTiers.DARKLIGHT, 1, -2.8F, properties("darklight_pickaxe")));
    public static final RegistryObject<Item> DARKLIGHT_AXE = ITEMS.register("darklight_axe",
            () -> new AxeItem(ModToolTiers.DARKLIGHT, 5.0F, -3.0F, properties("darklight_axe")));
    public static final RegistryObject<Item> DARKLIGHT_SHOVEL = ITEMS.register("darklight_shovel",
            () -> new ShovelItem(ModToolTiers.DARKLIGHT, 1.5F, -3.0F, properties("darklight_shovel")));
    public static final RegistryObject<Item> DARKLIGHT_HOE = ITEMS.register("darklight_hoe",
            () -> new HoeItem(ModToolTiers.DARKLIGHT, -3, 0.0F, properties("darklight_hoe")));
    public static final RegistryObject<Item> NOVA_SWORD = ITEMS.register("nova_sword",
            () -> new SwordItem(ModToolTiers.NOVA, 3, -2.4F, properties("nova_sword")));
    public static final RegistryObject<Item> NOVA_PICKAXE = ITEMS.register("nova_pickaxe",
            () -> new PickaxeItem(ModToolTiers.NOVA, 1, -2.8F, properties("nova_pickaxe")));
    public static final RegistryObject<Item> NOVA_AXE = ITEMS.register("nova_axe",
            () -> new AxeItem(ModToolTiers.NOVA, 5.0F, -3.0F, properties("nova_axe")));
    public static final RegistryObject<Item> NOVA_SHOVEL = ITEMS.register("nova_shovel",
            () -> new ShovelItem(ModToolTiers.NOVA, 1.5F, -3.0F, properties("nova_shovel")));
    public static final RegistryObject<Item> NOVA_HOE = ITEMS.register("nova_hoe",
            () -> new HoeItem(ModToolTiers.NOVA, -3, 0.0F, properties("nova_hoe")));
    /**
     * From zenith up, each tool is built from its own subclass with the same tier and modifier
     * arguments as the lower tiers, except that the zenith and chaos shovels pass 1 where the
     * lower tiers pass 1.5.
     */
    public static final RegistryObject<Item> ZENITH_SWORD = ITEMS.register("zenith_sword",
            () -> new ZenithSwordItem(ModToolTiers.ZENITH, 3, -2.4F, properties("zenith_sword")));
    public static final RegistryObject<Item> ZENITH_PICKAXE = ITEMS.register("zenith_pickaxe",
            () -> new ZenithPickaxeItem(ModToolTiers.ZENITH, 1, -2.8F, properties("zenith_pickaxe")));
    public static final RegistryObject<Item> ZENITH_AXE = ITEMS.register("zenith_axe",
            () -> new ZenithAxeItem(ModToolTiers.ZENITH, 5, -3.0F, properties("zenith_axe")));
    public static final RegistryObject<Item> ZENITH_SHOVEL = ITEMS.register("zenith_shovel",
            () -> new ZenithShovelItem(ModToolTiers.ZENITH, 1, -3.0F, properties("zenith_shovel")));
    public static final RegistryObject<Item> ZENITH_HOE = ITEMS.register("zenith_hoe",
            () -> new ZenithHoeItem(ModToolTiers.ZENITH, -3, 0.0F, properties("zenith_hoe")));
    /**
     * The chaos tools follow the zenith layout, with the Chaos classes on ModToolTiers.CHAOS.
     */
    public static final RegistryObject<Item> CHAOS_SWORD = ITEMS.register("chaos_sword",
            () -> new ChaosSwordItem(ModToolTiers.CHAOS, 3, -2.4F, properties("chaos_sword")));
    public static final RegistryObject<Item> CHAOS_PICKAXE = ITEMS.register("chaos_pickaxe",
            () -> new ChaosPickaxeItem(ModToolTiers.CHAOS, 1, -2.8F, properties("chaos_pickaxe")));
    public static final RegistryObject<Item> CHAOS_AXE = ITEMS.register("chaos_axe",
            () -> new ChaosAxeItem(ModToolTiers.CHAOS, 5.0F, -3.0F, properties("chaos_axe")));
    public static final RegistryObject<Item> CHAOS_SHOVEL = ITEMS.register("chaos_shovel",
            () -> new ChaosShovelItem(ModToolTiers.CHAOS, 1, -3.0F, properties("chaos_shovel")));
    public static final RegistryObject<Item> CHAOS_HOE = ITEMS.register("chaos_hoe",
            () -> new ChaosHoeItem(ModToolTiers.CHAOS, -3, 0.0F, properties("chaos_hoe")));

    // Armor, one set per ModArmorMaterials constant
    public static final RegistryObject<Item> DUALITY_HELMET = ITEMS.register("duality_helmet",
            () -> new ArmorItem(ModArmorMaterials.DUALITY, ArmorItem.Type.HELMET, properties("duality_helmet")));
    /**
     * Each armor set queues helmet, chestplate, leggings and boots in that order against one
     * ModArmorMaterials constant; the duality, darklight and nova sets use plain ArmorItem.
     */
    public static final RegistryObject<Item> DUALITY_CHESTPLATE = ITEMS.register("duality_chestplate",
            () -> new ArmorItem(ModArmorMaterials.DUALITY, ArmorItem.Type.CHESTPLATE, properties("duality_chestplate")));
    public static final RegistryObject<Item> DUALITY_LEGGINGS = ITEMS.register("duality_leggings",
            () -> new ArmorItem(ModArmorMaterials.DUALITY, ArmorItem.Type.LEGGINGS, properties("duality_leggings")));
    public static final RegistryObject<Item> DUALITY_BOOTS = ITEMS.register("duality_boots",
            () -> new ArmorItem(ModArmorMaterials.DUALITY, ArmorItem.Type.BOOTS, properties("duality_boots")));
    public static final RegistryObject<Item> DARKLIGHT_HELMET = ITEMS.register("darklight_helmet",
            () -> new ArmorItem(ModArmorMaterials.DARKLIGHT, ArmorItem.Type.HELMET, properties("darklight_helmet")));
    public static final RegistryObject<Item> DARKLIGHT_CHESTPLATE = ITEMS.register("darklight_chestplate",
            () -> new ArmorItem(ModArmorMaterials.DARKLIGHT, ArmorItem.Type.CHESTPLATE, properties("darklight_chestplate")));
    public static final RegistryObject<Item> DARKLIGHT_LEGGINGS = ITEMS.register("darklight_leggings",
            () -> new ArmorItem(ModArmorMaterials.DARKLIGHT, ArmorItem.Type.LEGGINGS, properties("darklight_leggings")));
    public static final RegistryObject<Item> DARKLIGHT_BOOTS = ITEMS.register("darklight_boots",
            () -> new ArmorItem(ModArmorMaterials.DARKLIGHT, ArmorItem.Type.BOOTS, properties("darklight_boots")));
    public static final RegistryObject<Item> NOVA_HELMET = ITEMS.register("nova_helmet",
            () -> new ArmorItem(ModArmorMaterials.NOVA, ArmorItem.Type.HELMET, properties("nova_helmet")));
    public static final RegistryObject<Item> NOVA_CHESTPLATE = ITEMS.register("nova_chestplate",
            () -> new ArmorItem(ModArmorMaterials.NOVA, ArmorItem.Type.CHESTPLATE, properties("nova_chestplate")));
    public static final RegistryObject<Item> NOVA_LEGGINGS = ITEMS.register("nova_leggings",
            () -> new ArmorItem(ModArmorMaterials.NOVA, ArmorItem.Type.LEGGINGS, properties("nova_leggings")));
    public static final RegistryObject<Item> NOVA_BOOTS = ITEMS.register("nova_boots",
            () -> new ArmorItem(ModArmorMaterials.NOVA, ArmorItem.Type.BOOTS, properties("nova_boots")));
    /**
     * The zenith and chaos sets swap in ZenithArmorItem and ChaosArmorItem with the same material
     * and type arguments. The unstable and stable tiers have tools above but no armor set here.
     */
    public static final RegistryObject<Item> ZENITH_HELMET = ITEMS.register("zenith_helmet",
            () -> new ZenithArmorItem(ModArmorMaterials.ZENITH, ArmorItem.Type.HELMET, properties("zenith_helmet")));
    public static final RegistryObject<Item> ZENITH_CHESTPLATE = ITEMS.register("zenith_chestplate",
            () -> new ZenithArmorItem(ModArmorMaterials.ZENITH, ArmorItem.Type.CHESTPLATE, properties("zenith_chestplate")));
    public static final RegistryObject<Item> ZENITH_LEGGINGS = ITEMS.register("zenith_leggings",
            () -> new ZenithArmorItem(ModArmorMaterials.ZENITH, ArmorItem.Type.LEGGINGS, properties("zenith_leggings")));
    public static final RegistryObject<Item> ZENITH_BOOTS = ITEMS.register("zenith_boots",
            () -> new ZenithArmorItem(ModArmorMaterials.ZENITH, ArmorItem.Type.BOOTS, properties("zenith_boots")));
    public static final RegistryObject<Item> CHAOS_HELMET = ITEMS.register("chaos_helmet",
            () -> new ChaosArmorItem(ModArmorMaterials.CHAOS, ArmorItem.Type.HELMET, properties("chaos_helmet")));
    public static final RegistryObject<Item> CHAOS_CHESTPLATE = ITEMS.register("chaos_chestplate",
            () -> new ChaosArmorItem(ModArmorMaterials.CHAOS, ArmorItem.Type.CHESTPLATE, properties("chaos_chestplate")));
    public static final RegistryObject<Item> CHAOS_LEGGINGS = ITEMS.register("chaos_leggings",
            () -> new ChaosArmorItem(ModArmorMaterials.CHAOS, ArmorItem.Type.LEGGINGS, properties("chaos_leggings")));
    public static final RegistryObject<Item> CHAOS_BOOTS = ITEMS.register("chaos_boots",
            () -> new ChaosArmorItem(ModArmorMaterials.CHAOS, ArmorItem.Type.BOOTS, properties("chaos_boots")));

    /**
     * Java runs static blocks and static field initialisers in the order they appear, so this
     * block runs after every armor field is set and before the first machine item is queued.
     * Moving it changes where the bows and shields fall in the registry queue.
     */
    static
    {
        // The tier bows and shields register themselves when ModTierEquipment loads; nothing
        // loaded it before. Loading it here queues them right after the other equipment.
        ModTierEquipment.init();
    }

    // Machine items. Each carries the energy of its block (EnergyBlockItem); capacity and rates
    // are those of the machine's block entity, so a picked-up machine keeps what it stored.
    public static final RegistryObject<Item> BASIC_REFINER = machine("basic_refiner", () -> ModBlocks.BASIC_REFINER.get(),
            64_000L, ProgressionEnergy.machineInput(ProgressionEnergy.BASIC_REFINER), 0L);
    /** Refiner buffers hold 128 ticks of their base cost, like the other tiers. */
    public static final RegistryObject<Item> VOID_REFINER = machine("void_refiner", () -> ModBlocks.VOID_REFINER.get(),
            128L * ProgressionEnergy.VOID_REFINER, ProgressionEnergy.machineInput(ProgressionEnergy.VOID_REFINER), 0L);
    /**
     * The stellar to chaotic refiners pass literal capacities. Each receive limit is
     * ProgressionEnergy.machineInput of that tier's constant, and the extract limit is 0 for every
     * refiner.
     */
    public static final RegistryObject<Item> STELLAR_REFINER = machine("stellar_refiner", () -> ModBlocks.STELLAR_REFINER.get(),
            4_096_000L, ProgressionEnergy.machineInput(ProgressionEnergy.STELLAR_REFINER), 0L);
    public static final RegistryObject<Item> DARKLIGHT_REFINER = machine("darklight_refiner", () -> ModBlocks.DARKLIGHT_REFINER.get(),
            32_768_000L, ProgressionEnergy.machineInput(ProgressionEnergy.DARKLIGHT_REFINER), 0L);
    public static final RegistryObject<Item> NOVA_REFINER = machine("nova_refiner", () -> ModBlocks.NOVA_REFINER.get(),
            256_000_000L, ProgressionEnergy.machineInput(ProgressionEnergy.NOVA_REFINER), 0L);
    public static final RegistryObject<Item> CHAOTIC_REFINER = machine("chaotic_refiner", () -> ModBlocks.CHAOTIC_REFINER.get(),
            16_384_000_000L, ProgressionEnergy.machineInput(ProgressionEnergy.CHAOTIC_REFINER), 0L);
    /**
     * The zenith refiner does not use machineInput and passes 8_000_000_000 directly. At that rate
     * an empty 128_000_000_000 buffer fills in 16 ticks.
     */
    public static final RegistryObject<Item> ZENITH_REFINER = machine("zenith_refiner", () -> ModBlocks.ZENITH_REFINER.get(),
            128_000_000_000L, 8_000_000_000L, 0L);

    /** Extractors take at least the machine input of their per-tick cost (AbstractExtractorEntity). */
    public static final RegistryObject<Item> BASIC_EXTRACTOR = machine("basic_extractor", () -> ModBlocks.BASIC_EXTRACTOR.get(),
            128_000L, Math.max(8_000L, ProgressionEnergy.machineInput(2_000L)), 0L);
    /**
     * Each extractor receives at the larger of a fixed floor and machineInput of a base cost, so
     * the floor applies whenever machineInput returns less. At the floor rate, every buffer from
     * basic to zenith fills from empty in 16 ticks; here that is 1_024_000 / 64_000. The chaotic
     * extractor's 32_768_000_000 / 1_024_000_000 takes 32 ticks.
     */
    public static final RegistryObject<Item> VOID_EXTRACTOR = machine("void_extractor", () -> ModBlocks.VOID_EXTRACTOR.get(),
            1_024_000L, Math.max(64_000L, ProgressionEnergy.machineInput(16_000L)), 0L);
    public static final RegistryObject<Item> DARKLIGHT_EXTRACTOR = machine("darklight_extractor", () -> ModBlocks.DARKLIGHT_EXTRACTOR.get(),
            64_000_000L, Math.max(4_000_000L, ProgressionEnergy.machineInput(1_000_000L)), 0L);
    public static final RegistryObject<Item> NOVA_EXTRACTOR = machine("nova_extractor", () -> ModBlocks.NOVA_EXTRACTOR.get(),
            512_000_000L, Math.max(32_000_000L, ProgressionEnergy.machineInput(8_000_000L)), 0L);
    public static final RegistryObject<Item> ZENITH_EXTRACTOR = machine("zenith_extractor", () -> ModBlocks.ZENITH_EXTRACTOR.get(),
            512_000_000_000L, Math.max(32_000_000_000L, ProgressionEnergy.machineInput(4_000_000_000L)), 0L);
    public static final RegistryObject<Item> CHAOTIC_EXTRACTOR = machine("chaotic_extractor", () -> ModBlocks.CHAOTIC_EXTRACTOR.get(),
            32_768_000_000L, Math.max(1_024_000_000L, ProgressionEnergy.machineInput(512_000_000L)), 0L);

    /** Batteries move the same rate in and out (AbstractBatteryEntity). */
    public static final RegistryObject<Item> BASIC_BATTERY = machine("basic_battery", () -> ModBlocks.BASIC_BATTERY.get(),
            1_000_000L, 32_000L, 32_000L);
    /**
     * Ticks to fill or drain a battery at its own rate: basic 1_000_000 / 32_000 is a little over
     * 31, void 100_000_000 / 4_000_000 is 25, and stellar and darklight take 10 each.
     */
    public static final RegistryObject<Item> VOID_BATTERY = machine("void_battery", () -> ModBlocks.VOID_BATTERY.get(),
            100_000_000L, 4_000_000L, 4_000_000L);
    public static final RegistryObject<Item> STELLAR_BATTERY = machine("stellar_battery", () -> ModBlocks.STELLAR_BATTERY.get(),
            100_000_000_000L, 10_000_000_000L, 10_000_000_000L);
    public static final RegistryObject<Item> DARKLIGHT_BATTERY = machine("darklight_battery", () -> ModBlocks.DARKLIGHT_BATTERY.get(),
            5_000_000_000_000L, 500_000_000_000L, 500_000_000_000L);
    /** Between the darklight (5e12) and zenith (1e15) batteries. */
    public static final RegistryObject<Item> NOVA_BATTERY = machine("nova_battery", () -> ModBlocks.NOVA_BATTERY.get(),
            100_000_000_000_000L, 10_000_000_000_000L, 10_000_000_000_000L);
    /**
     * The zenith battery's rate equals its capacity, so it can go from full to empty, or the
     * reverse, in a single tick. Its 1e15 is the largest battery value here and fits easily in a
     * long.
     */
    public static final RegistryObject<Item> ZENITH_BATTERY = machine("zenith_battery", () -> ModBlocks.ZENITH_BATTERY.get(),
            1_000_000_000_000_000L, 1_000_000_000_000_000L, 1_000_000_000_000_000L);

    /**
     * Generator items reverse the refiner pattern: a receive limit of 0 and a nonzero export
     * limit, here BASIC_GENERATOR_EXPORT over a 128_000 buffer.
     */
    public static final RegistryObject<Item> BASIC_COAL_GENERATOR = machine("basic_coal_generator", () -> ModBlocks.BASIC_COAL_GENERATOR.get(),
            128_000L, 0L, ProgressionEnergy.BASIC_GENERATOR_EXPORT);
    /** The void coal generator item keeps draining while carried (VoidCoalGeneratorItem). */
    public static final RegistryObject<Item> VOID_COAL_GENERATOR = ITEMS.register("void_coal_generator",
            () -> new VoidCoalGeneratorItem(ModBlocks.VOID_COAL_GENERATOR.get(), properties("void_coal_generator"),
                    4_000_000, 0, (int) ProgressionEnergy.VOID_GENERATOR_EXPORT));
    /**
     * The void coal generator just above uses its own constructor with int arguments, so its long
     * export constant is narrowed by the (int) cast, which keeps the value unchanged only while it
     * is within int range. The stellar and darklight generators take both capacity and export from
     * ProgressionEnergy constants, so changing those constants changes these items without any
     * edit here.
     */
    public static final RegistryObject<Item> STELLAR_GENERATOR = machine("stellar_generator", () -> ModBlocks.STELLAR_GENERATOR.get(),
            ProgressionEnergy.STELLAR_BUFFER, 0L, ProgressionEnergy.STELLAR_GENERATION);
    public static final RegistryObject<Item> DARKLIGHT_GENERATOR = machine("darklight_generator", () -> ModBlocks.DARKLIGHT_GENERATOR.get(),
            ProgressionEnergy.DARKLIGHT_BUFFER, 0L, ProgressionEnergy.DARKLIGHT_GENERATION);
    /** Ten billion FE per reactor unit, 40 units for the largest reactor. */
    public static final RegistryObject<Item> NOVA_REACTOR_CONTROLLER = machine("nova_reactor_controller", () -> ModBlocks.NOVA_REACTOR_CONTROLLER.get(),
            400_000_000_000L, 0L, Long.MAX_VALUE);
    /**
     * 9_000_000_000_000_000_000 sits just under Long.MAX_VALUE (9_223_372_036_854_775_807), about
     * 2.2e17 below it, so this capacity can barely grow while it stays a long. The reactor
     * controller above passes Long.MAX_VALUE itself as its export limit.
     */
    public static final RegistryObject<Item> CHAOS_CUBE = machine("chaos_cube", () -> ModBlocks.CHAOS_CUBE.get(),
            9_000_000_000_000_000_000L, 0L, 9_000_000_000_000_000_000L);
    /**
     * Capacity, receive and export limits are all 100_000_000_000_000, so the rod item can fill or
     * empty in one tick, as the zenith battery can.
     */
    public static final RegistryObject<Item> CENTER_ACCELERATOR_ROD = machine("center_accelerator_rod", () -> ModBlocks.CENTER_ACCELERATOR_ROD.get(),
            100_000_000_000_000L, 100_000_000_000_000L, 100_000_000_000_000L);
    /**
     * The orbital deflector and the reality extractor only receive: 32_000_000 at 4_000_000 fills
     * in 8 ticks, and 128_000_000 at 8_000_000 below fills in 16.
     */
    public static final RegistryObject<Item> ORBITAL_DEFLECTOR = machine("orbital_deflector", () -> ModBlocks.ORBITAL_DEFLECTOR.get(),
            32_000_000L, 4_000_000L, 0L);
    public static final RegistryObject<Item> REALITY_EXTRACTOR = machine("reality_extractor", () -> ModBlocks.REALITY_EXTRACTOR.get(),
            128_000_000L, 8_000_000L, 0L);

    /**
     * Upgrade items of the industrial families, in the order RefineryUpgradeItem.register makes
     * them: tiers 3 to 6, core before chamber. RefineryUpgradeItem.get indexes them that way.
     */
    public static final List<RegistryObject<Item>> REFINERY_UPGRADES = RefineryUpgradeItem.register(ITEMS, IndustrialFamily.REFINERY);
    /**
     * Each family gets its own list from the same call, which receives ITEMS and returns the
     * RegistryObjects it queued. The order of these lines therefore fixes the queue order family
     * by family: refinery, crusher, wiremill, lathe, compressor.
     */
    public static final List<RegistryObject<Item>> CRUSHER_UPGRADES = RefineryUpgradeItem.register(ITEMS, IndustrialFamily.CRUSHER);
    public static final List<RegistryObject<Item>> WIREMILL_UPGRADES = RefineryUpgradeItem.register(ITEMS, IndustrialFamily.WIREMILL);
    public static final List<RegistryObject<Item>> LATHE_UPGRADES = RefineryUpgradeItem.register(ITEMS, IndustrialFamily.LATHE);
    public static final List<RegistryObject<Item>> COMPRESSOR_UPGRADES = RefineryUpgradeItem.register(ITEMS, IndustrialFamily.COMPRESSOR);

    /**
     * This block runs after the upgrade lists, so these are the last entries that ModItems itself
     * queues. The RegistryObjects returned here are dropped, so these items have no field and can
     * be reached only by their id through the registry.
     */
    static
    {
        // Blocks that ModBlocks registers without an item but that are crafted, dropped and
        // modelled as items: the gateway terminal and the eight processing machines. The
        // processing machines carry their energy like the other machine items
        // (ProcessingMachineEntity: void kinds 512000 FE at 4000 FE/t, the others 64000 at 500).
        ITEMS.register("gateway_terminal",
                () -> new BlockItem(ModBlocks.GATEWAY_TERMINAL.get(), properties("gateway_terminal")));
        // Queues one energy item per ProcessingMachineKind constant, in enum order, with each
        // kind's id as the item id.
        for (ProcessingMachineKind kind : ProcessingMachineKind.values())
        {
            // Only the id prefix decides the values: an id beginning with void_ gets the 512_000
            // buffer and machineInput(4_000), and any other id gets 64_000 and machineInput(500).
            boolean isVoid = kind.id.startsWith("void_");
            // kind.block is passed as it stands, so it must be a Supplier of a Block for this call
            // to compile. As with the other machines, it is read only when the registry builds the
            // item.
            machine(kind.id, kind.block, isVoid ? 512_000L : 64_000L,
                    ProgressionEnergy.machineInput(isVoid ? 4_000L : 500L), 0L);
        }
    }

    /**
     * Every item built in this class gets its properties through here, so the id string passed in
     * decides both the registry name and the properties that item receives.
     */
    private static Item.Properties properties(String name)
    {
        // Darklight and higher items resist fire, chosen by the id (TierFireProtection).
        return TierFireProtection.properties(name);
    }

    /**
     * Keeps the common case to one line per field: the same name becomes both the registry id and
     * the argument to properties().
     */
    private static RegistryObject<Item> item(String name)
    {
        // The lambda captures name, so each supplier builds its own Item for that id at the moment
        // the registry calls it, not at class load.
        return ITEMS.register(name, () -> new Item(properties(name)));
    }

    /** The tooltip is the translation key tooltip.chaosmod.<id>. */
    private static RegistryObject<Item> described(String name)
    {
        // The key string is built inside the supplier, so the concatenation happens when the
        // registry builds the item.
        return ITEMS.register(name, () -> new DescribedItem("tooltip.chaosmod." + name, properties(name)));
    }

    /**
     * The block is passed as a supplier and read only when the item is built (blocks register
     * first). Reading ModBlocks fields here would also break when ModBlocks initialises first,
     * since its initialiser reaches ITEMS before those fields are set.
     */
    private static RegistryObject<Item> machine(String name, Supplier<? extends Block> block,
                                                long capacity, long maxReceive, long maxExtract)
    {
        // capacity, maxReceive and maxExtract are captured by the supplier and passed to
        // EnergyBlockItem as given; the supplier first calls block.get() so that the block is read
        // only at build time.
        return ITEMS.register(name,
                () -> new EnergyBlockItem(block.get(), properties(name), capacity, maxReceive, maxExtract));
    }

    /**
     * Every class that adds items to ITEMS has to be loaded before ITEMS is attached, so all of
     * them are loaded here: the tier bows and shields (already loaded by the static block above),
     * the machine modules, the guardian cores, and the block items of ModBlocks and
     * RealityMaterials (RealityMaterials.init() loads both).
     */
    public static void register(IEventBus eventBus)
    {
        // Calling register() initialises ModItems first, so the static block above has already
        // called ModTierEquipment.init() by the time this line runs.
        ModTierEquipment.init();
        // Reading ModMachineModules.ALL forces that class to initialise, which is what queues the
        // machine modules. requireNonNull only turns a null field into a NullPointerException
        // carrying the given message.
        Objects.requireNonNull(ModMachineModules.ALL, "machine modules");
        // Reading CORES runs ModGuardianCores.create(), which queues one core per
        // RealityMaterials.TIERS entry on ITEMS. ITEMS is set by then because this class finished
        // initialising before register() began.
        Objects.requireNonNull(ModGuardianCores.CORES, "guardian cores");
        // ModBlocks may initialise here for the first time; by then every machine() field above
        // holds its block only as an unread supplier.
        RealityMaterials.init();
        // Attached last, once every class above has queued its entries. The items themselves are
        // built later, by their suppliers, when the registry event fires.
        ITEMS.register(eventBus);
    }
}
