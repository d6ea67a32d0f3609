// Stand-in for Minecraft's net.minecraft.world.WorldlyContainer, written from chaosmod's calls.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A container whose slots depend on the face it is reached through (host-internal names). */
public interface WorldlyContainer extends Container
{
    int[] getSlotsForFace(Direction side);

    boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side);

    boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side);
}
