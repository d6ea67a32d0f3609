// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkDataEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

/** A chunk of a live level: block states plus the block entities placed in it. */
public class LevelChunk extends ChunkAccess
{
    final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, BlockEntityTicker<?>> tickers = new HashMap<>();
    private boolean loaded = true;

    public LevelChunk(Level level, ChunkPos pos)
    {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() { return level; }
    public Level m_62953_() { return getLevel(); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public Map<BlockPos, BlockEntity> m_62954_() { return getBlockEntities(); }

    /**
     * Writes a state the way the game does: the old block's onRemove (server), the new block's
     * onPlace (server), and the block entity made through EntityBlock (or updated/removed).
     */
    @Override
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean movedByPiston)
    {
        pos = pos.immutable();
        BlockState old = writeState(pos, state);
        if (old == null) return null;
        boolean blockChanged = !old.is(state.getBlock());
        if (!level.isClientSide)
        {
            old.onRemove(level, pos, state, movedByPiston);
        }
        else if (blockChanged && old.hasBlockEntity())
        {
            removeBlockEntity(pos);
        }
        if (!m_8055_(pos).is(state.getBlock())) return null;
        if (!level.isClientSide) state.onPlace(level, pos, old, movedByPiston);
        if (state.hasBlockEntity())
        {
            BlockEntity be = getBlockEntity(pos, false);
            if (be == null || !be.getType().isValid(state))
            {
                if (be != null) removeBlockEntity(pos);
                be = ((EntityBlock) state.getBlock()).m_142194_(pos, state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
            else
            {
                be.setBlockState(state);
                updateTicker(be);
            }
        }
        else if (blockEntities.containsKey(pos) && blockChanged)
        {
            removeBlockEntity(pos);
        }
        return old;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos, true); }

    /**
     * The block entity at pos; when create is true and the block wants one but none exists, one
     * is made through EntityBlock.
     */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos, boolean create)
    {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && be.isRemoved())
        {
            blockEntities.remove(pos);
            be = null;
        }
        if (be == null && create)
        {
            BlockState state = m_8055_(pos);
            if (state.hasBlockEntity())
            {
                be = ((EntityBlock) state.getBlock()).m_142194_(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            }
        }
        return be;
    }

    @Override
    public void setBlockEntity(BlockEntity be)
    {
        BlockPos pos = be.getBlockPos();
        if (!m_8055_(pos).hasBlockEntity()) return;
        be.setLevel(level);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(pos.immutable(), be);
        if (old != null && old != be) old.m_7651_();
    }

    /** Adds the block entity, calls onLoad and registers its ticker with the level. */
    public void addAndRegisterBlockEntity(BlockEntity be)
    {
        setBlockEntity(be);
        if (blockEntities.get(be.getBlockPos()) != be) return;
        if (loaded) be.onLoad();
        updateTicker(be);
    }

    /** Registers (or drops) the block entity's ticker for its current state. */
    private void updateTicker(BlockEntity be)
    {
        BlockState state = be.getBlockState();
        BlockEntityTicker<?> ticker = state.getTicker(level, be.getType());
        BlockPos pos = be.getBlockPos().immutable();
        if (ticker == null)
        {
            tickers.remove(pos);
            tickerOwner.remove(pos);
            level.removeBlockEntityTicker(be);
            return;
        }
        // A block entity keeps the ticker it has while it keeps ticking.
        if (tickers.containsKey(pos) && tickerOwner.get(pos) == be) return;
        tickers.put(pos, ticker);
        tickerOwner.put(pos, be);
        level.addBlockEntityTicker(be, ticker);
    }

    private final Map<BlockPos, BlockEntity> tickerOwner = new HashMap<>();

    public void removeBlockEntity(BlockPos pos)
    {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        tickerOwner.remove(pos);
        if (be != null) be.m_7651_();
    }

    /** Block entity data kept while the chunk is unloaded. */
    private final Map<BlockPos, CompoundTag> unloadedBlockEntities = new HashMap<>();

    /**
     * Host: unloading saves every block entity, calls onChunkUnloaded and setRemoved on it, and
     * drops it with its ticker; standinReload makes them again from the saved data.
     */
    public void standinUnload()
    {
        if (!loaded) return;
        loaded = false;
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) unloadedBlockEntities.put(e.getKey(), e.getValue().saveWithFullMetadata());
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(this, level, chunkTag()));
        for (BlockEntity be : blockEntities.values()) be.onChunkUnloaded();
        for (BlockEntity be : blockEntities.values()) be.m_7651_();
        blockEntities.clear();
        tickers.clear();
        tickerOwner.clear();
    }

    /** The chunk's saved form as far as chaosmod reads it: position and block entity data. */
    private CompoundTag chunkTag()
    {
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunkPos.x);
        tag.putInt("zPos", chunkPos.z);
        ListTag list = new ListTag();
        for (CompoundTag be : unloadedBlockEntities.values()) list.add(be.copy());
        tag.put("block_entities", list);
        return tag;
    }

    /** Host: loads the chunk again (block entities come back from their saved data). */
    public void standinReload()
    {
        if (loaded) return;
        loaded = true;
        // The saved block entities go through ChunkDataEvent.Load as the chunk's data, so
        // listeners can rewrite them before they are made again.
        CompoundTag data = chunkTag();
        unloadedBlockEntities.clear();
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(this, data));
        ListTag list = data.getList("block_entities", 10);
        for (int i = 0; i < list.size(); i++)
        {
            CompoundTag tag = list.getCompound(i);
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, m_8055_(pos), tag);
            if (be != null) addAndRegisterBlockEntity(be);
        }
    }

    public boolean standinLoaded() { return loaded; }
}
