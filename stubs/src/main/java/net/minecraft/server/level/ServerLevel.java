// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written from chaosmod's calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;

/**
 * A level of the server: the shared block store plus scheduled and random block ticks, weather,
 * saved data, forced chunks, and the entity/player lists ticked each server tick.
 */
public class ServerLevel extends Level implements WorldGenLevel, net.minecraft.world.level.ServerLevelAccessor
{
    /** Game rules are per server (one WorldData), shared by its levels. */
    private static final Map<MinecraftServer, GameRules> RULES = new WeakHashMap<>();

    /** Host: observers of what the server sends to clients (block changes, sounds, particles). */
    public static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>();
    private long tickSequence;
    /**
     * Forced chunks live only in this in-memory set. The game keeps them in the level's saved data
     * (ForcedChunksSavedData), so in this stub they are lost when the level is created again.
     */
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final long seed;
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    /**
     * The random tick speed is this field, changed only through standinSetRandomTickSpeed. The
     * game instead reads the randomTickSpeed game rule on each tick, so setting that rule here
     * changes nothing.
     */
    private int randomTickSpeed = 3;

    /** A level named by its key; its generator and heights come from the dimension JSON when there is one. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension)
    {
        this(server, dimension, standin.Worldgen.dimension(dimension.location()));
    }

    private ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, @Nullable standin.Worldgen.Dimension dim)
    {
        super(dimension, false,
            dim != null ? dim.minY() : -64,
            dim != null ? dim.height() : 384,
            dim == null || dim.hasSkyLight(),
            dim != null && dim.hasCeiling(),
            rulesOf(server));
        this.server = server;
        // The seed is always 0 in this stub, whereas the game returns the world's seed from its
        // world options, so seed-dependent code sees the same value in every world.
        this.seed = 0L;
        this.chunkSource = new ServerChunkCache(this, dim != null ? dim.generator() : null, dim == null && dimension == Level.OVERWORLD);
        this.dataStorage = new DimensionDataStorage(dataFolder(server, dimension));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(this));
        net.minecraftforge.common.world.ForgeChunkManager.standinLoadTickets(this);
    }

    private static synchronized GameRules rulesOf(MinecraftServer server)
    {
        return RULES.computeIfAbsent(server, s -> new GameRules());
    }

    @Nullable
    private static Path dataFolder(MinecraftServer server, ResourceKey<Level> dimension)
    {
        Path world = server.worldDirectory();
        if (world == null) return null;
        if (dimension == Level.OVERWORLD) return world.resolve("data");
        ResourceLocation id = dimension.location();
        return world.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
    }

    // ------------------------------------------------------------------ identity

    @Override public MinecraftServer m_7654_() { return server; }

    @Override public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public ServerChunkCache getChunkSource() { return m_7726_(); }

    @Override public ServerLevel m_6018_() { return this; }

    @Override public long m_7328_() { return seed; }
    public long getSeed() { return m_7328_(); }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public DimensionDataStorage m_8895_() { return getDataStorage(); }

    public StructureTemplateManager getStructureManager() { return structureTemplates; }
    public StructureTemplateManager m_215082_() { return getStructureManager(); }

    // ------------------------------------------------------------------ tick

    /** One server tick of this level (called by the server loop, see CONTRACTS.md). */
    public void tick(BooleanSupplier hasTimeLeft)
    {
        // The hasTimeLeft argument is ignored in this stub. The game passes it on to the chunk
        // source's tick.
        tickWeather();
        updateSkyBrightness();
        tickTime();
        runBlockTicks();
        tickChunks();
        tickBlockEntities();
        tickEntities();
    }

    private void tickWeather()
    {
        if (hasSkyLightStandin() && !hasCeilingStandin() && getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE))
        {
            if (clearWeatherTime > 0)
            {
                clearWeatherTime--;
                thunderTime = thundering ? 0 : 1;
                rainTime = raining ? 0 : 1;
                thundering = false;
                raining = false;
            }
            else
            {
                if (thunderTime > 0)
                {
                    if (--thunderTime == 0) thundering = !thundering;
                }
                else thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
                if (rainTime > 0)
                {
                    if (--rainTime == 0) raining = !raining;
                }
                else rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
        }
        oThunderLevel = thunderLevel;
        thunderLevel = Math.max(0.0F, Math.min(1.0F, thunderLevel + (thundering ? 0.01F : -0.01F)));
        oRainLevel = rainLevel;
        rainLevel = Math.max(0.0F, Math.min(1.0F, rainLevel + (raining ? 0.01F : -0.01F)));
    }

