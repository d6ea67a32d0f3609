/*
 * Registers the extractor's blocks, items, block entity type and menu with Forge through deferred
 * registers, and offers typed lookups for the results. The static initializer only queues
 * suppliers; nothing is built until register attaches the four registers to the mod event bus and
 * the registry events fire. Only the parts in ExtractorPart.REGISTERED get a block and block item,
 * and upgrade items exist for tiers 3 to 6 in core and chamber form. The lookup methods call get()
 * on the stored registry objects, so they are usable only after registration has completed.
 */
package net.soltatra.chaosmod.extractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ExtractorContent
{
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEM_REGISTRY =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    /**
     * Keyed only by the parts in ExtractorPart.REGISTERED, so block and item lookups need a part
     * from that list.
     */
    public static final Map<ExtractorPart, RegistryObject<Block>> BLOCKS =
            new EnumMap<>(ExtractorPart.class);
    public static final Map<ExtractorPart, RegistryObject<Item>> ITEMS =
            new EnumMap<>(ExtractorPart.class);
    /**
     * LinkedHashMap keeps insertion order, so coreUpgrades and chamberUpgrades iterate tiers 3, 4,
     * 5, 6.
     */
    public static final Map<Integer, RegistryObject<Item>> CORE_UPGRADES =
            new LinkedHashMap<>();
    public static final Map<Integer, RegistryObject<Item>> CHAMBER_UPGRADES =
            new LinkedHashMap<>();
    /**
     * Filled in pairs per tier, core before chamber, giving eight entries ordered core 3, chamber
     * 3, core 4, and so on.
     */
    public static final List<RegistryObject<Item>> ALL_UPGRADES = new ArrayList<>();

    public static final RegistryObject<BlockEntityType<IndustrialExtractorEntity>> TERMINAL_ENTITY;
    public static final RegistryObject<MenuType<IndustrialExtractorMenu>> MENU;

    static
    {
        for (ExtractorPart part : ExtractorPart.REGISTERED)
        {
            RegistryObject<Block> blockObj = BLOCK_REGISTRY.register(
                    part.id(), () -> ExtractorBlock.create(part));
            BLOCKS.put(part, blockObj);
            // The item supplier resolves its block through blockObj only when items are built,
            // relying on Forge populating blocks before items.
            ITEMS.put(part, ITEM_REGISTRY.register(part.id(),
                    () -> new BlockItem(blockObj.get(), new Item.Properties())));
        }

        for (int tier = 3; tier <= 6; tier++)
        {
            // Copied into an effectively final local so each lambda captures its own tier instead
            // of the loop variable.
            final int t = tier;
            // Registry names use the tier name lower-cased with Locale.ROOT, so the ids do not
            // change with the system locale.
            String prefix = ExtractorRecipes.tierName(t).toLowerCase(Locale.ROOT);
            RegistryObject<Item> coreUp = ITEM_REGISTRY.register(
                    prefix + "_extraction_core_upgrade",
                    () -> new ExtractorUpgradeItem(t, true, new Item.Properties()));
            RegistryObject<Item> chamberUp = ITEM_REGISTRY.register(
                    prefix + "_extraction_chamber_upgrade",
                    () -> new ExtractorUpgradeItem(t, false, new Item.Properties()));
            CORE_UPGRADES.put(t, coreUp);
            CHAMBER_UPGRADES.put(t, chamberUp);
            ALL_UPGRADES.add(coreUp);
            ALL_UPGRADES.add(chamberUp);
        }

        // block(ExtractorPart.TERMINAL) is called inside the supplier, so the terminal block is
        // looked up only when the block entity type is built, after blocks exist.
        TERMINAL_ENTITY = ENTITIES.register("industrial_extractor_terminal",
                () -> BlockEntityType.Builder.m_155273_(IndustrialExtractorEntity::new,
                        block(ExtractorPart.TERMINAL)).m_58966_(null));
        MENU = MENUS.register("industrial_extractor_terminal",
                () -> IForgeMenuType.create(IndustrialExtractorMenu::new));
    }

    private ExtractorContent()
    {
    }

    public static void register(IEventBus modEventBus)
    {
        BLOCK_REGISTRY.register(modEventBus);
        ITEM_REGISTRY.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        // Registered alongside the registers so the ExtractorConfig values are loaded from this
        // named server config file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                ExtractorConfig.SPEC, "chaosmod-industrial-extractor.toml");
    }

    public static Block block(ExtractorPart part)
    {
        return BLOCKS.get(part).get();
    }

    public static Item item(ExtractorPart part)
    {
        return ITEMS.get(part).get();
    }

    /**
     * The tier passes through ExtractorRecipes.clampTier before lookup, and the map holds keys
     * only for 3 to 6.
     */
    public static Item coreUpgrade(int tier)
    {
        return CORE_UPGRADES.get(ExtractorRecipes.clampTier(tier)).get();
    }

    public static Item chamberUpgrade(int tier)
    {
        return CHAMBER_UPGRADES.get(ExtractorRecipes.clampTier(tier)).get();
    }

    public static Collection<RegistryObject<Item>> coreUpgrades()
    {
        return CORE_UPGRADES.values();
    }

    public static Collection<RegistryObject<Item>> chamberUpgrades()
    {
        return CHAMBER_UPGRADES.values();
    }

    /**
     * Returns a read-only view, so callers cannot add entries to the list through it.
     */
    public static List<RegistryObject<Item>> allUpgrades()
    {
        return Collections.unmodifiableList(ALL_UPGRADES);
    }
}
