// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor, written from chaosmod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor
{
    int m_141928_();
    int m_141937_();

    default int getHeight() { return m_141928_(); }
    default int getMinBuildHeight() { return m_141937_(); }

    default int getMaxBuildHeight() { return m_141937_() + m_141928_(); }
    default int m_151558_() { return getMaxBuildHeight(); }

    default int getSectionsCount() { return m_151559_() - m_151560_(); }
    default int m_151559_() { return ((getMaxBuildHeight() - 1) >> 4) + 1; }
    default int m_151560_() { return m_141937_() >> 4; }
    default int getMinSection() { return m_151560_(); }

    default boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.m_123342_()); }
    default boolean m_151570_(BlockPos pos) { return isOutsideBuildHeight(pos); }

    default boolean isOutsideBuildHeight(int y) { return y < m_141937_() || y >= getMaxBuildHeight(); }
    default boolean m_151562_(int y) { return isOutsideBuildHeight(y); }

    default int getSectionIndex(int y) { return (y >> 4) - m_151560_(); }
    default int m_151564_(int y) { return getSectionIndex(y); }
}
