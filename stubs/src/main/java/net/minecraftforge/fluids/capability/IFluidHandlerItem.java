// Stand-in for Forge's net.minecraftforge.fluids.capability.IFluidHandlerItem, written from chaosmod's calls.
package net.minecraftforge.fluids.capability;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public interface IFluidHandlerItem extends IFluidHandler
{
    /** The container after the fill/drain (e.g. an empty bucket after draining a full one). */
    @NotNull ItemStack getContainer();
}
