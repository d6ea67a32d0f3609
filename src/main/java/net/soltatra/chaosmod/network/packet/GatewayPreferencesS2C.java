/*
 * Server-to-client message that replaces the preferences tag of the client's open GatewayMenu,
 * matched by the menu id it carries.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.screen.GatewayMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record GatewayPreferencesS2C(int menu, CompoundTag data) {
    public GatewayPreferencesS2C(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130260_()); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menu); buf.m_130079_(data); }
    public boolean handle(Supplier<NetworkEvent.Context> ctx) { Client.apply(this); return true; }

    /**
     * Client-only types are referenced only inside this nested class, so loading the record itself
     * does not load them.
     */
    private static class Client {
        static void apply(GatewayPreferencesS2C p) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // The update is dropped when there is no local player, the open menu is another type
            // or id, or the tag is null. Otherwise the tag replaces the previous preferences as a
            // whole rather than being merged.
            if (player != null && player.f_36096_ instanceof GatewayMenu menu && menu.f_38840_ == p.menu && p.data != null)
                menu.preferences = p.data;
        }
    }
}
