/*
 * Declares the reprocessor content under the "chaosmod" namespace and hooks it into Forge
 * registration: per-part blocks and their items, a source and flowing waste fluid with a fluid
 * type, liquid block and bucket, two block entity types and a menu type. Every entry is a
 * supplier, so nothing is constructed until the registries fire after register(bus) attaches the
 * six deferred registers. Part blocks are kept in BLOCKS so block(part) can resolve them later,
 * and isWaste tests fluid stacks against both forms of the waste fluid.
 */
package net.soltatra.chaosmod.reprocessor;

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
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ReprocessorContent {
    public static final DeferredRegister<Block> BLOCK_REGISTRY = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "chaosmod");
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "chaosmod");
    /**
     * Filled by the static block with one entry per ReprocessorPart value, so lookups through
     * block(part) find an entry for every part.
     */
    public static final EnumMap<ReprocessorPart, RegistryObject<Block>> BLOCKS = new EnumMap<>(ReprocessorPart.class);

    public static final RegistryObject<FluidType> WASTE_TYPE = FLUID_TYPES.register("nova_waste", NovaWasteType::new);
    /**
     * The properties are built inside the supplier, when WASTE_BLOCK and WASTE_BUCKET are already
     * assigned; building them while these fields initialize would pass null for the two fields
     * declared below.
     */
    public static final RegistryObject<ForgeFlowingFluid.Source> NOVA_WASTE = FLUIDS.register("nova_waste", () -> new ForgeFlowingFluid.Source(fluidProperties()));
    public static final RegistryObject<ForgeFlowingFluid.Flowing> FLOWING_WASTE = FLUIDS.register("flowing_nova_waste", () -> new ForgeFlowingFluid.Flowing(fluidProperties()));
    public static final RegistryObject<LiquidBlock> WASTE_BLOCK = BLOCK_REGISTRY.register("nova_waste", () -> new LiquidBlock(NOVA_WASTE, BlockBehaviour.Properties.m_60926_(Blocks.f_49990_).m_60953_(state -> 4).m_222994_()));
    public static final RegistryObject<Item> WASTE_BUCKET = ITEMS.register("nova_waste_bucket", () -> new BucketItem(NOVA_WASTE, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41486_()));
    /**
     * block(CORE) runs inside the supplier, so it relies on blocks being registered before block
     * entity types.
     */
    public static final RegistryObject<BlockEntityType<ReprocessorMachineEntity>> MACHINE_ENTITY = ENTITIES.register("nova_waste_reprocessor", () -> BlockEntityType.Builder.m_155273_(ReprocessorMachineEntity::new, block(ReprocessorPart.CORE)).m_58966_(null));
    /**
     * One port entity type is shared by four parts, so each of these blocks gets a
     * ReprocessorPortEntity.
     */
    public static final RegistryObject<BlockEntityType<ReprocessorPortEntity>> PORT_ENTITY = ENTITIES.register("nova_waste_reprocessor_port", () -> BlockEntityType.Builder.m_155273_(ReprocessorPortEntity::new, block(ReprocessorPart.FLUID_PORT), block(ReprocessorPart.ITEM_PORT), block(ReprocessorPart.ENERGY_PORT), block(ReprocessorPart.TERMINAL)).m_58966_(null));
    public static final RegistryObject<MenuType<ReprocessorMenu>> MENU = MENUS.register("nova_waste_reprocessor", () -> IForgeMenuType.create(ReprocessorMenu::new));

    static {
        // Runs after the field initializers above and, because register(bus) is a method of this
        // class, always before the registers are attached, so every part is registered.
        for (ReprocessorPart part : ReprocessorPart.values()) {
            RegistryObject<Block> entry = BLOCK_REGISTRY.register(part.id, () -> ReprocessorBlock.create(part));
            BLOCKS.put(part, entry);
            // entry.get() is deferred to item registration; CORE's item gets one more property
            // call than the other parts' items.
            ITEMS.register(part.id, () -> new BlockItem(entry.get(), part == ReprocessorPart.CORE ? new Item.Properties().m_41487_(1).m_41486_() : new Item.Properties().m_41486_()));
        }
    }

    public static Block block(ReprocessorPart part) {
        // Usable only once blocks are registered; BLOCKS.get returns the entry, and the inner
        // get() resolves the actual block.
        return BLOCKS.get(part).get();
    }

    public static boolean isWaste(FluidStack stack) {
        // Both the source and the flowing fluid count, so a stack of flowing waste also passes;
        // empty stacks are rejected before the fluid is read.
        return !stack.isEmpty() && (stack.getFluid() == NOVA_WASTE.get() || stack.getFluid() == FLOWING_WASTE.get());
    }

    /**
     * Called once per fluid supplier, so the source and flowing fluids each get their own
     * Properties instance with the same settings.
     */
    private static ForgeFlowingFluid.Properties fluidProperties() {
        return new ForgeFlowingFluid.Properties(WASTE_TYPE, NOVA_WASTE, FLOWING_WASTE)
                .block(WASTE_BLOCK).bucket(WASTE_BUCKET).tickRate(15).levelDecreasePerBlock(1)
                .slopeFindDistance(2);
    }

    public static void register(IEventBus bus) {
        BLOCK_REGISTRY.register(bus);
        ITEMS.register(bus);
        FLUIDS.register(bus);
        FLUID_TYPES.register(bus);
        ENTITIES.register(bus);
        MENUS.register(bus);
        // The server config is registered together with the content, written to the named file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ReprocessorConfig.SPEC, "chaosmod-nova-waste-reprocessor.toml");
    }

    private ReprocessorContent() {
    }
}
