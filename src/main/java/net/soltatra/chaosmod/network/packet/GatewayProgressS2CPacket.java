/*
 * Sends a gateway progress integer and a chaos flag to the client, which passes both values to
 * GatewayClientEffects.receive.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.client.event.GatewayClientEffects;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record GatewayProgressS2CPacket(int progress, boolean chaos) {

	public GatewayProgressS2CPacket(FriendlyByteBuf buffer) {
		this(buffer.m_130242_(), buffer.readBoolean());
	}

	public void toBytes(FriendlyByteBuf buffer) {
		buffer.m_130130_(this.progress);
		buffer.writeBoolean(this.chaos);
	}

	public boolean handle(Supplier<NetworkEvent.Context> context) {
		Client.accept(this.progress, this.chaos);
		return true;
	}

	/**
	 * Nested class that forwards the record's two values to GatewayClientEffects. handle calls it
	 * straight away, without enqueueing, and returns true.
	 */
	private static class Client {
		static void accept(int progress, boolean chaos) {
			GatewayClientEffects.receive(progress, chaos);
		}
	}
}
