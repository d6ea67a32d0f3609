/*
 * Declares the reactor expansion's registry entries and its server config. Blocks, items and the
 * waste port's block entity type are created lazily through deferred registers. The config spec is
 * built once in the static initializer. register hands all three registers to the given bus and
 * registers the spec as a server config file.
 */
package net.soltatra.chaosmod.reactor;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ReactorExpansionContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");

    public static final RegistryObject<Block> CHAMBER = BLOCKS.register("nova_reactor_chamber",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(8.0F, 40.0F).m_60999_()));
    public static final RegistryObject<Item> CHAMBER_ITEM = ITEMS.register("nova_reactor_chamber",
            () -> new BlockItem(CHAMBER.get(), new Item.Properties().m_41486_()));

    public static final RegistryObject<Block> GLASS = BLOCKS.register("nova_reactor_glass", NovaReactorGlassBlock::new);
    public static final RegistryObject<Item> GLASS_ITEM = ITEMS.register("nova_reactor_glass",
            () -> new BlockItem(GLASS.get(), new Item.Properties().m_41486_()));

    public static final RegistryObject<Block> WASTE_PORT = BLOCKS.register("nova_reactor_waste_fluid_port",
            () -> new NovaWastePortBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60913_(5.0F, 12.0F)));
    public static final RegistryObject<Item> WASTE_PORT_ITEM = ITEMS.register("nova_reactor_waste_fluid_port",
            () -> new BlockItem(WASTE_PORT.get(), new Item.Properties().m_41486_()));
    public static final RegistryObject<BlockEntityType<NovaWastePortEntity>> WASTE_ENTITY = ENTITIES.register("nova_reactor_waste_fluid_port",
            () -> BlockEntityType.Builder.m_155273_(NovaWastePortEntity::new, WASTE_PORT.get()).m_58966_(null));

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue VALIDATION_BUDGET;
    public static final ForgeConfigSpec.IntValue CACHE_CHECKS;

    private ReactorExpansionContent() {}

    static {
        ForgeConfigSpec.Builder spec = new ForgeConfigSpec.Builder();
        // Default 4096, kept by the spec within 128 through 65536. NovaReactorMeltdown also reads
        // this value as its per-tick step budget.
        VALIDATION_BUDGET = spec.comment("Maximum block reads per tick during reactor discovery and validation; does not cap reactor size.")
                .defineInRange("validationBlockReadsPerTick", 4096, 128, 65536);
        // Default 256, kept within 32 through 8192.
        CACHE_CHECKS = spec.comment("Cached block states checked per tick, in addition to immediate building events and loaded chunk checks.")
                .defineInRange("cachedBlockChecksPerTick", 256, 32, 8192);
        SPEC = spec.build();
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        // The file name sets where this server config is stored, and VALIDATION_BUDGET and
        // CACHE_CHECKS take their values from it once it is loaded.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "chaosmod-nova-reactor.toml");
    }
}
