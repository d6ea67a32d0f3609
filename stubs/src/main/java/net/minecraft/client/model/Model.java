// Stand-in for Minecraft's net.minecraft.client.model.Model, written from chaosmod's calls.
package net.minecraft.client.model;

import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class Model
{
    /** renderType */
    protected final Function<ResourceLocation, RenderType> f_103107_;

    public Model(Function<ResourceLocation, RenderType> renderType)
    {
        this.f_103107_ = renderType;
    }

    /** renderType(texture) */
    public final RenderType m_103119_(ResourceLocation texture)
    {
        return f_103107_.apply(texture);
    }

    /** renderToBuffer */
    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green,
            float blue, float alpha);
}
