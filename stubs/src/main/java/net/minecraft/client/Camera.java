// Stand-in for Minecraft's net.minecraft.client.Camera, written from chaosmod's calls.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The camera at the eyes of the entity it follows (set up by the host each frame). */
public class Camera
{
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private Entity entity;
    private boolean initialized;

    /** Host-internal: places the camera at the entity's eyes. */
    public void hostSetup(Entity entity, float partialTick)
    {
        this.entity = entity;
        this.initialized = entity != null;
        if (entity != null)
        {
            this.position = entity.m_146892_();
            this.xRot = entity.m_146909_();
            this.yRot = entity.m_146908_();
        }
    }

    /** getPosition */
    public Vec3 m_90583_()
    {
        return position;
    }

    /** getXRot */
    public float m_90589_()
    {
        return xRot;
    }

    /** getYRot */
    public float m_90590_()
    {
        return yRot;
    }

    /** rotation */
    public Quaternionf m_253121_()
    {
        return new Quaternionf().rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 getPosition() { return m_90583_(); }
}
