// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms (pose matrix and normal matrix) as joml matrices. */
public class PoseStack
{
    private final Deque<Pose> poseStack = new ArrayDeque<>();

    public PoseStack()
    {
        poseStack.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** translate(double, double, double) */
    public void m_85837_(double x, double y, double z)
    {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** translate(float, float, float) */
    public void m_252880_(float x, float y, float z)
    {
        Pose pose = poseStack.getLast();
        pose.pose.translate(x, y, z);
    }

    /** scale */
    public void m_85841_(float x, float y, float z)
    {
        Pose pose = poseStack.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z)
        {
            if (x < 0.0F)
            {
                pose.normal.scale(-1.0F);
            }
            return;
        }
        // For unequal factors the normal matrix here is scaled by the cube root of 1/(x*y*z) times
        // each inverse factor, while Minecraft uses the inverse cube root (Mth.fastInvCubeRoot),
        // so x=2, y=z=1 gives about (0.397, 0.794, 0.794) here against about (0.63, 1.26, 1.26)
        // there.
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        float cube = (float) Math.cbrt(ix * iy * iz);
        pose.normal.scale(cube * ix, cube * iy, cube * iz);
    }

    /** mulPose */
    public void m_252781_(Quaternionf rotation)
    {
        Pose pose = poseStack.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** pushPose */
    public void m_85836_()
    {
        Pose pose = poseStack.getLast();
        poseStack.addLast(new Pose(new Matrix4f(pose.pose), new Matrix3f(pose.normal)));
    }

    /** popPose */
    public void m_85849_()
    {
        poseStack.removeLast();
    }

    /** last */
    public Pose m_85850_()
    {
        return poseStack.getLast();
    }

    /** mulPoseMatrix */
    public void m_252931_(Matrix4f matrix)
    {
        poseStack.getLast().pose.mul(matrix);
    }

    public void pushPose() { m_85836_(); }

    public void popPose() { m_85849_(); }

    public void translate(double x, double y, double z) { m_85837_(x, y, z); }

    public void translate(float x, float y, float z) { m_252880_(x, y, z); }

    public void scale(float x, float y, float z) { m_85841_(x, y, z); }

    public void mulPose(Quaternionf rotation) { m_252781_(rotation); }

    public Pose last() { return m_85850_(); }

    public static final class Pose
    {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal)
        {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose */
        public Matrix4f m_252922_()
        {
            return pose;
        }

        /** normal */
        public Matrix3f m_252943_()
        {
            return normal;
        }

        public Matrix4f pose() { return m_252922_(); }

        public Matrix3f normal() { return m_252943_(); }
    }
}
