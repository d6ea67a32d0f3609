// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher, written from chaosmod's calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** The entity renderers made from the registered providers; render draws one entity through its renderer. */
public class EntityRenderDispatcher
{
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /** camera */
    public Camera f_114358_ = new Camera();

    /** Host-internal: sets the renderer of a type. */
    public void hostSet(EntityType<?> type, EntityRenderer<?> renderer)
    {
        renderers.put(type, renderer);
    }

    /** getRenderer */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity)
    {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Host-internal: the renderer of a type, or null. */
    public EntityRenderer<?> hostRenderer(EntityType<?> type)
    {
        return renderers.get(type);
    }

    /** render(entity, x, y, z, yaw, partialTick, pose, buffers, light) */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int packedLight)
    {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null)
        {
            return;
        }
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.m_85849_();
    }
}
