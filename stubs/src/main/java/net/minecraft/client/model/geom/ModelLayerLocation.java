// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation, written from chaosmod's calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayerLocation
{
    private final ResourceLocation model;
    private final String layer;

    public ModelLayerLocation(ResourceLocation model, String layer)
    {
        this.model = model;
        this.layer = layer;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ModelLayerLocation o && model.equals(o.model) && layer.equals(o.layer);
    }

    @Override
    public int hashCode()
    {
        return 31 * model.hashCode() + layer.hashCode();
    }

    @Override
    public String toString()
    {
        return model + "#" + layer;
    }
}
