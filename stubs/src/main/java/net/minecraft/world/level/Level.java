// Stand-in for Minecraft's net.minecraft.world.level.Level, written from chaosmod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/**
 * The shared part of server and client levels: the block store (chunks made lazily by the chunk
 * source), block entities and their tickers, entities, time, weather, sky darkness and light.
 */
public abstract class Level implements LevelAccessor, AutoCloseable
{
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> f_46428_ = OVERWORLD;
    public static final ResourceKey<Level> f_46429_ = NETHER;
    public static final ResourceKey<Level> f_46430_ = END;

    public final boolean isClientSide;
    /** Same value as isClientSide (SRG name). */
    public final boolean f_46443_;
    public final RandomSource random = RandomSource.m_216327_();
    /** Same object as random (SRG name). */
    public final RandomSource f_46441_ = random;

    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final boolean hasSkyLight;
    private final boolean hasCeiling;
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules;

    protected long gameTime;
    protected long dayTime;
    protected float oRainLevel;
    protected float rainLevel;
    protected float oThunderLevel;
    protected float thunderLevel;
    protected boolean raining;
    protected boolean thundering;
    private int skyDarken;

    /** Forge: while true, every block set records the state it replaced (ForgeHooks#onPlaceItemIntoWorld). */
    public boolean captureBlockSnapshots;
    public final List<net.minecraftforge.common.util.BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();

    /** Block entity tickers, in the order their block entities were added. */
    private final List<TickingBlockEntity> tickers = new ArrayList<>();
    private final List<TickingBlockEntity> pendingTickers = new ArrayList<>();
    private boolean tickingBlockEntities;
    private final Map<BlockEntity, TickingBlockEntity> tickerByBlockEntity = new java.util.IdentityHashMap<>();

    /** Every entity in this level by UUID, in insertion order. */
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entitiesById = new HashMap<>();

