/*
 * Throttles energy sync packets for one machine. update runs only on a server level and asks
 * shouldSend whether enough ticks have passed. When a packet goes out, it records the tick, energy
 * and capacity it sent, and later calls compare against those values.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.EnergySyncS2CPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Coalesces energy snapshots before they cross the network. */
public final class MachineEnergySync {
    /**
     * Long.MIN_VALUE marks that nothing has been sent yet, so the first update always sends.
     */
    private long lastTick = Long.MIN_VALUE;
    private long lastEnergy;
    private long lastCapacity;

    /** Sends at low frequency while quiet and promptly when displayed values change. */
    public void update(BlockEntity machine, long energy, long capacity) {
        if (!(machine.m_58904_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        if (!shouldSend(now, energy, capacity)) return;
        BlockPos pos = machine.m_58899_();
        LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        // When the chunk lookup returns null, no packet is sent and no state is recorded, so the
        // next call tries again.
        if (chunk == null) return;
        ModMessages.sendToClients(new EnergySyncS2CPacket(energy, capacity, pos), level, pos);
        lastTick = now;
        lastEnergy = energy;
        lastCapacity = capacity;
    }

    private boolean shouldSend(long now, long energy, long capacity) {
        if (lastTick == Long.MIN_VALUE || now < lastTick) return true;
        long elapsed = now - lastTick;
        // Example: after a send at tick 100, a changed value sends from tick 104 on, while an
        // unchanged one waits until tick 120.
        return elapsed >= 20L || elapsed >= 4L && (energy != lastEnergy || capacity != lastCapacity);
    }
}
