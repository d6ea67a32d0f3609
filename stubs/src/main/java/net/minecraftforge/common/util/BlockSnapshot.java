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

    @Nullable
    public CompoundTag getTag()
    {
        return nbt;
    }
}
