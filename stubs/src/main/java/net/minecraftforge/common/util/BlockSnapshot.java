// Stand-in for Forge's net.minecraftforge.common.util.BlockSnapshot, written from chaosmod's calls.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** What a block position held at one moment (state and block entity NBT). */
public class BlockSnapshot
{
    private final ResourceKey<Level> dim;
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replacedBlock;
    @Nullable
    private final CompoundTag nbt;

    private BlockSnapshot(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos, BlockState state, @Nullable CompoundTag nbt)
    {
        this.dim = dim;
        this.level = level;
        this.pos = pos.m_7949_();
        this.replacedBlock = state;
        this.nbt = nbt;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        return new BlockSnapshot(dim, level, pos, state, be == null ? null : be.m_187482_());
    }

    public LevelAccessor getLevel()
    {
        return level;
    }

    public BlockPos getPos()
    {
        return pos;
    }

    public BlockState getReplacedBlock()
    {
        return replacedBlock;
    }

    /** Puts the saved state (and block entity data) back; without force only while the same block still stands there. */
    public boolean restore(boolean force, boolean notifyNeighbors)
    {
        BlockState current = level.m_8055_(pos);
        // Only the block is compared, so the same block in another state is put back without
        // force, and a matching block is set again; Forge compares the whole state and sets it
        // only when it differs or force is given.
        if (current.m_60734_() != replacedBlock.m_60734_() && !force)
        {
            return false;
        }
        level.m_7731_(pos, replacedBlock, notifyNeighbors ? 3 : 2);
        BlockEntity be = nbt == null ? null : level.m_7702_(pos);
        if (be != null)
        {
            be.m_142466_(nbt);
            be.m_6596_();
        }
        return true;
    }

    @Nullable
    public CompoundTag getTag()
    {
        return nbt;
    }
}
