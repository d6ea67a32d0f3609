// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; setup/clear run when a render type using it is drawn. */
public abstract class RenderStateShard
{
    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    /** NO_TRANSPARENCY */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    /** ADDITIVE / LIGHTNING style transparency */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> { }, () -> { });
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** CULL */
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    /** NO_DEPTH_TEST */
    protected static final DepthTestStateShard f_110111_ = new DepthTestStateShard("always", 519);
    /** COLOR_WRITE */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, false);
    /** COLOR_DEPTH_WRITE */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, true);
    /** DEPTH_WRITE */
    protected static final WriteMaskStateShard f_110116_ = new WriteMaskStateShard(false, true);
    /** position colour shader */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard(() -> GameRenderer.m_172811_());

    public RenderStateShard(String name, Runnable setupState, Runnable clearState)
    {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** setupRenderState */
    public void m_110185_()
    {
        setupState.run();
    }

    /** clearRenderState */
    public void m_110188_()
    {
        clearState.run();
    }

    @Override
    public String toString()
    {
        return f_110133_;
    }

    protected static class TransparencyStateShard extends RenderStateShard
    {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState)
        {
            super(name, setupState, clearState);
        }
    }

    protected static class CullStateShard extends RenderStateShard
    {
        public CullStateShard(boolean cull)
        {
            super(cull ? "cull" : "no_cull", () -> { }, () -> { });
        }
    }

    protected static class DepthTestStateShard extends RenderStateShard
    {
        public DepthTestStateShard(String functionName, int function)
        {
            super("depth_test[" + functionName + "]", () -> { }, () -> { });
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard
    {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth)
        {
            super("write_mask[color=" + writeColor + ",depth=" + writeDepth + "]", () -> { }, () -> { });
        }
    }

    protected static class ShaderStateShard extends RenderStateShard
    {
        private final Optional<java.util.function.Supplier<ShaderInstance>> shader;

        public ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader)
        {
            super("shader", () -> { }, () -> { });
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard()
        {
            super("shader", () -> { }, () -> { });
            this.shader = Optional.empty();
        }
    }

    protected static class TextureStateShard extends RenderStateShard
    {
        private final Optional<ResourceLocation> texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap)
        {
            super("texture[" + texture + "]", () -> { }, () -> { });
            this.texture = Optional.of(texture);
        }

        /** cutoutTexture */
        protected Optional<ResourceLocation> m_142706_()
        {
            return texture;
        }
    }
}
