/*
 * Carries a menu id and a tag of forge state to the client. There the tag is copied into the open
 * ForgeMenu, but only when that menu's id matches the one in the packet.
 */
package net.soltatra.chaosmod.chaosforge;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ForgeStatePacket(int menu, CompoundTag data) {

    /**
     * Reads the id and then the tag, matching the order in which toBytes writes them.
     */
    public ForgeStatePacket(FriendlyByteBuf buffer) {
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
        private static void apply(ForgeStatePacket packet) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Drops the packet if it has no tag, there is no local player, or a different menu is
            // now open.
            if (packet.data == null || player == null || !(player.f_36096_ instanceof ForgeMenu menu) || menu.f_38840_ != packet.menu) {
                return;
            }
            // state and machine.view each get their own result of m_6426_ on the same tag.
            menu.state = packet.data.m_6426_();
            menu.machine.view = packet.data.m_6426_();
        }
    }
}
