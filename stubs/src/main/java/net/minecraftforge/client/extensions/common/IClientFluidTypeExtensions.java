// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions, written from chaosmod's calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions
{
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() { };

    default int getTintColor()
    {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture()
    {
        return null;
    }

    default ResourceLocation getFlowingTexture()
    {
        return null;
    }

    default ResourceLocation getOverlayTexture()
    {
        return null;
    }
}
