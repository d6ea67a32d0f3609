// Stand-in for Forge's net.minecraftforge.fluids.capability.IFluidHandler, written from chaosmod's calls.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;
import org.jetbrains.annotations.NotNull;

public interface IFluidHandler
{
    enum FluidAction
    {
        EXECUTE, SIMULATE;

        public boolean execute()
        {
            return this == EXECUTE;
        }

        public boolean simulate()
        {
            return this == SIMULATE;
        }
    }

    int getTanks();

    @NotNull FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, @NotNull FluidStack stack);

    /** Returns how much (mB) was or would be filled. */
    int fill(FluidStack resource, FluidAction action);

    @NotNull FluidStack drain(FluidStack resource, FluidAction action);

    @NotNull FluidStack drain(int maxDrain, FluidAction action);
}
