// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion, written from chaosmod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.WorldGenLevel;

/**
 * The chunk-generation region. The stand-in host generates a chunk straight into its level, so the region-taking
 * generator steps (surface, carvers, original mobs) receive null; features get the level as WorldGenLevel.
 */
public abstract class WorldGenRegion implements WorldGenLevel
{
    protected WorldGenRegion()
    {
    }
}
