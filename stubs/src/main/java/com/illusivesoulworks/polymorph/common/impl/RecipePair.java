// Stand-in for Polymorph's com.illusivesoulworks.polymorph.common.impl.RecipePair, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.common.impl;

import java.util.Objects;

import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Ordered by the output's name, then by recipe id; equal when both compare equal. */
public class RecipePair implements IRecipePair
{
    private final ResourceLocation id;
    private final ItemStack output;

    public RecipePair(ResourceLocation id, ItemStack output)
    {
        this.id = id;
        this.output = output;
    }

    @Override
    public ResourceLocation getResourceLocation()
    {
        return id;
    }

    @Override
    public ItemStack getOutput()
    {
        return output;
    }

    @Override
    public int compareTo(IRecipePair other)
    {
        int byName = output.m_41786_().getString().compareTo(other.getOutput().m_41786_().getString());
        return byName != 0 ? byName : id.toString().compareTo(other.getResourceLocation().toString());
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IRecipePair other && compareTo(other) == 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, output.m_41786_().getString());
    }

    @Override
    public String toString()
    {
        return id + " -> " + output.m_41786_().getString();
    }
}
