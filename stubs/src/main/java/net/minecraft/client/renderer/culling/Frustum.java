// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum, written from chaosmod's calls.
package net.minecraft.client.renderer.culling;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

import net.minecraft.world.phys.AABB;

/** The view frustum from the projection and view matrices, relative to the camera position. */
public class Frustum
{
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f view, Matrix4f projection)
    {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(view));
    }

    /** prepare(camX, camY, camZ) */
    public void m_113002_(double x, double y, double z)
    {
        this.camX = x;
        this.camY = y;
        this.camZ = z;
    }

    /** isVisible(box) */
    public boolean m_113029_(AABB box)
    {
        return intersection.testAab((float) (box.f_82288_ - camX), (float) (box.f_82289_ - camY), (float) (box.f_82290_ - camZ),
                (float) (box.f_82291_ - camX), (float) (box.f_82292_ - camY), (float) (box.f_82293_ - camZ));
    }
}
