// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named render type (format, mode, state); buffers for it are recorded, not drawn. */
public abstract class RenderType extends RenderStateShard
{
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private static final RenderType SOLID = create("solid", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, null);
    private static final RenderType CUTOUT = create("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, null);
    private static final RenderType TRANSLUCENT = create("translucent", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, null);
    private static final RenderType LIGHTNING = create("lightning", DefaultVertexFormat.f_85816_, VertexFormat.Mode.QUADS, null);
    private static final RenderType LINES = create("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, null);

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final ResourceLocation texture;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState)
    {
        this(name, format, mode, bufferSize, null, setupState, clearState);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, ResourceLocation texture,
            Runnable setupState, Runnable clearState)
    {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.texture = texture;
    }

    private static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, ResourceLocation texture)
    {
        String key = texture == null ? name : name + "[" + texture + "]";
        return CACHE.computeIfAbsent(key, k -> new RenderType(k, format, mode, 256, texture, () -> { }, () -> { }) { });
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state) */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state)
    {
        return new RenderType(name, format, mode, bufferSize, null, () -> { }, () -> { }) { };
    }

    /** solid */
    public static RenderType m_110451_()
    {
        return SOLID;
    }

    /** cutout */
    public static RenderType m_110463_()
    {
        return CUTOUT;
    }

    /** translucent */
    public static RenderType m_110466_()
    {
        return TRANSLUCENT;
    }

    /** lightning */
    public static RenderType m_110502_()
    {
        return LIGHTNING;
    }

    /** lines */
    public static RenderType m_110504_()
    {
        return LINES;
    }

    /** entitySolid */
    public static RenderType m_110446_(ResourceLocation texture)
    {
        return create("entity_solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityCutout */
    public static RenderType m_110452_(ResourceLocation texture)
    {
        return create("entity_cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityCutoutNoCull(texture, outline) */
    public static RenderType m_110443_(ResourceLocation texture, boolean outline)
    {
        return create("entity_cutout_no_cull", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityCutoutNoCull(texture) */
    public static RenderType m_110458_(ResourceLocation texture)
    {
        return m_110443_(texture, true);
    }

    /** entityTranslucent(texture, outline) */
    public static RenderType m_110454_(ResourceLocation texture, boolean outline)
    {
        return create("entity_translucent", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityTranslucent(texture) */
    public static RenderType m_110473_(ResourceLocation texture)
    {
        return m_110454_(texture, true);
    }

    /** entitySmoothCutout */
    public static RenderType m_110470_(ResourceLocation texture)
    {
        return create("entity_smooth_cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityDecal */
    public static RenderType m_110476_(ResourceLocation texture)
    {
        return create("entity_decal", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityNoOutline */
    public static RenderType m_110479_(ResourceLocation texture)
    {
        return create("entity_no_outline", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityShadow */
    public static RenderType m_110464_(ResourceLocation texture)
    {
        return create("entity_shadow", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture)
    {
        return create("entity_translucent_emissive", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** entityCutoutNoCullZOffset */
    public static RenderType m_173235_(ResourceLocation texture)
    {
        return create("entity_cutout_no_cull_z_offset", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture)
    {
        return create("eyes", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, texture);
    }

    /** format */
    public VertexFormat m_110508_()
    {
        return format;
    }

    /** mode */
    public VertexFormat.Mode m_173186_()
    {
        return mode;
    }

    /** Host-internal: the texture this type draws with, or null. */
    public ResourceLocation hostTexture()
    {
        return texture;
    }

    public static final class CompositeState
    {
        private final String description;

        private CompositeState(String description)
        {
            this.description = description;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_()
        {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString()
        {
            return description;
        }

        public static class CompositeStateBuilder
        {
            private final StringBuilder description = new StringBuilder();

            CompositeStateBuilder()
            {
            }

            private CompositeStateBuilder add(RenderStateShard shard)
            {
                if (description.length() > 0)
                {
                    description.append(", ");
                }
                description.append(shard);
                return this;
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shard)
            {
                return add(shard);
            }

            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard shard)
            {
                return add(shard);
            }

            /** setCullState */
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard shard)
            {
                return add(shard);
            }

            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard shard)
            {
                return add(shard);
            }

            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard shard)
            {
                return add(shard);
            }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline)
            {
                return new CompositeState(description.toString());
            }
        }
    }
}
