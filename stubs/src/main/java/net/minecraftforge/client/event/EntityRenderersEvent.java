// Stand-in for Forge's net.minecraftforge.client.event.EntityRenderersEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent
{
    public static class RegisterLayerDefinitions extends EntityRenderersEvent
    {
        private final EntityModelSet modelSet;

        public RegisterLayerDefinitions(EntityModelSet modelSet)
        {
            this.modelSet = modelSet;
        }

        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier)
        {
            modelSet.hostRegister(layerLocation, supplier);
        }
    }

    public static class RegisterRenderers extends EntityRenderersEvent
    {
        private final Map<EntityType<?>, EntityRendererProvider<?>> entityProviders;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> entityProviders)
        {
            this.entityProviders = entityProviders;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider)
        {
            entityProviders.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider)
        {
            BlockEntityRenderers.m_173590_(type, provider);
        }
    }

    /**
     * Only getRenderer is offered; Forge's AddLayers also hands out the player skin renderers and
     * the entity model set.
     */
    public static class AddLayers extends EntityRenderersEvent
    {
        private final Map<EntityType<?>, EntityRenderer<?>> renderers;

        public AddLayers(Map<EntityType<?>, EntityRenderer<?>> renderers)
        {
            this.renderers = renderers;
        }

        @SuppressWarnings("unchecked")
        public <T extends net.minecraft.world.entity.LivingEntity, R extends net.minecraft.client.renderer.entity.LivingEntityRenderer<T, ? extends net.minecraft.client.model.EntityModel<T>>> R getRenderer(
                EntityType<? extends T> entityType)
        {
            return (R) renderers.get(entityType);
        }
    }
}
