// Stand-in for Minecraft's net.minecraft.world.level.LightLayer, written from chaosmod's calls.
package net.minecraft.world.level;

public enum LightLayer
{
    SKY(15),
    BLOCK(0);

    public final int surrounding;

    LightLayer(int surrounding)
    {
        this.surrounding = surrounding;
    }
}
