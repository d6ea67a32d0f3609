// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider, written from chaosmod's calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity>
{
    /** create */
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Unlike Minecraft's context, this stub's Context only stores its arguments and offers no
     * getters, not even bakeLayer.
     */
    class Context
    {
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
        private final EntityRenderDispatcher entityRenderer;
        private final ItemRenderer itemRenderer;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityRenderDispatcher entityRenderer,
                ItemRenderer itemRenderer, EntityModelSet modelSet, Font font)
        {
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
            this.entityRenderer = entityRenderer;
            this.itemRenderer = itemRenderer;
            this.modelSet = modelSet;
            this.font = font;
        }
    }
}
