/*
 * Sends a panel's NBT state to the client, where handle passes it to Client.accept. When open is
 * set, it opens a controller, anchor or panel screen chosen by the Controller and Anchor flags.
 * Otherwise it updates whichever of those screens is showing, and does nothing if none is.
 */
package net.soltatra.chaosmod.machine;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Carries panel contents to the client and optionally opens the matching screen. */
public record MachinePanelStatePacket(CompoundTag data, boolean open) {
    public MachinePanelStatePacket(FriendlyByteBuf buffer) {
        this(buffer.m_130260_(), buffer.readBoolean());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        // Write order must match the buffer constructor: the tag first, then the open flag.
        buffer.m_130079_(data);
        buffer.writeBoolean(open);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        Client.accept(this);
        return true;
    }

    private static class Client {
        static void accept(MachinePanelStatePacket packet) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (packet.open) {
                // Controller takes precedence when both Controller and Anchor are set.
                minecraft.m_91152_(packet.data.m_128471_("Controller")
                        ? new MachineControllerScreen(packet.data)
                        : packet.data.m_128471_("Anchor") ? new DimensionalAnchorScreen(packet.data) : new MachinePanelScreen(packet.data));
            } else if (minecraft.f_91080_ instanceof MachineControllerScreen screen) screen.update(packet.data);
            else if (minecraft.f_91080_ instanceof DimensionalAnchorScreen screen) screen.update(packet.data);
            else if (minecraft.f_91080_ instanceof MachinePanelScreen screen) screen.update(packet.data);
        }
    }
}
