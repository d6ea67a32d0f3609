// Stand-in for Forge's net.minecraftforge.fluids.ForgeFlowingFluid, written from chaosmod's calls.
package net.minecraftforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FlowingFluid;
import org.jetbrains.annotations.Nullable;

/** A mod fluid pair (source + flowing) described by a Properties object. */
public abstract class ForgeFlowingFluid extends FlowingFluid
{
    private final Supplier<? extends FluidType> fluidType;
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;
    @Nullable
    private final Supplier<? extends Item> bucket;
    @Nullable
    private final Supplier<? extends LiquidBlock> block;
    private final int tickRate;
    private final int levelDecreasePerBlock;
    private final int slopeFindDistance;

    protected ForgeFlowingFluid(Properties properties)
    {
        this.fluidType = properties.fluidType;
        this.source = properties.still;
        this.flowing = properties.flowing;
        this.bucket = properties.bucket;
        this.block = properties.block;
        this.tickRate = properties.tickRate;
        this.levelDecreasePerBlock = properties.levelDecreasePerBlock;
        this.slopeFindDistance = properties.slopeFindDistance;
    }

    @Override
    public FluidType getFluidType()
    {
        return fluidType.get();
    }

    @Override
    public Fluid m_5615_()
    {
        return source.get();
    }

    @Override
    public Fluid m_5613_()
    {
        return flowing.get();
    }

    @Override
    public Item m_6859_()
    {
        return bucket != null ? bucket.get() : Items.f_41852_;
    }

    /** The liquid block placed for this fluid, if any. */
    @Override
    protected @Nullable LiquidBlock liquidBlock()
    {
        return block != null ? block.get() : null;
    }

    @Override
    public int m_6718_(net.minecraft.world.level.LevelAccessor level)
    {
        return tickRate;
    }

    public int levelDecreasePerBlock()
    {
        return levelDecreasePerBlock;
    }

    public int slopeFindDistance()
    {
        return slopeFindDistance;
    }

    public static class Source extends ForgeFlowingFluid
    {
        public Source(Properties properties)
        {
            // Forge's Source also reports isSource true and an amount of 8; this stub's Source
            // adds nothing beyond passing the properties on.
            super(properties);
        }
    }

    public static class Flowing extends ForgeFlowingFluid
    {
        public Flowing(Properties properties)
        {
            // Forge's Flowing also adds the LEVEL property to its state definition, reads its
            // amount from it and reports isSource false; this stub's Flowing only passes the
            // properties on.
            super(properties);
        }
    }

    public static class Properties
    {
        private final Supplier<? extends FluidType> fluidType;
        private final Supplier<? extends Fluid> still;
        private final Supplier<? extends Fluid> flowing;
        private Supplier<? extends Item> bucket;
        private Supplier<? extends LiquidBlock> block;
        private int tickRate = 5;
        private int levelDecreasePerBlock = 1;
        private int slopeFindDistance = 4;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing)
        {
            this.fluidType = fluidType;
            this.still = still;
            this.flowing = flowing;
        }

        public Properties bucket(Supplier<? extends Item> bucket)
        {
            this.bucket = bucket;
            return this;
        }

        public Properties block(Supplier<? extends LiquidBlock> block)
        {
            this.block = block;
            return this;
        }

        public Properties tickRate(int tickRate)
        {
            this.tickRate = tickRate;
            return this;
        }

        public Properties levelDecreasePerBlock(int levelDecreasePerBlock)
        {
            this.levelDecreasePerBlock = levelDecreasePerBlock;
            return this;
        }

        public Properties slopeFindDistance(int slopeFindDistance)
        {
            this.slopeFindDistance = slopeFindDistance;
            return this;
        }
    }
}
