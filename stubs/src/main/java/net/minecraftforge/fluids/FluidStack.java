// Stand-in for Forge's net.minecraftforge.fluids.FluidStack, written from chaosmod's calls.
package net.minecraftforge.fluids;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

/** An amount (mB) of one fluid, with optional NBT. */
public class FluidStack
{
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;
    @Nullable
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount)
    {
        // A null fluid is turned into the empty fluid here, giving an empty stack; Forge's
        // constructor instead throws IllegalArgumentException for a null fluid.
        this.fluid = fluid == null ? Fluids.f_76191_ : fluid;
        this.amount = amount;
    }

    public FluidStack(Fluid fluid, int amount, @Nullable CompoundTag nbt)
    {
        this(fluid, amount);
        if (nbt != null)
        {
            this.tag = nbt.m_6426_();
        }
    }

    public FluidStack(FluidStack stack, int amount)
    {
        this(stack.getFluid(), amount, stack.tag);
    }

    public Fluid getFluid()
    {
        return isEmpty() ? Fluids.f_76191_ : fluid;
    }

    public FluidType getFluidType()
    {
        return getFluid().getFluidType();
    }

    public boolean isEmpty()
    {
        return this == EMPTY || fluid == Fluids.f_76191_ || amount <= 0;
    }

    public int getAmount()
    {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount)
    {
        if (this == EMPTY)
        {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.amount = amount;
    }

    public void grow(int amount)
    {
        setAmount(this.amount + amount);
    }

    public void shrink(int amount)
    {
        setAmount(this.amount - amount);
    }

    public boolean hasTag()
    {
        return tag != null;
    }

    public @Nullable CompoundTag getTag()
    {
        return tag;
    }

    public void setTag(@Nullable CompoundTag tag)
    {
        if (this == EMPTY)
        {
            throw new IllegalStateException("Can't modify the empty stack.");
        }
        this.tag = tag;
    }

    public CompoundTag getOrCreateTag()
    {
        if (tag == null)
        {
            setTag(new CompoundTag());
        }
        return tag;
    }

    public Component getDisplayName()
    {
        return getFluidType().getDescription();
    }

    public FluidStack copy()
    {
        return new FluidStack(getFluid(), getAmount(), tag);
    }

    /** Same fluid and same NBT (amount not compared). */
    public boolean isFluidEqual(FluidStack other)
    {
        return getFluid() == other.getFluid() && java.util.Objects.equals(tag, other.tag);
    }

    public CompoundTag writeToNBT(CompoundTag nbt)
    {
        ResourceLocation key = ForgeRegistries.FLUIDS.getKey(getFluid());
        nbt.m_128359_("FluidName", key == null ? "minecraft:empty" : key.toString());
        nbt.m_128405_("Amount", getAmount());
        if (tag != null)
        {
            nbt.m_128365_("Tag", tag);
        }
        return nbt;
    }

    public static FluidStack loadFluidStackFromNBT(@Nullable CompoundTag nbt)
    {
        if (nbt == null || !nbt.m_128425_("FluidName", 8))
        {
            return EMPTY;
        }
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(nbt.m_128461_("FluidName")));
        if (fluid == null || fluid == Fluids.f_76191_)
        {
            return EMPTY;
        }
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128425_("Tag", 10))
        {
            stack.tag = nbt.m_128469_("Tag");
        }
        return stack;
    }

    @Override
    public String toString()
    {
        return getAmount() + "mB " + ForgeRegistries.FLUIDS.getKey(getFluid());
    }
}
