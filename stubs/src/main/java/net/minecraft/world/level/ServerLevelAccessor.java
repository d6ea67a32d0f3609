// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor on the server side that can name its ServerLevel. */
public interface ServerLevelAccessor extends LevelAccessor
{
    ServerLevel m_6018_();

    default ServerLevel getLevel() { return m_6018_(); }
}
