// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager, written from chaosmod's calls.
package net.minecraft.world.level.biome;

/** Passed to ChunkGenerator#applyCarvers; the host's generators never read it. */
public class BiomeManager
{
    public BiomeManager()
    {
    }
}
