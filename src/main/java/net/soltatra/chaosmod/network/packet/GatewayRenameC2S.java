/*
 * Renames a reality for the sending player through GatewayFavorites. This happens only once the
 * sender's open GatewayMenu matches the packet's menu id and passes m_6875_.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.logistics.GatewayFavorites;
import net.soltatra.chaosmod.screen.GatewayMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record GatewayRenameC2S(int menu, int reality, String name) {
    /**
     * The name is read with the same limit of 40 that toBytes writes with.
     */
    public GatewayRenameC2S(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(40)); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menu); buf.m_130130_(reality); buf.m_130072_(name, 40); }
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null || !(player.f_36096_ instanceof GatewayMenu gateway) || gateway.f_38840_ != menu || !gateway.m_6875_(player))
            return true;
        // The reality id must be one the open menu lists, so an unknown id renames nothing;
        // m_38946_ runs only after a rename, and the loop stops at the first match.
        for (int i = 0; i < gateway.getRealityCount(); i++) {
            if (gateway.getRealityId(i) == reality) { GatewayFavorites.rename(player, reality, name); gateway.m_38946_(); break; }
        }
        return true;
    }
}
