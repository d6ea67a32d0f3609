/*
 * Declares the deferred registers for blocks, items, block entity types and menus, and fills
 * lookup maps while the class initialises. The static block registers a block and a BlockItem for
 * each part in MatrixPart.REGISTERED. For tiers 3 to 6 it then registers one general upgrade item
 * plus one per-part upgrade item for CORE, CELL and COIL. register attaches the four registers to
 * the mod event bus and registers MatrixConfig.SPEC as a server config. The lookup helpers call
 * get() on registry objects, so they need registration to have run first.
 */
package net.soltatra.chaosmod.matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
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

/** Registrations for the Stellar Energy Matrix kit. */
public final class MatrixContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEM_REGISTRY =
            DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");

    /**
     * Filled by the static block with one entry per registered part. block() and item() read these
     * maps.
     */
    public static final Map<MatrixPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(MatrixPart.class);
    public static final Map<MatrixPart, RegistryObject<Item>> ITEMS = new EnumMap<>(MatrixPart.class);
    /**
     * Keyed by tier 3 to 6 in insertion order. This is the fallback source for upgradeItem(part,
     * tier).
     */
    public static final Map<Integer, RegistryObject<Item>> UPGRADE_ITEMS = new LinkedHashMap<>();
    public static final Map<MatrixPart, Map<Integer, RegistryObject<Item>>> PART_UPGRADE_ITEMS = new EnumMap<>(MatrixPart.class);
    /**
     * Holds the per-part upgrade registrations in registration order: tier by tier, with core,
     * cell and coil within each tier.
     */
    public static final List<RegistryObject<Item>> ALL_PART_UPGRADE_ITEMS = new ArrayList<>();

    /**
     * The supplier runs later, when the type is built, so block(MatrixPart.TERMINAL) reads BLOCKS
     * after the static block below has filled it.
     */
    public static final RegistryObject<BlockEntityType<MatrixEntity>> TERMINAL_ENTITY =
            ENTITIES.register("energy_terminal", () -> BlockEntityType.Builder.m_155273_(
                    MatrixEntity::new, block(MatrixPart.TERMINAL)).m_58966_(null));

    public static final RegistryObject<BlockEntityType<MatrixPortEntity>> PORT_ENTITY =
            ENTITIES.register("energy_port", () -> BlockEntityType.Builder.m_155273_(
                    MatrixPortEntity::new, block(MatrixPart.PORT)).m_58966_(null));

    public static final RegistryObject<MenuType<MatrixMenu>> MENU =
            MENUS.register("energy_terminal", () -> IForgeMenuType.create(MatrixMenu::new));

    static {
        for (MatrixPart part : MatrixPart.REGISTERED) {
            // blockObj is captured by the item supplier, so each BlockItem is tied to its own
            // block once both are created.
            RegistryObject<Block> blockObj = BLOCK_REGISTRY.register(part.id(), () -> MatrixBlock.create(part));
            BLOCKS.put(part, blockObj);
            ITEMS.put(part, ITEM_REGISTRY.register(part.id(), () -> new BlockItem(blockObj.get(), new Item.Properties())));
        }
        // Only these three parts get per-part maps. For every other part, upgradeItem(part, tier)
        // falls back to the general item.
        for (MatrixPart part : java.util.List.of(MatrixPart.CORE, MatrixPart.CELL, MatrixPart.COIL)) {
            PART_UPGRADE_ITEMS.put(part, new java.util.LinkedHashMap<>());
        }
        for (int tier = 3; tier <= 6; tier++) {
            // The lambdas need effectively final copies of the loop tier.
            final int t = tier;
            final String tierKey = MatrixPart.tierKey(t);
            String id = tierKey + "_energy_upgrade";
            UPGRADE_ITEMS.put(t, ITEM_REGISTRY.register(id, () -> new MatrixUpgradeItem(t, new Item.Properties())));
            for (MatrixPart part : java.util.List.of(MatrixPart.CORE, MatrixPart.CELL, MatrixPart.COIL)) {
                // Ids take the form tierKey + "_" + part id + "_upgrade", alongside the general
                // tierKey + "_energy_upgrade".
                String partUpgradeId = tierKey + "_" + part.id() + "_upgrade";
                RegistryObject<Item> reg = ITEM_REGISTRY.register(partUpgradeId,
                        () -> new MatrixUpgradeItem(t, part, new Item.Properties()));
                PART_UPGRADE_ITEMS.get(part).put(t, reg);
                ALL_PART_UPGRADE_ITEMS.add(reg);
            }
        }
    }

    private MatrixContent() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_REGISTRY.register(modEventBus);
        ITEM_REGISTRY.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        // The spec is registered under this file name. Its loading event then reaches
        // MatrixConfig.onConfigLoading.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, MatrixConfig.SPEC, "chaosmod-energy-matrix.toml");
    }

    public static Block block(MatrixPart part) { return BLOCKS.get(part).get(); }
    public static Item item(MatrixPart part) { return ITEMS.get(part).get(); }
    /**
     * The tier passes through MatrixPart.clampTier before the lookup.
     */
    public static Item upgradeItem(int tier) { return UPGRADE_ITEMS.get(net.soltatra.chaosmod.matrix.MatrixPart.clampTier(tier)).get(); }
    /**
     * Falls back to the general tier item when the part has no map (any part but core, cell or
     * coil) or the map has no entry for the clamped tier.
     */
    public static Item upgradeItem(MatrixPart part, int tier) {
        java.util.Map<Integer, RegistryObject<Item>> map = PART_UPGRADE_ITEMS.get(part);
        if (map == null) return upgradeItem(tier);
        RegistryObject<Item> obj = map.get(net.soltatra.chaosmod.matrix.MatrixPart.clampTier(tier));
        return obj != null ? obj.get() : upgradeItem(tier);
    }
    /**
     * Returns the backing list itself rather than a copy.
     */
    public static Collection<RegistryObject<Item>> partUpgradeItems() { return ALL_PART_UPGRADE_ITEMS; }
}
