// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap, written from chaosmod's calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap
{
    private static final Predicate<BlockState> NOT_AIR = state -> !state.m_60795_();
    private static final Predicate<BlockState> BLOCKS_MOTION = BlockState::m_280555_;
    private static final Predicate<BlockState> MOTION_OR_FLUID = state -> state.m_280555_() || !state.m_60819_().m_76178_();

    /** The host's level computes heights by scanning down for the first state the type's predicate accepts. */
    public enum Types
    {
        WORLD_SURFACE_WG(NOT_AIR),
        WORLD_SURFACE(NOT_AIR),
        OCEAN_FLOOR_WG(BLOCKS_MOTION),
        OCEAN_FLOOR(BLOCKS_MOTION),
        MOTION_BLOCKING(MOTION_OR_FLUID),
        MOTION_BLOCKING_NO_LEAVES(state -> MOTION_OR_FLUID.test(state) && !state.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque)
        {
            this.isOpaque = isOpaque;
        }

        /** isOpaque: whether a state counts as the top of this heightmap. */
        public Predicate<BlockState> m_64299_()
        {
            return isOpaque;
        }
    }
}
