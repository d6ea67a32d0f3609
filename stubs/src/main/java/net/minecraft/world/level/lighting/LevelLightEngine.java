// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine, written from chaosmod's calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** Light is computed on demand from the block store, so a light check has nothing to redo. */
public class LevelLightEngine
{
    private int checks;

    public void checkBlock(BlockPos pos) { checks++; }
    public void m_7174_(BlockPos pos) { checkBlock(pos); }

    /** Host: how many block checks were requested. */
    public int standinChecks() { return checks; }
}
