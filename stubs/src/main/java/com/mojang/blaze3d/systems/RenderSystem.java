// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem, written from chaosmod's calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** Keeps the render state the mod sets (shader, colour, textures, blend, depth, cull) as plain values. */
public class RenderSystem
{
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final ResourceLocation[] shaderTextures = new ResourceLocation[12];
    private static ShaderInstance shader;
    private static boolean blend;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static boolean cull = true;
    private static String blendFunc = "default";

    public static void setShader(Supplier<ShaderInstance> supplier)
    {
        // The supplier runs at once on whatever thread calls; Minecraft defers it to the render
        // thread when called from elsewhere.
        shader = supplier.get();
    }

    public static void setShaderColor(float red, float green, float blue, float alpha)
    {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor()
    {
        return shaderColor;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture)
    {
        // Only the location is kept, where Minecraft stores the texture's GL id; a unit outside 0
        // to 11 throws here, while Minecraft ignores it.
        shaderTextures[unit] = texture;
    }

    public static ResourceLocation hostShaderTexture(int unit)
    {
        return shaderTextures[unit];
    }

    public static void enableBlend()
    {
        blend = true;
    }

    public static void disableBlend()
    {
        blend = false;
    }

    public static boolean hostBlend()
    {
        return blend;
    }

    public static void defaultBlendFunc()
    {
        blendFunc = "default";
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha)
    {
        blendFunc = srcColor + "," + dstColor + "," + srcAlpha + "," + dstAlpha;
    }

    public static String hostBlendFunc()
    {
        return blendFunc;
    }

    public static void enableDepthTest()
    {
        depthTest = true;
    }

    public static void disableDepthTest()
    {
        depthTest = false;
    }

    public static void depthMask(boolean mask)
    {
        depthMask = mask;
    }

    public static void enableCull()
    {
        cull = true;
    }

    public static void disableCull()
    {
        cull = false;
    }

    public static boolean hostDepthTest()
    {
        return depthTest;
    }

    public static boolean hostDepthMask()
    {
        return depthMask;
    }

    public static boolean hostCull()
    {
        return cull;
    }
}
