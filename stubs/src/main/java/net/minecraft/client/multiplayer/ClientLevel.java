// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written from chaosmod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;

/**
 * The client's copy of a server level, kept in step like the real client is by packets:
 * block states are read from the server level (plus what the client itself set since the server's last
 * update of that position); block entities are the client's own instances, made from the server one's
 * update tag when first read and refreshed when the server level sends a block update
 * ({@link #hostServerBlockUpdated}); time and weather are copied each client tick.
 */
public class ClientLevel extends Level
{
    private static final List<ClientLevel> LEVELS = new ArrayList<>();

    private final ServerLevel source;
    private final ChunkSource chunkSource;
    private final Map<BlockPos, BlockState> predicted = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private int skyFlashTime;
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ServerLevel source)
    {
        super(source.m_46472_(), true, source.m_141937_(), source.m_141928_(), true, false, source.m_46469_());
        this.source = source;
        this.chunkSource = new ChunkSource(this);
        synchronized (LEVELS)
        {
            LEVELS.add(this);
        }
        ServerLevel.LISTENERS.add(listener);
        hostSyncFromServer();
    }

    /** What the server sends to this client besides block updates: sounds and particles (as their packets would). */
    private final ServerLevel.Listener listener = new ServerLevel.Listener()
    {
        @Override
        public void sound(ServerLevel level, Player except, double x, double y, double z, SoundEvent sound, SoundSource soundSource,
                float volume, float pitch)
        {
            Minecraft mc = Minecraft.m_91087_();
            if (level == source && mc != null && (except == null || except != mc.hostServerPlayer()))
            {
                playLocalSound(x, y, z, sound, soundSource, volume, pitch, false);
            }
        }

        @Override
        public void particles(ServerLevel level, ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
                double dz, double speed)
        {
            if (level != source)
            {
                return;
            }
            if (count == 0)
            {
                addParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
                return;
            }
            for (int i = 0; i < Math.min(count, 64); i++)
            {
                double ox = f_46441_.m_188583_() * dx, oy = f_46441_.m_188583_() * dy, oz = f_46441_.m_188583_() * dz;
                addParticle(particle, x + ox, y + oy, z + oz, f_46441_.m_188583_() * speed, f_46441_.m_188583_() * speed,
                        f_46441_.m_188583_() * speed);
            }
        }
    };

    /** Host-internal: the server level this client level mirrors. */
    public ServerLevel hostSource()
    {
        return source;
    }

    /** Host-internal: forgets this level (the client left it). */
    public void hostClose()
    {
        synchronized (LEVELS)
        {
            LEVELS.remove(this);
        }
        ServerLevel.LISTENERS.remove(listener);
        for (BlockEntity be : blockEntities.values())
        {
            be.m_7651_();
        }
        blockEntities.clear();
    }

    /**
     * Host-internal, called by the server level when it sends a block update to clients (sendBlockUpdated):
     * every client level mirroring it takes the new state and refreshes its block entity there.
     */
    public static void hostServerBlockUpdated(Level server, BlockPos pos)
    {
        List<ClientLevel> levels;
        synchronized (LEVELS)
        {
            levels = new ArrayList<>(LEVELS);
        }
        for (ClientLevel level : levels)
        {
            if (level.source == server)
            {
                try
                {
                    level.serverUpdated(pos.m_7949_());
                }
                catch (RuntimeException e)
                {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc != null)
                    {
                        mc.hostError("block entity update at " + pos + ": " + e);
                    }
                }
            }
        }
    }

    private void serverUpdated(BlockPos pos)
    {
        predicted.remove(pos);
        BlockEntity mine = blockEntities.get(pos);
        BlockEntity theirs = source.m_7702_(pos);
        if (mine == null)
        {
            return;
        }
        if (theirs == null || theirs.m_58903_() != mine.m_58903_())
        {
            mine.m_7651_();
            blockEntities.remove(pos);
            return;
        }
        mine.m_155250_(theirs.m_58900_());
        // As the real update: the server BE's update packet (if it makes one) reaches the client BE's onDataPacket;
        // the tag is copied as encoding and decoding the packet would.
        Packet<?> packet = theirs.m_58483_();
        if (packet instanceof ClientboundBlockEntityDataPacket data && data.m_131708_() != null)
        {
            CompoundTag tag = data.m_131708_().m_6426_();
            mine.onDataPacket(null, ClientboundBlockEntityDataPacket.m_195642_(theirs, be -> tag));
        }
    }

    /**
     * Host-internal: a block entity data packet the server sent on the player's connection reaches the client block
     * entity there (of the packet's type) through onDataPacket; the tag is copied as encoding and decoding would.
     */
    public void hostBlockEntityData(Connection connection, ClientboundBlockEntityDataPacket packet)
    {
        BlockEntity mine = m_7702_(packet.m_131703_());
        if (mine != null && mine.m_58903_() == packet.m_195641_())
        {
            CompoundTag tag = packet.m_131708_() == null ? null : packet.m_131708_().m_6426_();
            mine.onDataPacket(connection, ClientboundBlockEntityDataPacket.m_195642_(mine, be -> tag));
        }
    }

    /** What the chunk data carries for a block entity: its update tag (copied), handed to handleUpdateTag. */
    private void receive(BlockEntity mine, BlockEntity theirs)
    {
        mine.handleUpdateTag(theirs.m_5995_().m_6426_());
    }

    /** Host-internal: copies time and weather from the server level (each client tick). */
    public void hostSyncFromServer()
    {
        this.gameTime = source.m_46467_();
        this.dayTime = source.m_46468_();
        this.oRainLevel = this.rainLevel;
        this.rainLevel = source.m_46722_(1.0F);
        this.oThunderLevel = this.thunderLevel;
        this.thunderLevel = source.m_46722_(1.0F) > 0 ? source.m_46661_(1.0F) / source.m_46722_(1.0F) : 0.0F;
        List<BlockPos> gone = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : blockEntities.entrySet())
        {
            BlockPos pos = entry.getKey();
            BlockEntity theirs = m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) ? source.m_7702_(pos) : null;
            if (theirs == null || theirs.m_58903_() != entry.getValue().m_58903_())
            {
                gone.add(entry.getKey());
            }
        }
        for (BlockPos pos : gone)
        {
            blockEntities.remove(pos).m_7651_();
        }
    }

    @Override
    public ChunkSource m_7726_()
    {
        return chunkSource;
    }

    /** The client has the chunks the server has loaded (it never makes the server load or generate one). */
    @Override
    public boolean m_7232_(int chunkX, int chunkZ)
    {
        return source.m_7232_(chunkX, chunkZ);
    }

    @Override
    public BlockState m_8055_(BlockPos pos)
    {
        BlockState mine = predicted.get(pos);
        if (mine != null)
        {
            return mine;
        }
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) ? source.m_8055_(pos) : Blocks.AIR.m_49966_();
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursionLeft)
    {
        if (m_151570_(pos))
        {
            return false;
        }
        predicted.put(pos.m_7949_(), state);
        return true;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos)
    {
        BlockEntity theirs = m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) ? source.m_7702_(pos) : null;
        BlockPos key = pos.m_7949_();
        BlockEntity mine = blockEntities.get(key);
        if (theirs == null)
        {
            if (mine != null)
            {
                mine.m_7651_();
                blockEntities.remove(key);
            }
            return null;
        }
        if (mine != null && mine.m_58903_() == theirs.m_58903_())
        {
            return mine;
        }
        if (mine != null)
        {
            mine.m_7651_();
        }
        BlockState state = theirs.m_58900_();
        mine = theirs.m_58903_().m_155264_(key, state);
        if (mine == null)
        {
            return null;
        }
        mine.m_142339_(this);
        blockEntities.put(key, mine);
        receive(mine, theirs);
        mine.onLoad();
        addTicker(mine, state);
        return mine;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addTicker(BlockEntity be, BlockState state)
    {
        BlockEntityTicker ticker = state.m_155944_(this, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
        if (ticker != null)
        {
            addBlockEntityTicker(be, ticker);
        }
    }

    @Override
    public void setBlockEntity(BlockEntity be)
    {
        BlockPos pos = be.m_58899_().m_7949_();
        be.m_142339_(this);
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be)
        {
            old.m_7651_();
        }
    }

    @Override
    public void removeBlockEntity(BlockPos pos)
    {
        BlockEntity old = blockEntities.remove(pos.m_7949_());
        if (old != null)
        {
            old.m_7651_();
        }
    }

    /** Particles are not simulated; each one added is recorded (type, position, motion). */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz)
    {
        synchronized (particles)
        {
            particles.add(new Particle(particle, x, y, z, dx, dy, dz));
            if (particles.size() > 4096)
            {
                particles.remove(0);
            }
        }
    }

    /** Host-internal: the particles added so far (most recent last). */
    public List<Particle> hostParticles()
    {
        synchronized (particles)
        {
            return new ArrayList<>(particles);
        }
    }

    public record Particle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz)
    {
    }

    /** Sounds played on the client go to the sound manager (recorded, not heard). */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null)
        {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, false, 0,
                    SoundInstance.Attenuation.LINEAR, x, y, z, false));
        }
    }

    /** A sound "made by" the local player is played here at once, as the client predicts it. */
    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && except == mc.f_91074_)
        {
            playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }

    /** setSkyFlashTime */
    public void m_6580_(int ticks)
    {
        this.skyFlashTime = ticks;
    }

    /** Host-internal: one client tick of this level (client-side block entity tickers). */
    public void hostTick()
    {
        hostSyncFromServer();
        if (skyFlashTime > 0)
        {
            skyFlashTime--;
        }
        tickBlockEntities();
    }

    @Override
    public String toString()
    {
        return "ClientLevel[" + m_46472_().m_135782_() + "]";
    }
}
