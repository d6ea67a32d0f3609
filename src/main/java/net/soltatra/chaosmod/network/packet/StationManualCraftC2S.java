/*
 * Forwards a manual craft quantity to the sender's open VoidStationMenu as a button id, then calls
 * m_38946_ on that menu.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record StationManualCraftC2S(int menu, int quantity) {
    public StationManualCraftC2S(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_()); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menu); buf.m_130130_(quantity); }
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // The quantity must lie in 1..4096, so the id built below lies in 1001..5096; for example,
        // 64 becomes 1064. The menu id must also match, or nothing happens.
        if (player == null || quantity < 1 || quantity > 4096) return true;
        // Button ids above 1000 carry the manual craft quantity
        if (player.f_36096_ instanceof VoidStationMenu vs && vs.f_38840_ == menu) { vs.m_6366_(player, 1000 + quantity); vs.m_38946_(); }
        return true;
    }
}
