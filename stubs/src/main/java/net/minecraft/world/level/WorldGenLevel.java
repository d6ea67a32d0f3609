// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel, written from chaosmod's calls.
package net.minecraft.world.level;

/** A level features write into during generation (the host passes the ServerLevel itself). */
public interface WorldGenLevel extends ServerLevelAccessor
{
    /** getSeed */
    long m_7328_();
}
