// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity>
{
    /** create */
    EntityRenderer<T> m_174009_(Context context);

    /**
     * Holds fewer parts than Minecraft's context and has no getters for the font or model set.
     */
    class Context
    {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final ItemRenderer itemRenderer;
        private final EntityModelSet modelSet;
        private final Font font;

        public Context(EntityRenderDispatcher entityRenderDispatcher, ItemRenderer itemRenderer, EntityModelSet modelSet, Font font)
        {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.itemRenderer = itemRenderer;
            this.modelSet = modelSet;
            this.font = font;
        }

        /** getEntityRenderDispatcher */
        public EntityRenderDispatcher m_174022_()
        {
            return entityRenderDispatcher;
        }

        /** getItemRenderer */
        public ItemRenderer m_174025_()
        {
            return itemRenderer;
        }

        /** bakeLayer */
        public ModelPart m_174023_(ModelLayerLocation location)
        {
            return modelSet.m_171103_(location);
        }
    }
}
