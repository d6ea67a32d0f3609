/*
 * Carries a DevourerMenu's state tag from server to client together with the menu id. On arrival,
 * the tag is applied on the client work queue, but only to an open menu whose f_38840_ equals that
 * id.
 */
package net.soltatra.chaosmod.devourer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record DevourerStatePacket(int menuId, CompoundTag data) {
    public DevourerStatePacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130260_()); }
    /**
     * The write order must match the reading constructor: menu id first, then the tag.
     */
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menuId); buf.m_130079_(data); }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientHandler.apply(this));
        ctx.get().setPacketHandled(true);
        return true;
    }

    private static final class ClientHandler {
        private static void apply(DevourerStatePacket pkt) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Packets for a menu that is no longer open, or for a different one, are dropped. The
            // menu and its machine each get their own m_6426_() result.
            if (pkt.data != null && player != null && player.f_36096_ instanceof DevourerMenu menu && menu.f_38840_ == pkt.menuId) {
                menu.state = pkt.data.m_6426_();
                if (menu.machine != null) menu.machine.clientView = pkt.data.m_6426_();
            }
        }
    }
}
