// Stand-in for Minecraft's net.minecraft.world.level.lighting.ChunkSkyLightSources, written from chaosmod's calls.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.BlockGetter;

/** Sky light sources are read from the block store on demand; an update reports no change. */
public class ChunkSkyLightSources
{
    public boolean update(BlockGetter level, int x, int y, int z) { return false; }
    public boolean m_284521_(BlockGetter level, int x, int y, int z) { return update(level, x, y, z); }
}
