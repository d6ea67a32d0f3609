/*
 * Registers one fluid cable block and matching block item per tier, plus one block entity type
 * shared by all of them, through three deferred registers. The static block fills the
 * tier-to-block map at class load, so block() can answer before the registries fire. register must
 * be called with the mod event bus so all three registers take effect.
 */
package net.soltatra.chaosmod.fluidtransport;

import java.util.EnumMap;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class FluidCableContent {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "chaosmod");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "chaosmod");
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "chaosmod");

    /**
     * EnumMap keeps tier order, so the entity type's block array lists the tiers in declaration
     * order.
     */
    private static final EnumMap<FluidCableTier, RegistryObject<Block>> CABLES = new EnumMap<>(FluidCableTier.class);
    public static final RegistryObject<BlockEntityType<FluidCableEntity>> CABLE_ENTITY;

    static {
        for (FluidCableTier tier : FluidCableTier.values()) {
            String id = tier.id + "_fluid_cable";
            // The entry is captured for the item supplier below, which resolves it only when the
            // item is created.
            RegistryObject<Block> entry = BLOCKS.register(id, () -> new FluidCableBlock(
                    tier, BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F).m_60918_(SoundType.f_56743_).m_60955_()));
            CABLES.put(tier, entry);
            // Tiers from DARKLIGHT upward, by ordinal, get Item.Properties with m_41486_ applied;
            // lower tiers use plain properties.
            ITEMS.register(id, () -> new BlockItem(entry.get(), tier.ordinal() >= FluidCableTier.DARKLIGHT.ordinal()
                    ? new Item.Properties().m_41486_() : new Item.Properties()));
        }
        // Blocks are resolved inside the supplier, so the entity type is built only after the tier
        // blocks exist. The single type is valid on every tier's block.
        CABLE_ENTITY = ENTITIES.register("fluid_cable", () -> BlockEntityType.Builder.m_155273_(FluidCableEntity::new,
                CABLES.values().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));
    }

    private FluidCableContent() {}

    /**
     * Returns the entry filled in during class initialisation, so any FluidCableTier value has
     * one.
     */
    public static RegistryObject<Block> block(FluidCableTier tier) {
        return CABLES.get(tier);
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
    }
}
