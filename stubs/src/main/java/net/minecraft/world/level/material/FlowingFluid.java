// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid, written from chaosmod's calls.
package net.minecraft.world.level.material;

/** A fluid that has a source form and a flowing form. */
public abstract class FlowingFluid extends Fluid
{
    /** getSource (the source fluid of this pair) */
    public abstract Fluid m_5615_();

    /** getFlowing (the flowing fluid of this pair) */
    public abstract Fluid m_5613_();

    /** States of this fluid by level 0..8 and falling flag, made once each. */
    private final FluidState[] states = new FluidState[18];

    private FluidState state(Fluid fluid, int level, boolean falling)
    {
        if (!(fluid instanceof FlowingFluid flowing))
        {
            return new FluidState(fluid, level, falling);
        }
        int index = Math.max(0, Math.min(8, level)) * 2 + (falling ? 1 : 0);
        if (flowing.states[index] == null)
        {
            flowing.states[index] = new FluidState(fluid, level, falling);
        }
        return flowing.states[index];
    }

    /** getSource(falling): the full source state */
    public FluidState m_76068_(boolean falling)
    {
        return state(m_5615_(), 8, falling);
    }

    /** getFlowing(level, falling) */
    public FluidState m_75953_(int level, boolean falling)
    {
        return state(m_5613_(), level, falling);
    }

    @Override
    public boolean m_6212_(Fluid other)
    {
        return other == m_5615_() || other == m_5613_();
    }

    @Override
    public boolean m_7444_(FluidState state)
    {
        return this == m_5615_() && state.level() == 8;
    }

    /** The liquid block of this fluid pair (null when it has none). */
    protected net.minecraft.world.level.block.Block liquidBlock()
    {
        return null;
    }

    /** Legacy LEVEL value: 0 for a source, 8 - amount for flowing, +8 when falling. */
    @Override
    protected net.minecraft.world.level.block.state.BlockState m_5804_(FluidState state)
    {
        net.minecraft.world.level.block.Block block = liquidBlock();
        if (block == null)
        {
            return super.m_5804_(state);
        }
        int legacy = m_7444_(state) ? 0 : 8 - Math.min(state.level(), 8) + (state.falling() ? 8 : 0);
        return block.m_49966_().m_61124_(net.minecraft.world.level.block.LiquidBlock.f_54688_, legacy);
    }

    @Override
    public FluidState m_76145_()
    {
        return this == m_5615_() ? m_76068_(false) : m_75953_(7, false);
    }
}
