// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart, written from chaosmod's calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** A baked model part: pose, boxes and children; render emits each box's six faces as quads. */
public final class ModelPart
{
    /** x, y, z, xRot, yRot, zRot */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    /** visible, skipDraw */
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children)
    {
        this.cubes = cubes;
        this.children = children;
    }

    /** setInitialPose */
    public void m_233560_(PartPose pose)
    {
        this.initialPose = pose;
    }

    /** resetPose */
    public void m_233569_()
    {
        m_171322_(initialPose);
    }

    /** loadPose */
    public void m_171322_(PartPose pose)
    {
        this.f_104200_ = pose.f_171405_;
        this.f_104201_ = pose.f_171406_;
        this.f_104202_ = pose.f_171407_;
        this.f_104203_ = pose.f_171408_;
        this.f_104204_ = pose.f_171409_;
        this.f_104205_ = pose.f_171410_;
        this.f_233553_ = 1.0F;
        this.f_233554_ = 1.0F;
        this.f_233555_ = 1.0F;
    }

    /** copyFrom */
    public void m_104315_(ModelPart other)
    {
        this.f_233553_ = other.f_233553_;
        this.f_233554_ = other.f_233554_;
        this.f_233555_ = other.f_233555_;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
    }

    /** hasChild */
    public boolean m_233562_(String name)
    {
        return children.containsKey(name);
    }

    /** getChild */
    public ModelPart m_171324_(String name)
    {
        ModelPart part = children.get(name);
        if (part == null)
        {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return part;
    }

    /** getAllParts: this part and every descendant */
    public Stream<ModelPart> m_171331_()
    {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    /** translateAndRotate */
    public void m_104299_(PoseStack pose)
    {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F)
        {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F)
        {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** render(pose, consumer, light, overlay) */
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay)
    {
        m_104306_(pose, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** render(pose, consumer, light, overlay, r, g, b, a) */
    public void m_104306_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue,
            float alpha)
    {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty())
        {
            return;
        }
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_)
        {
            Matrix4f matrix = pose.m_85850_().m_252922_();
            Matrix3f normal = pose.m_85850_().m_252943_();
            for (Cube cube : cubes)
            {
                cube.emit(matrix, normal, consumer, packedLight, packedOverlay, red, green, blue, alpha);
            }
        }
        for (ModelPart child : children.values())
        {
            child.m_104306_(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        }
        pose.m_85849_();
    }

    public void render(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay)
    {
        m_104301_(pose, consumer, packedLight, packedOverlay);
    }

    /** A baked box, in model units (1/16 block). */
    public static final class Cube
    {
        private final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float u, v, texW, texH, w, h, d;

        /**
         * mirror is taken but never used, so a mirrored box renders exactly like an unmirrored
         * one, unlike Minecraft's Cube, which flips the faces and texture of a mirrored box.
         */
        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth, float growX, float growY,
                float growZ, boolean mirror, float textureWidth, float textureHeight)
        {
            this.minX = x - growX;
            this.minY = y - growY;
            this.minZ = z - growZ;
            this.maxX = x + width + growX;
            this.maxY = y + height + growY;
            this.maxZ = z + depth + growZ;
            this.u = texU;
            this.v = texV;
            this.texW = textureWidth;
            this.texH = textureHeight;
            this.w = width;
            this.h = height;
            this.d = depth;
        }

        void emit(Matrix4f matrix, Matrix3f normal, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a)
        {
            float x0 = minX / 16.0F, y0 = minY / 16.0F, z0 = minZ / 16.0F, x1 = maxX / 16.0F, y1 = maxY / 16.0F, z1 = maxZ / 16.0F;
            float[][][] faces = {
                {{x0, y0, z1}, {x1, y0, z1}, {x1, y0, z0}, {x0, y0, z0}, {0, -1, 0}},
                {{x0, y1, z0}, {x1, y1, z0}, {x1, y1, z1}, {x0, y1, z1}, {0, 1, 0}},
                {{x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}, {x1, y1, z0}, {0, 0, -1}},
                {{x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}, {x0, y1, z1}, {0, 0, 1}},
                {{x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}, {x0, y1, z0}, {-1, 0, 0}},
                {{x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}, {x1, y1, z1}, {1, 0, 0}}};
            // All six faces sample one rectangle, from (u, v) to (u + d + w, v + d + h) in texels,
            // divided by the texture size; for a 6-unit cube at offset 0,0 that is 0,0 to 12,12.
            // Minecraft's Cube instead gives each face its own region of the box's texture layout.
            float u0 = u / texW, v0 = v / texH, u1 = (u + d + w) / texW, v1 = (v + d + h) / texH;
            float[][] uvs = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
            for (float[][] face : faces)
            {
                float[] n = face[4];
                for (int i = 0; i < 4; i++)
                {
                    consumer.m_252986_(matrix, face[i][0], face[i][1], face[i][2]).m_85950_(r, g, b, a).m_7421_(uvs[i][0], uvs[i][1])
                            .m_86008_(overlay).m_85969_(light).m_252939_(normal, n[0], n[1], n[2]).m_5752_();
                }
            }
        }
    }
}
