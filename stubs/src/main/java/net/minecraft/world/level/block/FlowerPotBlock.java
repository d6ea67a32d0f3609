// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerPotBlock, written from chaosmod's calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A pot holding one plant; the empty pot keeps the plant id -> potted block map (Forge). */
public class FlowerPotBlock extends Block
{
    private final Map<ResourceLocation, Supplier<? extends Block>> fullPots;
    @Nullable private final Supplier<FlowerPotBlock> emptyPot;
    private final Supplier<? extends Block> plant;

    public FlowerPotBlock(@Nullable Supplier<FlowerPotBlock> emptyPot, Supplier<? extends Block> plant, BlockBehaviour.Properties properties)
    {
        super(properties);
        this.emptyPot = emptyPot;
        this.plant = plant;
        this.fullPots = emptyPot == null ? new HashMap<>() : Map.of();
    }

    public Block getPotted() { return plant.get(); }

    public FlowerPotBlock getEmptyPot() { return emptyPot == null ? this : emptyPot.get(); }

    /** Registers the potted block for a plant on the empty pot. */
    public void addPlant(ResourceLocation plantId, Supplier<? extends Block> pottedBlock)
    {
        if (emptyPot != null) throw new IllegalArgumentException("addPlant must be called on the empty pot");
        fullPots.put(plantId, pottedBlock);
    }

    public Map<ResourceLocation, Supplier<? extends Block>> getFullPotsView() { return java.util.Collections.unmodifiableMap(fullPots); }
}
