/*
 * Carries a menu id and a state tag to the client, where the tag is copied into the player's open
 * CompressionMenu and into that menu's machine view. The copy happens only if the open menu is a
 * CompressionMenu whose f_38840_ equals the packet's id, so a packet for a different or closed
 * menu is dropped.
 */
package net.soltatra.chaosmod.compression;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record CompressionStatePacket(int menu, CompoundTag data) {
    public CompressionStatePacket(FriendlyByteBuf buffer) {
        // Reads in the same order toBytes writes: the id first, then the tag.
        this(buffer.m_130242_(), buffer.m_130260_());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(menu);
        buffer.m_130079_(data);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        Client.apply(this);
        return true;
    }

    private static final class Client {
        static void apply(CompressionStatePacket packet) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (packet.data != null && player != null
                    && player.f_36096_ instanceof CompressionMenu menu
                    && menu.f_38840_ == packet.menu) {
                menu.state = packet.data.m_6426_();
                if (menu.machine != null) menu.machine.view = packet.data.m_6426_();
            }
        }
    }
}