    /**
     * @param dimension   the dimension key
     * @param isClientSide true for the client's copy of a level
     * @param minY        lowest block y (overworld -64)
     * @param height      number of block rows (overworld 384)
     * @param hasSkyLight whether the sky lights this level
     * @param hasCeiling  whether a ceiling hides the sky (nether-like)
     */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minY, int height, boolean hasSkyLight, boolean hasCeiling, GameRules rules)
    {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.f_46443_ = isClientSide;
        this.minBuildHeight = minY;
        this.height = height;
        this.hasSkyLight = hasSkyLight;
        this.hasCeiling = hasCeiling;
        this.gameRules = rules;
        updateSkyBrightness();
    }

    // ------------------------------------------------------------------ identity

    public ResourceKey<Level> dimension() { return dimension; }
    public ResourceKey<Level> m_46472_() { return dimension(); }

    @Override public boolean m_5776_() { return isClientSide; }

    @Override public int m_141928_() { return height; }
    @Override public int m_141937_() { return minBuildHeight; }

    @Override public RandomSource m_213780_() { return random; }

    public abstract ChunkSource m_7726_();
    public ChunkSource getChunkSource() { return m_7726_(); }

    public WorldBorder getWorldBorder() { return worldBorder; }
    public WorldBorder m_6857_() { return getWorldBorder(); }

    public GameRules getGameRules() { return gameRules; }
    public GameRules m_46469_() { return getGameRules(); }

    public RecipeManager getRecipeManager() { return RecipeManager.standin(); }
    public RecipeManager m_7465_() { return getRecipeManager(); }

    @Override
    public RegistryAccess registryAccess()
    {
        MinecraftServer server = m_7654_();
        return server != null ? server.m_206579_() : RegistryAccess.standin();
    }

    public DamageSources damageSources() { return DamageSources.of(this); }

    private Difficulty difficulty = Difficulty.NORMAL;

    @Override
    public Difficulty getDifficulty() { return difficulty; }

    /** Host: sets the difficulty (the difficulty command). */
    public void standinSetDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** The local difficulty at a position (day time and moon phase raise it). */
    public net.minecraft.world.DifficultyInstance getCurrentDifficultyAt(BlockPos pos)
    {
        float moon = new float[] {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F}[getMoonPhase()];
        // pos is ignored and inhabited time is always 0 here; Minecraft reads the inhabited time
        // of the chunk at pos and the moon brightness only when that chunk is loaded, else passes
        // 0 for both.
        return new net.minecraft.world.DifficultyInstance(getDifficulty(), getDayTime(), 0L, moon);
    }
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) { return getCurrentDifficultyAt(pos); }

    public boolean isInWorldBounds(BlockPos pos)
    {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }
    public boolean m_46739_(BlockPos pos) { return isInWorldBounds(pos); }

    /** The world spawn (the flat overworld's surface at 0,0). */
    private final BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    /**
     * Always (0, 64, 0) in this stub; Minecraft returns the spawn kept in the level data, which
     * the setworldspawn command can move.
     */
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public BlockPos m_220360_() { return getSharedSpawnPos(); }

    // ------------------------------------------------------------------ chunks and blocks

    public LevelChunk getChunk(int chunkX, int chunkZ) { return m_7726_().getChunk(chunkX, chunkZ, true); }
    @Override public LevelChunk m_6325_(int chunkX, int chunkZ) { return getChunk(chunkX, chunkZ); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public LevelChunk m_46745_(BlockPos pos) { return getChunkAt(pos); }

    @Override public boolean m_7232_(int chunkX, int chunkZ) { return m_7726_().hasChunk(chunkX, chunkZ); }

    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos) && hasChunkAt(pos); }
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }

    /** Every loaded chunk counts as ticking in the stand-in. */
    public boolean isPositionEntityTicking(BlockPos pos) { return isLoaded(pos); }
    public boolean m_143340_(BlockPos pos) { return isPositionEntityTicking(pos); }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        if (isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursionLeft)
    {
        if (isOutsideBuildHeight(pos)) return false;
        if (!isClientSide && isDebug()) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        if (captureBlockSnapshots && !isClientSide) capturedBlockSnapshots.add(net.minecraftforge.common.util.BlockSnapshot.create(dimension, this, pos));
        BlockState old = chunk.setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        // A snapshot recorded above stays in capturedBlockSnapshots even when the chunk reports no
        // change; Forge removes it again in that case.
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        // These updates run here even while captureBlockSnapshots is on; Forge skips them during
        // capture and sends them later for each kept snapshot.
        if (now == state)
        {
            if ((flags & Block.UPDATE_CLIENTS) != 0 && (!isClientSide || (flags & Block.UPDATE_INVISIBLE) == 0))
            {
                sendBlockUpdated(pos, old, state, flags);
            }
            if ((flags & Block.UPDATE_NEIGHBORS) != 0)
            {
                blockUpdated(pos, old.getBlock());
                if (!isClientSide && state.hasAnalogOutputSignal()) updateNeighbourForOutputSignal(pos, state.getBlock());
            }
            // Only direct neighbours get a shape update here; Minecraft also runs
            // updateIndirectNeighbourShapes on the old and new state, which redstone wire uses for
            // diagonals.
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0)
            {
                int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
                updateNeighbourShapes(pos, state, f, recursionLeft - 1);
            }
            onBlockStateChange(pos, old, now);
        }
        return true;
    }

    /** Each neighbour may change its own state in reply to this one (updateShape hook). */
    protected void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft)
    {
        // Neighbours are visited in Direction.values() order (down, up, north, south, west, east);
        // Minecraft updates shapes in the order west, east, north, south, down, up.
        for (Direction d : Direction.values())
        {
            BlockPos np = pos.relative(d);
            BlockState neighbour = getBlockState(np);
            BlockState updated = neighbour.updateShape(d.getOpposite(), state, this, np, pos);
            updateOrDestroy(neighbour, updated, np, flags, recursionLeft);
        }
    }

    private void updateOrDestroy(BlockState old, BlockState updated, BlockPos pos, int flags, int recursionLeft)
    {
        if (updated == old) return;
        if (updated.isAir())
        {
            if (!isClientSide) destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        }
        else
        {
            m_7731_(pos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    /**
     * Always false in this stub; Minecraft returns true in a debug world, where the server then
     * rejects every block change.
     */
    public boolean isDebug() { return false; }

    public void onBlockStateChange(BlockPos pos, BlockState old, BlockState now) {}

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return m_7731_(pos, state, Block.UPDATE_ALL); }
    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlockAndUpdate(pos, state); }

    /** Clients re-render; the server sends the change to the client levels (see ServerLevel). */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { sendBlockUpdated(pos, old, now, flags); }

    @Override
    public void blockUpdated(BlockPos pos, Block block)
    {
        updateNeighborsAt(pos, block);
    }

    /** Tells the six neighbours that the block at pos changed (posts NeighborNotifyEvent first). */
    @Override
    public void updateNeighborsAt(BlockPos pos, Block block)
    {
        if (!isClientSide)
        {
            BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), java.util.EnumSet.allOf(Direction.class), false);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
        }
        // Neighbours are told at once, in down, up, north, south, west, east order; Minecraft uses
        // the order west, east, down, up, north, south.
        for (Direction d : Direction.values()) neighborChanged(pos.relative(d), block, pos);
    }
    public void m_46672_(BlockPos pos, Block block) { updateNeighborsAt(pos, block); }

    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos)
    {
        if (isClientSide) return;
        BlockState state = getBlockState(pos);
        state.neighborChanged(this, pos, from, fromPos, false);
    }

    /**
     * Tells analog signal readers (comparators) next to pos that the output changed. The stand-in
     * has no comparator blocks and chaosmod's blocks do not listen, so nobody is told.
     */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}
    public void m_46717_(BlockPos pos, Block block) { updateNeighbourForOutputSignal(pos, block); }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft)
    {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        net.minecraft.world.level.material.FluidState fluid = getFluidState(pos);
        if (!(state.getBlock() instanceof net.minecraft.world.level.block.BaseFireBlock)) levelEvent(2001, pos, Block.getId(state));
        if (drop)
        {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, be, breaker, net.minecraft.world.item.ItemStack.f_41583_);
        }
        // Minecraft also sends a BLOCK_DESTROY game event when this set succeeds; this stub sends
        // none.
        return m_7731_(pos, fluid.m_76188_(), Block.UPDATE_ALL, recursionLeft);
    }

    // ------------------------------------------------------------------ redstone

    public int getSignal(BlockPos pos, Direction direction)
    {
        BlockState state = getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, getDirectSignalTo(pos)) : signal;
    }

    public int getDirectSignal(BlockPos pos, Direction direction) { return getBlockState(pos).getDirectSignal(this, pos, direction); }

    public int getDirectSignalTo(BlockPos pos)
    {
        int max = 0;
        for (Direction d : Direction.values())
        {
            max = Math.max(max, getDirectSignal(pos.relative(d), d));
            if (max >= 15) return max;
        }
        return max;
    }

    public boolean hasNeighborSignal(BlockPos pos)
    {
        for (Direction d : Direction.values()) if (getSignal(pos.relative(d), d) > 0) return true;
        return false;
    }
    public boolean m_276867_(BlockPos pos) { return hasNeighborSignal(pos); }

    // ------------------------------------------------------------------ block entities

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos)
    {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity be)
    {
        BlockPos pos = be.getBlockPos();
        if (isOutsideBuildHeight(pos)) return;
        getChunkAt(pos).addAndRegisterBlockEntity(be);
    }
    public void m_151523_(BlockEntity be) { setBlockEntity(be); }

    public void removeBlockEntity(BlockPos pos)
    {
        if (isOutsideBuildHeight(pos)) return;
        getChunkAt(pos).removeBlockEntity(pos);
    }
    public void m_46747_(BlockPos pos) { removeBlockEntity(pos); }

    /** A block entity's data changed: its chunk is marked unsaved and comparators are told. */
    public void blockEntityChanged(BlockPos pos)
    {
        if (hasChunkAt(pos)) getChunkAt(pos).setUnsaved(true);
    }
    public void m_151543_(BlockPos pos) { blockEntityChanged(pos); }

    /** Host: registers the ticker of a block entity (replacing the one it had). */
    public void addBlockEntityTicker(BlockEntity be, BlockEntityTicker<?> ticker)
    {
        TickingBlockEntity t = new TickingBlockEntity(be, ticker);
        TickingBlockEntity old = tickerByBlockEntity.put(be, t);
        if (old != null) old.dead = true;
        if (tickingBlockEntities) pendingTickers.add(t);
        else tickers.add(t);
    }

    /** Host: the block entity no longer ticks (its state has no ticker now). */
    public void removeBlockEntityTicker(BlockEntity be)
    {
        TickingBlockEntity old = tickerByBlockEntity.remove(be);
        if (old != null) old.dead = true;
    }

    /** Runs the ticker of every loaded block entity once (server and client levels each tick). */
    public void tickBlockEntities()
    {
        tickingBlockEntities = true;
        try
        {
            Iterator<TickingBlockEntity> it = tickers.iterator();
            while (it.hasNext())
            {
                TickingBlockEntity t = it.next();
                if (t.isRemoved())
                {
                    it.remove();
                    if (tickerByBlockEntity.get(t.be) == t) tickerByBlockEntity.remove(t.be);
                }
                else t.tick();
            }
        }
        finally
        {
            tickingBlockEntities = false;
        }
        tickers.addAll(pendingTickers);
        pendingTickers.clear();
    }

    /** A block entity ticker bound to the block entity it was made for. */
    private final class TickingBlockEntity
    {
        final BlockEntity be;
        final BlockEntityTicker<?> ticker;
        boolean dead;

        TickingBlockEntity(BlockEntity be, BlockEntityTicker<?> ticker)
        {
            this.be = be;
            this.ticker = ticker;
        }

        /** Replaced, removed, or no longer the block entity at its position. */
        boolean isRemoved()
        {
            return dead || be.isRemoved() || getBlockEntity(be.getBlockPos()) != be;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void tick()
        {
            BlockPos pos = be.getBlockPos();
            BlockState state = getBlockState(pos);
            if (!be.getType().isValid(state)) return;
            ((BlockEntityTicker) ticker).tick(Level.this, pos, state, be);
        }
    }

    // ------------------------------------------------------------------ entities

    /** Adds the entity to this level; false when an entity with its UUID is already here. */
    @Override
    public boolean addFreshEntity(Entity entity)
    {
        if (entity == null || entity.isRemoved()) return false;
        if (entities.containsKey(entity.getUUID())) return false;
        if (entity.level() != this) entity.standinSetLevel(this);
        entities.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        onEntityAdded(entity);
        return true;
    }

    /** Hook for subclasses (events, client mirrors). */
    protected void onEntityAdded(Entity entity) {}

    /** Host: takes an entity out of this level at once (teleports between levels). */
    public void standinRemoveEntity(Entity entity)
    {
        if (entities.get(entity.getUUID()) == entity)
        {
            entities.remove(entity.getUUID());
            entitiesById.remove(entity.getId());
        }
    }

    /** Host: every entity now in this level (a copy). */
    public List<Entity> standinEntities() { return new ArrayList<>(entities.values()); }

    /** Ticks each entity once, then drops removed ones. */
    protected void tickEntities()
    {
        for (Entity e : new ArrayList<>(entities.values()))
        {
            if (!e.isRemoved() && e.getVehicle() == null)
            {
                e.standinTick();
                for (Entity passenger : e.getPassengers()) if (!passenger.isRemoved()) passenger.standinTick();
            }
        }
        entities.values().removeIf(e -> {
            if (e.isRemoved())
            {
                entitiesById.remove(e.getId());
                return true;
            }
            return false;
        });
    }

    @Nullable
    public Entity getEntity(int id)
    {
        Entity e = entitiesById.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }
    @Nullable
    public Entity m_6815_(int id) { return getEntity(id); }

    @Nullable
    public Entity standinEntityByUuid(UUID id)
    {
        Entity e = entities.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter)
    {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
        {
            if (e.isRemoved() || !clazz.isInstance(e)) continue;
            T t = clazz.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter)
    {
        List<Entity> out = new ArrayList<>();
        // Only whole entities are checked; Forge also adds the parts of multipart entities, such
        // as the ender dragon's, whose boxes meet the box and pass the filter.
        for (Entity e : entities.values())
        {
            if (e == except || e.isRemoved()) continue;
            if (e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { return getEntities(except, box, filter); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { return getEntities(except, box); }

    @Override
    public List<? extends Player> players()
    {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && !e.isRemoved()) out.add(p);
        return out;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> filter)
    {
        Player best = null;
        double bestD = -1;
        for (Player p : players())
        {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (bestD < 0 || d < bestD))
            {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeToo)
    {
        // Here true admits creative players and false skips them, so getNearestPlayer(Entity,
        // double) skips them; Minecraft does the reverse, leaving out creative players only when
        // the flag is true.
        return getNearestPlayer(x, y, z, maxDistance, creativeToo ? e -> !e.isSpectator() : e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative()));
    }
    @Nullable
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean creativeToo) { return getNearestPlayer(x, y, z, maxDistance, creativeToo); }

    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) { return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false); }
    @Nullable
    public Player m_45930_(Entity entity, double maxDistance) { return getNearestPlayer(entity, maxDistance); }

    /** No block collision shape (and no world border) inside the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box)
    {
        // The entity argument is unused: the border applies even for a null entity and other
        // entities never block; Minecraft checks hard entity collisions too and tests the border
        // only for a non-null entity.
        if (!getWorldBorder().isWithinBounds(box)) return false;
        return noCollision(box);
    }
    public boolean m_45756_(@Nullable Entity entity, AABB box) { return noCollision(entity, box); }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    public boolean m_45786_(Entity entity) { return noCollision(entity); }

    public boolean noCollision(AABB box)
    {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)))
        {
            BlockState s = getBlockState(p);
            // Only the outer bounds of each collision shape are tested, so a box in the open part
            // of a shape such as a stair counts as blocked; Minecraft tests the shape itself.
            if (!s.getCollisionShape(this, p).isEmpty() && s.getCollisionShape(this, p).move(p.getX(), p.getY(), p.getZ()).bounds().intersects(box)) return false;
        }
        return true;
    }

    public boolean containsAnyLiquid(AABB box)
    {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7)))
        {
            if (!getFluidState(p).isEmpty()) return true;
        }
        return false;
    }
    public boolean m_46855_(AABB box) { return containsAnyLiquid(box); }

    public boolean mayInteract(Player player, BlockPos pos) { return true; }
    public boolean m_7966_(Player player, BlockPos pos) { return mayInteract(player, pos); }

    // ------------------------------------------------------------------ time, weather, light

    public long getGameTime() { return gameTime; }
    public long m_46467_() { return getGameTime(); }

    public long getDayTime() { return dayTime; }
    public long m_46468_() { return getDayTime(); }

    public void setDayTime(long time) { dayTime = time; }

    /** Host: advances game time (and day time while the daylight cycle rule is on). */
    protected void tickTime()
    {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
    }

    /** Sun angle in [0,1): 0 is noon, 0.5 midnight (day time 6000 is noon). */
    public float getTimeOfDay(float partialTick)
    {
        // partialTick is added to the day time here and every dimension follows the clock;
        // Minecraft ignores partialTick and uses a dimension's fixed time, as in the nether and
        // the end, where it has one.
        double frac = (((dayTime % 24000L) + 24000L) % 24000L + partialTick) / 24000.0 - 0.25;
        frac -= Math.floor(frac);
        double eased = 0.5 - Math.cos(frac * Math.PI) / 2.0;
        return (float) ((frac * 2.0 + eased) / 3.0);
    }
    public float m_46942_(float partialTick) { return getTimeOfDay(partialTick); }

    public int getMoonPhase() { return (int) ((dayTime / 24000L % 8L + 8L) % 8L); }
    public int m_46941_() { return getMoonPhase(); }

    public float getRainLevel(float partialTick) { return oRainLevel + (rainLevel - oRainLevel) * partialTick; }
    public float m_46722_(float partialTick) { return getRainLevel(partialTick); }

    public void setRainLevel(float level)
    {
        float v = Math.max(0.0F, Math.min(1.0F, level));
        oRainLevel = v;
        rainLevel = v;
    }
    public void m_46734_(float level) { setRainLevel(level); }

    public float getThunderLevel(float partialTick) { return (oThunderLevel + (thunderLevel - oThunderLevel) * partialTick) * getRainLevel(partialTick); }
    public float m_46661_(float partialTick) { return getThunderLevel(partialTick); }

    public void setThunderLevel(float level)
    {
        float v = Math.max(0.0F, Math.min(1.0F, level));
        oThunderLevel = v;
        thunderLevel = v;
    }
    public void m_46707_(float level) { setThunderLevel(level); }

    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }
    public boolean m_46471_() { return isRaining(); }

    public boolean isThundering() { return hasSkyLight && !hasCeiling && getThunderLevel(1.0F) > 0.9F; }
    public boolean m_46470_() { return isThundering(); }

    /** Recomputes sky darkness (0 bright .. 11 dark) from the sun angle, rain and thunder. */
    public void updateSkyBrightness()
    {
        double sun = 1.0 - (Math.cos(getTimeOfDay(1.0F) * Math.PI * 2) * 2.0 + 0.5);
        sun = Math.max(0.0, Math.min(1.0, sun));
        sun = 1.0 - sun;
        sun *= 1.0 - getRainLevel(1.0F) * 5.0F / 16.0;
        sun *= 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0;
        sun = 1.0 - sun;
        skyDarken = (int) (sun * 11.0);
    }
    public void m_46465_() { updateSkyBrightness(); }

    @Override public int m_7445_() { return skyDarken; }

    /**
     * Minecraft instead tests whether the dimension has a fixed time, not its sky light and
     * ceiling.
     */
    public boolean isDay() { return hasSkyLight && !hasCeiling && skyDarken < 4; }
    public boolean m_46461_() { return isDay(); }

    public boolean hasSkyLightStandin() { return hasSkyLight; }
    public boolean hasCeilingStandin() { return hasCeiling; }

    /**
     * Sky light: 15 where no light-blocking block stands above (in the same column), reduced by
     * the light-blocking value of the blocks above, 0 without a sky. Block light: the brightest
     * nearby emitter minus the Manhattan distance.
     */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos)
    {
        if (layer == LightLayer.SKY)
        {
            if (!hasSkyLight) return 0;
            if (pos.getY() >= getMaxBuildHeight()) return 15;
            int light = 15;
            int top = getChunkAt(pos).highestNonAirY(pos.getX() & 15, pos.getZ() & 15);
            for (int y = top; y > pos.getY() && light > 0; y--)
            {
                BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
                BlockState s = getBlockState(p);
                if (s.isAir()) continue;
                int block = s.getLightBlock(this, p);
                if (block >= 15) return 0;
                light -= Math.max(block, 0);
            }
            return Math.max(0, light);
        }
        // Emitters are searched only in the 3 by 3 chunks around pos and light passes through
        // every block between; Minecraft's light engine spreads light around blocks that stop it.
        int best = getBlockState(pos).getLightEmission();
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
            {
                if (!m_7726_().hasChunk(cx + dx, cz + dz)) continue;
                for (BlockPos e : getChunk(cx + dx, cz + dz).lightEmitters())
                {
                    int d = Math.abs(e.getX() - pos.getX()) + Math.abs(e.getY() - pos.getY()) + Math.abs(e.getZ() - pos.getZ());
                    if (d >= 15) continue;
                    best = Math.max(best, getBlockState(e).getLightEmission() - d);
                }
            }
        return Math.max(0, Math.min(15, best));
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z)
    {
        // On the server a missing chunk is made by getChunk; Minecraft answers the minimum build
        // height for any unloaded chunk on either side, and sea level plus one outside the
        // horizontal world bounds.
        if (isClientSide && !m_7726_().hasChunk(x >> 4, z >> 4)) return getMinBuildHeight();
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15) + 1;
    }

    // ------------------------------------------------------------------ effects (sounds, particles, events)

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        playSound(except, x, y, z, sound, source, volume, pitch);
    }

    @Override
    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay)
    {
        playLocalSound(x, y, z, sound, source, volume, pitch, distanceDelay);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { addParticle(particle, x, y, z, dx, dy, dz); }

    public void broadcastEntityEvent(Entity entity, byte event) {}

    public void blockEvent(BlockPos pos, Block block, int type, int data) {}

    // ------------------------------------------------------------------ explosions

    public enum ExplosionInteraction
    {
        NONE,
        BLOCK,
        MOB,
        TNT
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction)
    {
        return explode(source, null, x, y, z, radius, false, interaction, true);
    }
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction)
    {
        return explode(source, x, y, z, radius, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction)
    {
        return explode(source, null, x, y, z, radius, fire, interaction, true);
    }
    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction)
    {
        return explode(source, x, y, z, radius, fire, interaction);
    }

    /** Builds the explosion, posts ExplosionEvent.Start, then destroys blocks and hurts entities. */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damage, double x, double y, double z, float radius, boolean fire,
                             ExplosionInteraction interaction, boolean particles)
    {
        // Block and mob blasts drop each block's loot with chance 1/radius (drop decay); TNT drops all.
        Explosion.BlockInteraction mode = switch (interaction)
        {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            // The rule is read directly; Forge posts an EntityMobGriefingEvent for the source so
            // handlers can allow or deny the block damage.
            case MOB -> gameRules.getBoolean(GameRules.RULE_MOBGRIEFING) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            case TNT -> Explosion.BlockInteraction.DESTROY;
        };
        Explosion explosion = new Explosion(this, source, damage, x, y, z, radius, fire, mode);
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.explode();
        explosion.finalizeExplosion(particles);
        return explosion;
    }

    // ------------------------------------------------------------------ misc

    @Override
    public void close() {}

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
