// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderers, written from chaosmod's calls.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The renderer providers by block entity type (the dispatcher makes the renderers from them). */
public class BlockEntityRenderers
{
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    /** register */
    public static synchronized <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider)
    {
        PROVIDERS.put(type, provider);
    }

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider)
    {
        m_173590_(type, provider);
    }

    /** Host-internal: every provider registered. */
    public static synchronized Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> hostProviders()
    {
        return new LinkedHashMap<>(PROVIDERS);
    }
}
