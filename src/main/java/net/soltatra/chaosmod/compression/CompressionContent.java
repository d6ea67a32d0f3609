/*
 * Holds the deferred registers for compression blocks, items, block entity types and menus, and
 * fills them when the class loads. Each CompressionPart gets a block and a block item, followed by
 * compressed matter, the storage interface and the machine and port entity types. register
 * attaches all four registers to the mod event bus and registers the compression server config.
 * Blocks are created lazily through suppliers, so block lookups only work once registration has
 * run.
 */
package net.soltatra.chaosmod.compression;

import java.util.EnumMap;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CompressionContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    /**
     * Maps each part to its block entry. The static block below fills it before later field
     * initializers run, because static initialisation follows source order.
     */
    public static final EnumMap<CompressionPart, RegistryObject<Block>> PARTS = new EnumMap<>(CompressionPart.class);
    static {
        for (CompressionPart part : CompressionPart.values()) {
            // Each part's registry name is its id, and the supplier delays CompressionBlock.create
            // until registration.
            RegistryObject<Block> block = BLOCKS.register(part.id, () -> CompressionBlock.create(part));
            PARTS.put(part, block);
            // Core items stack to 1, and both branches apply the same extra item property.
            ITEMS.register(part.id, () -> new BlockItem(block.get(), part == CompressionPart.CORE ? new Item.Properties().m_41487_(1).m_41486_() : new Item.Properties().m_41486_()));
        }
    }
    /**
     * Resolves the registered block, so calling it before block registration fails.
     */
    public static Block block(CompressionPart part) { return PARTS.get(part).get(); }
    public static final RegistryObject<Item> COMPRESSED_MATTER = ITEMS.register("compressed_matter", () -> new CompressedMatterItem(new Item.Properties().m_41486_()));
    public static final RegistryObject<Block> INTERFACE_BLOCK = BLOCKS.register("gravitational_storage_interface", () -> new GravitationalStorageInterfaceBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(5,12).m_60999_()));
    public static final RegistryObject<Item> INTERFACE_ITEM = ITEMS.register("gravitational_storage_interface", () -> new BlockItem(INTERFACE_BLOCK.get(), new Item.Properties().m_41486_()));
    /**
     * Valid only on the interface block and built lazily at registration time.
     */
    public static final RegistryObject<BlockEntityType<GravitationalStorageInterfaceEntity>> INTERFACE_ENTITY = ENTITIES.register("gravitational_storage_interface", () -> BlockEntityType.Builder.m_155273_(GravitationalStorageInterfaceEntity::new, INTERFACE_BLOCK.get()).m_58966_(null));
    public static final RegistryObject<MenuType<GravitationalStorageInterfaceMenu>> INTERFACE_MENU = MENUS.register("gravitational_storage_interface", () -> IForgeMenuType.create(GravitationalStorageInterfaceMenu::new));

    /**
     * Only the core block may hold the machine entity. The supplier reads that block, so it
     * depends on blocks being registered first.
     */
    public static final RegistryObject<BlockEntityType<CompressionMachineEntity>> MACHINE_ENTITY = ENTITIES.register("gravitational_compression", () -> BlockEntityType.Builder.m_155273_(CompressionMachineEntity::new, block(CompressionPart.CORE)).m_58966_(null));
    /**
     * The port entity is valid on the terminal, input, output, item port and energy blocks.
     */
    public static final RegistryObject<BlockEntityType<CompressionPortEntity>> PORT_ENTITY = ENTITIES.register("gravitational_compression_port", () -> BlockEntityType.Builder.m_155273_(CompressionPortEntity::new, block(CompressionPart.TERMINAL), block(CompressionPart.INPUT), block(CompressionPart.OUTPUT), block(CompressionPart.ITEM_PORT), block(CompressionPart.ENERGY)).m_58966_(null));
    public static final RegistryObject<MenuType<CompressionMenu>> MENU = MENUS.register("gravitational_compression", () -> IForgeMenuType.create(CompressionMenu::new));
    /**
     * The config is registered as a server config under the file name chaosmod-compression.toml.
     */
    public static void register(IEventBus bus) { BLOCKS.register(bus); ITEMS.register(bus); ENTITIES.register(bus); MENUS.register(bus); ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, CompressionConfig.SPEC, "chaosmod-compression.toml"); }
    private CompressionContent() {}
}
