// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate, written from chaosmod's calls.
package net.minecraft.world.level.biome;

public class Climate
{
    /** The climate noise sampler; biome sources of the mod ignore it (callers may pass null). */
    public static class Sampler
    {
    }
}
