// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid, written from chaosmod's calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fluids.FluidType;

/** A kind of fluid; its default state is the source state (EMPTY's is the empty state). */
public abstract class Fluid
{
    private FluidState defaultState;

    /** defaultFluidState */
    public FluidState m_76145_()
    {
        if (defaultState == null)
        {
            defaultState = new FluidState(this, 8, false);
        }
        return defaultState;
    }

    /** isSame: the same fluid, its source and flowing forms counting as one */
    public boolean m_6212_(Fluid other)
    {
        return other == this;
    }

    /** getBucket */
    public Item m_6859_()
    {
        return Items.f_41852_;
    }

    /** isSource(state) */
    public boolean m_7444_(FluidState state)
    {
        return false;
    }

    /** getAmount(state) */
    public int m_7430_(FluidState state)
    {
        return state.level();
    }

    /** getTickDelay: ticks between flow updates */
    public int m_6718_(net.minecraft.world.level.LevelAccessor level)
    {
        return 5;
    }

    /** createLegacyBlock: the block state that shows this fluid state in the world */
    protected net.minecraft.world.level.block.state.BlockState m_5804_(FluidState state)
    {
        return net.minecraft.world.level.block.Blocks.AIR.m_49966_();
    }

    public abstract FluidType getFluidType();
}
