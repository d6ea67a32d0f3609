// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.common.base.IRecipePair, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.api.common.base;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A selectable recipe: its id and its output; ordered for the selection list. */
public interface IRecipePair extends Comparable<IRecipePair>
{
    ResourceLocation getResourceLocation();

    ItemStack getOutput();
}
