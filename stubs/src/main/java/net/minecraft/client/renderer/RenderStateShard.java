// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard, written from chaosmod's calls.
package net.minecraft.client.renderer;

import java.util.Optional;

/** A named piece of render state (nothing is set up: the stand-in renderer only records what is drawn with it). */
public abstract class RenderStateShard
{
    protected final String f_110133_;

    /** TRANSLUCENT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    /** ADDITIVE / LIGHTNING style transparency */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> { }, () -> { });
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    /** COLOR_WRITE */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, false);
    /** COLOR_DEPTH_WRITE */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, true);
    /** position colour shader */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard(() -> GameRenderer.m_172811_());

    public RenderStateShard(String name, Runnable setupState, Runnable clearState)
    {
        this.f_110133_ = name;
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
    }
}
