/*
 * Declares all Stellar multiblock content for the "chaosmod" namespace: one block and one block
 * item for each StellarPart, two fluid families (stellar and darklight), each with a type, source,
 * flowing variant, liquid block and bucket, plus two block entity types and a menu. Every entry is
 * a deferred supplier held as a RegistryObject, so the fluid, block and bucket can refer to each
 * other before any of them exists. Nothing is built until register(bus) attaches the six
 * DeferredRegisters to the event bus and Forge fires the registry events. block(part) is the
 * shared lookup that later code, including the block entity suppliers, uses once blocks exist.
 */
package net.soltatra.chaosmod.stellar;

import java.util.EnumMap;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the stellar multiblock blocks, fluids, block entities and menu. */
public final class StellarContent {
    /**
     * All six registers only queue suppliers; a supplier runs when Forge fires the event for its
     * own registry.
     */
    public static final DeferredRegister<Block> BLOCK_REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "chaosmod");
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    /**
     * The static block below fills this map with one entry per StellarPart. Static initializers
     * run in textual order, so this field must stay above that block or the loop would write into
     * a null map.
     */
    public static final EnumMap<StellarPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(StellarPart.class);

    public static final RegistryObject<FluidType> LIQUID_TYPE = FLUID_TYPES.register("stellar_liquid", StellarLiquidType::new);
    /**
     * Source and flowing each build their own Properties, but both name the same RegistryObject
     * handles. The cycle between fluid, block and bucket only works because those handles are
     * resolved later, not at construction.
     */
    public static final RegistryObject<ForgeFlowingFluid.Source> STELLAR_LIQUID = FLUIDS.register("stellar_liquid",
            () -> new ForgeFlowingFluid.Source(fluidProperties()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> FLOWING_LIQUID = FLUIDS.register("flowing_stellar_liquid",
            () -> new ForgeFlowingFluid.Flowing(fluidProperties()));
    /**
     * The state lambda passed to m_60953_ ignores its argument and returns 9 here; the darklight
     * block uses 7.
     */
    public static final RegistryObject<LiquidBlock> LIQUID_BLOCK = BLOCK_REGISTRY.register("stellar_liquid",
            () -> new LiquidBlock(STELLAR_LIQUID, BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_60953_(state -> 9).m_222994_()));
    public static final RegistryObject<Item> LIQUID_BUCKET = ITEMS.register("stellar_liquid_bucket",
            () -> new BucketItem(STELLAR_LIQUID, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41486_()));

    public static final RegistryObject<FluidType> DARKLIGHT_LIQUID_TYPE =
            FLUID_TYPES.register("darklight_liquid", DarklightLiquidType::new);
    public static final RegistryObject<ForgeFlowingFluid.Source> DARKLIGHT_LIQUID = FLUIDS.register("darklight_liquid",
            () -> new ForgeFlowingFluid.Source(darklightFluidProperties()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> FLOWING_DARKLIGHT_LIQUID =
            FLUIDS.register("flowing_darklight_liquid", () -> new ForgeFlowingFluid.Flowing(darklightFluidProperties()));
    public static final RegistryObject<LiquidBlock> DARKLIGHT_LIQUID_BLOCK = BLOCK_REGISTRY.register("darklight_liquid",
            () -> new LiquidBlock(DARKLIGHT_LIQUID,
                    BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_60953_(state -> 7).m_222994_()));
    public static final RegistryObject<Item> DARKLIGHT_LIQUID_BUCKET = ITEMS.register("darklight_liquid_bucket",
            () -> new BucketItem(DARKLIGHT_LIQUID,
                    new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41486_()));

    static {
        // Each part's block and a same-named BlockItem are registered under part.id. The item
        // supplier calls block.get() only when it runs, which is after Forge has registered
        // blocks.
        for (StellarPart part : StellarPart.values()) {
            RegistryObject<Block> block = BLOCK_REGISTRY.register(part.id, () -> StellarBlock.create(part));
            BLOCKS.put(part, block);
            ITEMS.register(part.id, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    /**
     * These suppliers call block(...), so they rely on the stellar blocks already being
     * registered. The machine type covers the two controllers and the port type covers the five
     * port parts.
     */
    public static final RegistryObject<BlockEntityType<StellarMachineEntity>> MACHINE_ENTITY =
            ENTITIES.register("stellar_machine", () -> BlockEntityType.Builder.m_155273_(StellarMachineEntity::new,
                    block(StellarPart.LIQUEFIER_CONTROLLER), block(StellarPart.REACTOR_CONTROLLER)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<StellarPortEntity>> PORT_ENTITY =
            ENTITIES.register("stellar_port", () -> BlockEntityType.Builder.m_155273_(StellarPortEntity::new,
                    block(StellarPart.LIQUEFIER_ITEM_PORT), block(StellarPart.FLUID_PORT),
                    block(StellarPart.LIQUEFIER_ENERGY_PORT), block(StellarPart.STABILIZER_PORT),
                    block(StellarPart.REACTOR_ENERGY_PORT)).m_58966_(null));
    public static final RegistryObject<MenuType<StellarMenu>> MENU =
            MENUS.register("stellar_machine", () -> IForgeMenuType.create(StellarMenu::new));

    /**
     * Every StellarPart has a map entry from the static loop, but RegistryObject.get() fails if
     * this is called before block registration has finished.
     */
    public static Block block(StellarPart part) { return BLOCKS.get(part).get(); }

    /**
     * Called once for the source fluid and once for the flowing fluid, so each gets a fresh
     * Properties object with the same type, block and bucket handles.
     */
    private static ForgeFlowingFluid.Properties fluidProperties() {
        return new ForgeFlowingFluid.Properties(LIQUID_TYPE, STELLAR_LIQUID, FLOWING_LIQUID)
                .block(LIQUID_BLOCK).bucket(LIQUID_BUCKET).tickRate(10).levelDecreasePerBlock(1).slopeFindDistance(3);
    }

    /**
     * Same settings as fluidProperties() except tickRate 12 instead of 10, so darklight liquid
     * updates its flow less often.
     */
    private static ForgeFlowingFluid.Properties darklightFluidProperties() {
        return new ForgeFlowingFluid.Properties(DARKLIGHT_LIQUID_TYPE, DARKLIGHT_LIQUID, FLOWING_DARKLIGHT_LIQUID)
                .block(DARKLIGHT_LIQUID_BLOCK).bucket(DARKLIGHT_LIQUID_BUCKET).tickRate(12).levelDecreasePerBlock(1)
                .slopeFindDistance(3);
    }

    /**
     * Must be called before Forge fires the registry events, or the queued suppliers never run.
     * Each DeferredRegister listens only for its own registry, so the order of these six calls
     * does not decide registration order.
     */
    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus);
        ITEMS.register(bus);
        FLUIDS.register(bus);
        FLUID_TYPES.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // StellarConfig values such as the liquefier buffer and ignition FE, which the game tests
        // read, come from the server config registered here.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, StellarConfig.SPEC, "chaosmod-stellar-energy.toml");
    }
}
