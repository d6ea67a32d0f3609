/*
 * Carries a menu id and a state tag from the server to the client. On receipt it replaces the open
 * HorizonMenu's state, and the machine's client view, with copies of the tag. This happens only
 * when the player's open menu is a HorizonMenu with the same id, so a packet arriving after that
 * screen closed or changed is ignored.
 */
package net.soltatra.chaosmod.horizon;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record HorizonStatePacket(int menu, CompoundTag data) {
	public HorizonStatePacket(FriendlyByteBuf buffer) { this(buffer.m_130242_(), buffer.m_130260_()); }
	public void toBytes(FriendlyByteBuf buffer) { buffer.m_130130_(menu); buffer.m_130079_(data); }
	public boolean handle(Supplier<NetworkEvent.Context> context) { Client.apply(this); return true; }

	private static final class Client {
		private static void apply(HorizonStatePacket packet) {
			LocalPlayer player = Minecraft.m_91087_().f_91074_;
			if (packet.data != null && player != null && player.f_36096_ instanceof HorizonMenu menu && menu.f_38840_ == packet.menu) {
				menu.state = packet.data.m_6426_();
				if (menu.machine != null) menu.machine.view = packet.data.m_6426_();
			}
		}
	}
}
