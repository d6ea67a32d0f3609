// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess, written from chaosmod's calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;

/** A 16-wide column of sections holding block states. */
public abstract class ChunkAccess implements BlockGetter
{
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    private final Set<BlockPos> lightEmitters = new HashSet<>();
    private final ChunkSkyLightSources skyLightSources = new ChunkSkyLightSources();
    private Map<Structure, LongSet> structureReferences = new HashMap<>();
    private volatile boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor height)
    {
        this.chunkPos = pos;
        this.levelHeightAccessor = height;
        this.sections = new LevelChunkSection[height.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() { return chunkPos; }
    public ChunkPos m_7697_() { return getPos(); }

    @Override public int m_141928_() { return levelHeightAccessor.m_141928_(); }
    @Override public int m_141937_() { return levelHeightAccessor.m_141937_(); }

    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection[] m_7103_() { return getSections(); }

    public LevelChunkSection getSection(int index) { return sections[index]; }
    public LevelChunkSection m_183278_(int index) { return getSection(index); }

    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - m_151560_(); }
    public int m_151566_(int sectionY) { return getSectionIndexFromSectionY(sectionY); }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(y)].getBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15);
    }

    /** Writes the state; returns the previous state, or null when nothing changed. */
    @Nullable
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean movedByPiston);

    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) { return m_6978_(pos, state, movedByPiston); }

    /** Raw write into the sections (keeps the light emitter index). */
    @Nullable
    protected BlockState writeState(BlockPos pos, BlockState state)
    {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        BlockState old = sections[getSectionIndex(y)].setBlockState(pos.getX() & 15, y & 15, pos.getZ() & 15, state);
        if (old == state) return null;
        BlockPos key = pos.immutable();
        if (state.getLightEmission() > 0) lightEmitters.add(key);
        else lightEmitters.remove(key);
        unsaved = true;
        return old;
    }

    /**
     * Host (world generation): sets whole horizontal layers, one state per y from the minimum
     * build height up (null or air leaves a layer empty). No block callbacks run.
     */
    public void standinFillLayers(BlockState[] byY)
    {
        int minY = m_141937_();
        for (int i = 0; i < sections.length; i++)
        {
            int baseY = (m_151560_() + i) * 16;
            BlockState first = layer(byY, baseY - minY);
            boolean same = true;
            for (int y = 1; y < 16 && same; y++) same = layer(byY, baseY - minY + y) == first;
            if (same)
            {
                if (!first.isAir()) sections[i].fill(first);
                continue;
            }
            for (int y = 0; y < 16; y++)
            {
                BlockState s = layer(byY, baseY - minY + y);
                if (s.isAir()) continue;
                for (int x = 0; x < 16; x++)
                    for (int z = 0; z < 16; z++) sections[i].setBlockState(x, y, z, s);
            }
        }
        unsaved = true;
    }

    private static BlockState layer(BlockState[] byY, int i)
    {
        BlockState s = i >= 0 && i < byY.length ? byY[i] : null;
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Positions in this chunk whose block gives off light. */
    public Set<BlockPos> lightEmitters() { return lightEmitters; }

    /** Highest y with a non-air block in the column (local x/z), or min y - 1. */
    public int highestNonAirY(int x, int z)
    {
        for (int i = sections.length - 1; i >= 0; i--)
        {
            LevelChunkSection s = sections[i];
            if (s.hasOnlyAir()) continue;
            for (int y = 15; y >= 0; y--)
            {
                if (!s.getBlockState(x, y, z).isAir()) return (m_151560_() + i) * 16 + y;
            }
        }
        return m_141937_() - 1;
    }

    /** Highest block matching the heightmap type in the column (local x/z); min y - 1 when none. */
    public int getHeight(Heightmap.Types type, int x, int z)
    {
        // Scans the column's blocks on every call, unlike the game, which reads a stored heightmap
        // for the type.
        int top = highestNonAirY(x & 15, z & 15);
        for (int y = top; y >= m_141937_(); y--)
        {
            BlockState s = m_8055_(new BlockPos(chunkPos.getMinBlockX() + (x & 15), y, chunkPos.getMinBlockZ() + (z & 15)));
            if (matches(type, s)) return y;
        }
        return m_141937_() - 1;
    }

    /** Which blocks each heightmap counts (the type's own predicate). */
    private static boolean matches(Heightmap.Types type, BlockState s)
    {
        return type.m_64299_().test(s);
    }

    public ChunkSkyLightSources getSkyLightSources() { return skyLightSources; }
    public ChunkSkyLightSources m_284400_() { return getSkyLightSources(); }

    public Map<Structure, LongSet> getAllReferences() { return structureReferences; }
    public Map<Structure, LongSet> m_62769_() { return getAllReferences(); }

    /**
     * Keeps the given map itself, unlike the game, which clears its own map and copies the entries
     * in, so later changes to the argument show up in this chunk.
     */
    public void setAllReferences(Map<Structure, LongSet> refs) { structureReferences = refs; unsaved = true; }
    public void m_62737_(Map<Structure, LongSet> refs) { setAllReferences(refs); }

    public void setUnsaved(boolean value) { unsaved = value; }
    public void m_8092_(boolean value) { setUnsaved(value); }

    public boolean isUnsaved() { return unsaved; }

    @Nullable
    public abstract BlockEntity m_7702_(BlockPos pos);

    public abstract void setBlockEntity(BlockEntity be);
}
