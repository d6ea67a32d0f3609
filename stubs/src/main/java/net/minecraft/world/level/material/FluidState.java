// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written from chaosmod's calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;
import standin.TagStore;

/** A fluid with its level (8 = full) and whether it is falling. */
public final class FluidState
{
    private final Fluid fluid;
    private final int level;
    private final boolean falling;

    public FluidState(Fluid fluid, int level, boolean falling)
    {
        this.fluid = fluid;
        this.level = level;
        this.falling = falling;
    }

    int level()
    {
        return level;
    }

    public boolean falling()
    {
        return falling;
    }

    /** getType */
    public Fluid m_76152_()
    {
        return fluid;
    }

    /** isEmpty */
    public boolean m_76178_()
    {
        return fluid == Fluids.f_76191_;
    }

    public boolean isEmpty()
    {
        return m_76178_();
    }

    public boolean isSource()
    {
        return m_76170_();
    }

    /** getExplosionResistance */
    public float m_76155_()
    {
        return m_76178_() ? 0.0F : 100.0F;
    }

    /** isSource */
    public boolean m_76170_()
    {
        return fluid.m_7444_(this);
    }

    /** getAmount */
    public int m_76186_()
    {
        return fluid.m_7430_(this);
    }

    /** createLegacyBlock */
    public net.minecraft.world.level.block.state.BlockState m_76188_()
    {
        return fluid.m_5804_(this);
    }

    /** getShape: the fluid's surface box within its block */
    public net.minecraft.world.phys.shapes.VoxelShape m_76183_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos)
    {
        if (m_76178_())
        {
            return net.minecraft.world.phys.shapes.Shapes.empty();
        }
        boolean covered = level.m_6425_(pos.m_7494_()).m_76152_().m_6212_(fluid);
        return covered ? net.minecraft.world.phys.shapes.Shapes.block()
                : net.minecraft.world.phys.shapes.Shapes.box(0.0D, 0.0D, 0.0D, 1.0D, m_76186_() / 9.0D, 1.0D);
    }

    /** is(tag) */
    public boolean m_205070_(TagKey<Fluid> tag)
    {
        // The empty fluid never matches a tag here; Minecraft checks the empty fluid's tags like
        // any other fluid's.
        return !m_76178_() && TagStore.contains(tag, ForgeRegistries.FLUIDS.getKey(fluid));
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares values, because this stub can make several objects for one state; Minecraft
        // shares one object per state.
        return this == o || (o instanceof FluidState other && other.fluid == fluid && other.level == level && other.falling == falling);
    }

    @Override
    public int hashCode()
    {
        return System.identityHashCode(fluid) * 31 + level * 2 + (falling ? 1 : 0);
    }

    @Override
    public String toString()
    {
        return "FluidState[" + ForgeRegistries.FLUIDS.getKey(fluid) + ", level=" + level + (falling ? ", falling" : "") + "]";
    }
}
