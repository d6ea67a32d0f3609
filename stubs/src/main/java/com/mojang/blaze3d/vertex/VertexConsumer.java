// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer, written from chaosmod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer
{
    /** vertex(x, y, z) */
    VertexConsumer m_5483_(double x, double y, double z);

    /** color(r, g, b, a) 0-255 */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** overlayCoords(u, v) */
    VertexConsumer m_7122_(int u, int v);

    /** uv2(u, v) */
    VertexConsumer m_7120_(int u, int v);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** color(float r, g, b, a) */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha)
    {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    /** uv2(packed light) */
    default VertexConsumer m_85969_(int packedLight)
    {
        return m_7120_(packedLight & 65535, packedLight >> 16 & 65535);
    }

    /** overlayCoords(packed overlay) */
    default VertexConsumer m_86008_(int packedOverlay)
    {
        return m_7122_(packedOverlay & 65535, packedOverlay >> 16 & 65535);
    }

    /** vertex(matrix, x, y, z): transformed by the pose matrix */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z)
    {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x(), v.y(), v.z());
    }

    /** normal(matrix, x, y, z) */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z)
    {
        Vector3f v = matrix.transform(new Vector3f(x, y, z));
        return m_5601_(v.x(), v.y(), v.z());
    }

    default VertexConsumer vertex(Matrix4f matrix, float x, float y, float z) { return m_252986_(matrix, x, y, z); }

    default VertexConsumer vertex(double x, double y, double z) { return m_5483_(x, y, z); }

    default VertexConsumer color(float red, float green, float blue, float alpha) { return m_85950_(red, green, blue, alpha); }

    default VertexConsumer color(int red, int green, int blue, int alpha) { return m_6122_(red, green, blue, alpha); }

    default VertexConsumer normal(Matrix3f matrix, float x, float y, float z) { return m_252939_(matrix, x, y, z); }

    default VertexConsumer normal(float x, float y, float z) { return m_5601_(x, y, z); }

}