    /** Sets the clear/rain time and the rain/thunder flags (the weather command). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean rain, boolean thunder)
    {
        clearWeatherTime = clearTime;
        rainTime = weatherTime;
        thunderTime = weatherTime;
        raining = rain;
        thundering = thunder;
    }
    public void m_8606_(int clearTime, int weatherTime, boolean rain, boolean thunder) { setWeatherParameters(clearTime, weatherTime, rain, thunder); }

    @Override
    public void setDayTime(long time) { super.setDayTime(time); }
    public void m_8615_(long time) { setDayTime(time); }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay)
    {
        blockTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + Math.max(0, delay), tickSequence++));
    }

    /** Fluid ticks: the stand-in's fluids do not flow, so nothing is scheduled. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {}

    private void runBlockTicks()
    {
        List<ScheduledTick> due = new ArrayList<>();
        while (!blockTicks.isEmpty() && blockTicks.peek().time <= gameTime) due.add(blockTicks.poll());
        for (ScheduledTick t : due)
        {
            if (!hasChunkAt(t.pos)) continue;
            BlockState state = getBlockState(t.pos);
            if (state.is(t.block)) state.m_222963_(this, t.pos, random);
        }
    }

    /** Random ticks: randomTickSpeed positions per non-empty section of each loaded chunk. */
    private void tickChunks()
    {
        if (randomTickSpeed <= 0) return;
        for (LevelChunk chunk : chunkSource.standinLoadedChunks())
        {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++)
            {
                if (sections[i].hasOnlyAir()) continue;
                int baseY = (getMinSection() + i) * 16;
                for (int n = 0; n < randomTickSpeed; n++)
                {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState s = sections[i].getBlockState(x, y, z);
                    if (s.isRandomlyTicking())
                    {
                        s.m_222972_(this, new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z), random);
                    }
                }
            }
        }
    }

    /** Host: how many random ticks each section gets per tick (game rule randomTickSpeed). */
    public void standinSetRandomTickSpeed(int speed) { randomTickSpeed = speed; }

    private record ScheduledTick(BlockPos pos, Block block, long time, long seq) implements Comparable<ScheduledTick>
    {
        @Override
        public int compareTo(ScheduledTick o)
        {
            return time != o.time ? Long.compare(time, o.time) : Long.compare(seq, o.seq);
        }
    }

    // ------------------------------------------------------------------ entities and players

    @Override
    public boolean addFreshEntity(Entity entity)
    {
        if (entity == null || entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        if (!super.addFreshEntity(entity)) return false;
        entity.onAddedToWorld();
        return true;
    }

    /** A player joins this level (login, respawn, teleport) and loads the chunks around it. */
    public void addNewPlayer(ServerPlayer player)
    {
        addFreshEntity(player);
        standinPlayerMoved(player);
    }
    public void m_8834_(ServerPlayer player) { addNewPlayer(player); }

    /** A player leaves this level at once (logout, teleport). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason)
    {
        player.remove(reason);
        standinRemoveEntity(player);
        player.onRemovedFromWorld();
    }
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { removePlayerImmediately(player, reason); }

    @Override
    protected void tickEntities()
    {
        for (Entity e : new ArrayList<>(entities.values()))
        {
            if (e.isRemoved())
            {
                standinRemoveEntity(e);
                e.onRemovedFromWorld();
            }
            else if (e.getVehicle() == null)
            {
                e.standinTick();
                for (Entity passenger : e.getPassengers()) if (!passenger.isRemoved()) passenger.standinTick();
            }
        }
        for (Entity e : new ArrayList<>(entities.values()))
        {
            if (e.isRemoved())
            {
                standinRemoveEntity(e);
                e.onRemovedFromWorld();
            }
        }
    }

    @Nullable
    public Entity getEntity(UUID id) { return standinEntityByUuid(id); }
    @Nullable
    public Entity m_8791_(UUID id) { return getEntity(id); }

    @Override
    public List<ServerPlayer> players()
    {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof ServerPlayer p && !e.isRemoved()) out.add(p);
        return out;
    }
    @Override
    public List<ServerPlayer> m_6907_() { return players(); }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter)
    {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    // ------------------------------------------------------------------ chunks

    /** Forces (or releases) a chunk; forced chunks stay loaded. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add)
    {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = add ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (add) standinLoadAround(chunkX, chunkZ, 2);
        return changed;
    }
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) { return setChunkForced(chunkX, chunkZ, add); }

    /**
     * Host: loads the chunks within radius of a chunk. A forced (ticking) chunk's ticket keeps the
     * chunks up to two away loaded too, as the game's ticket levels do.
     */
    public void standinLoadAround(int chunkX, int chunkZ, int radius)
    {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) getChunk(chunkX + dx, chunkZ + dz);
    }

    /**
     * Host: the player's ticket, moved with the player as it joins and moves - a player in this level
     * keeps its own chunk and the eight around it loaded (and so ticking).
     */
    public void standinPlayerMoved(ServerPlayer player)
    {
        if (getEntity(player.getUUID()) == player) standinLoadAround(player.m_20183_().getX() >> 4, player.m_20183_().getZ() >> 4, 1);
    }

    /**
     * This returns a copy taken at the call, so later forcing or releasing does not show in it.
     * The game returns an unmodifiable view of its saved set.
     */
    public LongSet getForcedChunks() { return LongSet.of(forcedChunks.toLongArray()); }
    public LongSet m_8902_() { return getForcedChunks(); }

    /** Host: unloads a chunk unless something forces it (vanilla or Forge tickets). */
    public boolean standinUnloadChunk(int chunkX, int chunkZ)
    {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (forcedChunks.contains(key) || net.minecraftforge.common.world.ForgeChunkManager.standinIsForced(this, key)) return false;
        chunkSource.standinUnload(chunkX, chunkZ);
        return true;
    }

    // ------------------------------------------------------------------ sending to clients

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags)
    {
        net.minecraft.client.multiplayer.ClientLevel.hostServerBlockUpdated(this, pos);
        for (Listener l : LISTENERS) l.blockChanged(this, pos, old, now, flags);
    }

    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        for (Listener l : LISTENERS) l.sound(this, except, x, y, z, sound, source, volume, pitch);
    }

    @Override
    public void levelEvent(@Nullable Player except, int type, BlockPos pos, int data)
    {
        for (Listener l : LISTENERS) l.levelEvent(this, except, type, pos, data);
    }

    /** Sends particles to the clients; returns how many players were sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed)
    {
        for (Listener l : LISTENERS) l.particles(this, particle, x, y, z, count, dx, dy, dz, speed);
        // This counts every player in the level. The game counts only the players the particles
        // were actually sent to, which leaves out those too far away.
        return players().size();
    }
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed)
    {
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int type, int data)
    {
        for (Listener l : LISTENERS) l.blockEvent(this, pos, block, type, data);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event)
    {
        for (Listener l : LISTENERS) l.entityEvent(this, entity, event);
    }

    /** Host: what clients are sent from a server level; the client mirror (H6) listens. */
    public interface Listener
    {
        default void blockChanged(ServerLevel level, BlockPos pos, BlockState old, BlockState now, int flags) {}
        default void sound(ServerLevel level, @Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
        default void levelEvent(ServerLevel level, @Nullable Player except, int type, BlockPos pos, int data) {}
        default void particles(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
        default void blockEvent(ServerLevel level, BlockPos pos, Block block, int type, int data) {}
        default void entityEvent(ServerLevel level, Entity entity, byte event) {}
    }

    // ------------------------------------------------------------------ saving

    /** Host: saves the level's data (posts LevelEvent.Save, then writes dirty SavedData). */
    public void standinSave()
    {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Save(this));
        dataStorage.save();
    }

    /** Host: the level is closing (saves, then posts LevelEvent.Unload). */
    public void standinUnloadLevel()
    {
        standinSave();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(this));
    }
}
