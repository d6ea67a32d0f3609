// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/** Keeps the render layer set for each block and fluid. */
public class ItemBlockRenderTypes
{
    private static final Map<Block, RenderType> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<Fluid, RenderType> FLUIDS = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType type)
    {
        BLOCKS.put(block, type);
    }

    public static void setRenderLayer(Fluid fluid, RenderType type)
    {
        FLUIDS.put(fluid, type);
    }

    /** Host-internal: the layer set for a block, solid when none was set. */
    public static RenderType hostLayer(Block block)
    {
        return BLOCKS.getOrDefault(block, RenderType.m_110451_());
    }

    public static RenderType hostLayer(Fluid fluid)
    {
        return FLUIDS.getOrDefault(fluid, RenderType.m_110451_());
    }
}
