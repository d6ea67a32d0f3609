package net.soltatra.chaosmod.sound;

import java.util.function.Supplier;

import net.soltatra.chaosmod.client.MachineLoops;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * Tells a client that the machine at pos in dimension is running a loop of the given kind (0..4,
 * MachineSounds.EVENTS), or, with any other kind, that its loop stops. Wire order: dimension, pos,
 * kind.
 */
public record MachineSoundPacket(ResourceLocation dimension, BlockPos pos, int kind)
{
    public MachineSoundPacket(FriendlyByteBuf buf)
    {
        this(buf.m_130281_(), buf.m_130135_(), buf.m_130242_());
    }

    public void toBytes(FriendlyByteBuf buf)
    {
        buf.m_130085_(dimension);
        buf.m_130064_(pos);
        buf.m_130130_(kind);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context)
    {
        Client.accept(this);
        return true;
    }

    /** Kept apart so the client-only MachineLoops is loaded only when a packet is handled. */
    private static final class Client
    {
        private static void accept(MachineSoundPacket packet)
        {
            MachineLoops.receive(packet);
        }
    }
}
