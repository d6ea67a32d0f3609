package net.soltatra.chaosmod.sound;

import java.util.Map;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.BasicRefinerEntity;
import net.soltatra.chaosmod.block.entity.ChaoticRefinerEntity;
import net.soltatra.chaosmod.block.entity.DarklightGeneratorEntity;
import net.soltatra.chaosmod.block.entity.DarklightRefinerEntity;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.block.entity.NovaRefinerEntity;
import net.soltatra.chaosmod.block.entity.RealityExtractorEntity;
import net.soltatra.chaosmod.block.entity.StellarGeneratorEntity;
import net.soltatra.chaosmod.block.entity.StellarRefinerEntity;
import net.soltatra.chaosmod.block.entity.VoidCoalGeneratorEntity;
import net.soltatra.chaosmod.block.entity.VoidRefinerEntity;
import net.soltatra.chaosmod.block.entity.ZenithRefinerEntity;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Server side of the machine sound loops. A machine that works (MachineControl.worked) or a
 * running Nova reactor tells the players within hearing range which loop to play at its
 * position; the client (MachineLoops) keeps a loop alive for 65 ticks per refresh, so a refresh
 * goes out at most once every REFRESH_TICKS per machine.
 */
public final class MachineAudio
{
    /** Well inside the 65-tick lifetime of a client loop. */
    private static final long REFRESH_TICKS = 20L;
    /** Clients stop loops past 40 blocks, so nobody farther away needs the packet. */
    private static final double RANGE = 40.0;
    /** Any kind outside 0..4 makes the client stop the loop. */
    private static final int STOP = -1;

    /** Game time of the last packet per machine; entries vanish with their block entity. */
    private static final Map<BlockEntity, Long> LAST_SENT = new WeakHashMap<>();

    private MachineAudio()
    {
    }

    /** Called on every work tick of a machine. */
    public static void worked(BlockEntity entity)
    {
        play(entity, kind(entity));
    }

    /**
     * Called on every tick of the reactor controller, on both sides. While the reactor runs its
     * loop is refreshed; when it stops, the loop is stopped at once instead of fading out.
     */
    public static void reactor(NovaReactorControllerEntity reactor)
    {
        if (!(reactor.m_58904_() instanceof ServerLevel)) return;
        if (reactor.isAssembled() && reactor.isControlActive())
        {
            play(reactor, 4);
        }
        else if (LAST_SENT.remove(reactor) != null)
        {
            send(reactor, STOP);
        }
    }

    /** 0 refiners and processing machines, 1 extractors, 2 generators, 3 multiblocks, 4 reactor. */
    static int kind(BlockEntity entity)
    {
        if (entity instanceof NovaReactorControllerEntity) return 4;
        if (entity instanceof BasicCoalGeneratorEntity || entity instanceof VoidCoalGeneratorEntity
                || entity instanceof StellarGeneratorEntity || entity instanceof DarklightGeneratorEntity) return 2;
        if (entity instanceof AbstractExtractorEntity || entity instanceof RealityExtractorEntity
                || entity instanceof IndustrialExtractorEntity) return 1;
        if (entity instanceof BasicRefinerEntity || entity instanceof VoidRefinerEntity || entity instanceof StellarRefinerEntity
                || entity instanceof DarklightRefinerEntity || entity instanceof NovaRefinerEntity
                || entity instanceof ChaoticRefinerEntity || entity instanceof ZenithRefinerEntity
                || entity instanceof ProcessingMachineEntity || entity instanceof RefineryEntity) return 0;
        return 3;
    }

    private static void play(BlockEntity entity, int kind)
    {
        if (!(entity.m_58904_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        Long last = LAST_SENT.get(entity);
        if (last != null && now >= last && now - last < REFRESH_TICKS) return;
        LAST_SENT.put(entity, now);
        send(entity, kind);
    }

    private static void send(BlockEntity entity, int kind)
    {
        if (!(entity.m_58904_() instanceof ServerLevel level)) return;
        BlockPos pos = entity.m_58899_();
        MachineSoundPacket packet = new MachineSoundPacket(level.m_46472_().m_135782_(), pos, kind);
        for (ServerPlayer player : level.m_6907_())
        {
            // Fake players (machines acting as players) have no client to play anything.
            if (player instanceof FakePlayer) continue;
            if (player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= RANGE * RANGE)
            {
                ModMessages.sendToPlayer(packet, player);
            }
        }
    }
}
