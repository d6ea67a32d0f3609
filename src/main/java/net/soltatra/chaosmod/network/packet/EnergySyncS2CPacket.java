/*
 * Carries a block entity's energy and capacity, plus its position, from the server to the client.
 * There the handler looks up the block entity at that position in the client world and, if it
 * implements IEnergyBE, stores the energy value on it. The buffer constructor reads the two longs
 * and then the position in the same order that toBytes writes them.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.energy.IEnergyBE;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class EnergySyncS2CPacket {
    private final long energy;
    private final long capacity;
    private final BlockPos pos;

    public EnergySyncS2CPacket(long energy, long capacity, BlockPos pos) {
        this.energy = energy;
        this.capacity = capacity;
        this.pos = pos;
    }

    public EnergySyncS2CPacket(FriendlyByteBuf buf) {
        this.energy = buf.readLong();
        this.capacity = buf.readLong();
        this.pos = buf.m_130135_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeLong(energy);
        buf.writeLong(capacity);
        buf.m_130064_(pos);
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is enqueued so that the world lookup runs on the main client thread rather than
        // on the network thread.
        context.enqueueWork(() -> {
            // This code runs on the client side
            if (Minecraft.m_91087_().f_91073_ != null) {
                BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(pos);
                if (be instanceof IEnergyBE energyBE) {
                    energyBE.setClientEnergy(this.energy);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
