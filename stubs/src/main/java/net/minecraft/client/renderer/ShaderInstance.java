// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance, written from chaosmod's calls.
package net.minecraft.client.renderer;

/** A shader known by its name only. */
public class ShaderInstance
{
    private final String name;

    public ShaderInstance(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "ShaderInstance[" + name + "]";
    }
}
