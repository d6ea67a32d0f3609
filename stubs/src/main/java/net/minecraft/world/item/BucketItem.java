// Stand-in for Minecraft's net.minecraft.world.item.BucketItem, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A bucket holding one fluid (the empty bucket holds Fluids EMPTY); FluidUtil fills and empties them. */
public class BucketItem extends Item
{
    private final Supplier<? extends Fluid> fluidSupplier;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties)
    {
        super(properties);
        this.fluidSupplier = fluid;
    }

    public Fluid getFluid()
    {
        Fluid fluid = fluidSupplier.get();
        return fluid == null ? Fluids.f_76191_ : fluid;
    }
}
