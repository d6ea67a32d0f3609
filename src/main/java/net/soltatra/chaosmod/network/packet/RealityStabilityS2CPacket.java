/*
 * Sends a stability value and a remaining count to the client, where
 * RealityInstabilityEffects.update is queued on the main thread with both. The two ints are read
 * in the same order they are written.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.client.reality.RealityInstabilityEffects;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record RealityStabilityS2CPacket(int stability, int remaining) {
	public RealityStabilityS2CPacket(FriendlyByteBuf buf) {
		this(buf.readInt(), buf.readInt());
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.writeInt(stability);
		buf.writeInt(remaining);
	}

	public boolean handle(Supplier<NetworkEvent.Context> supplier) {
		supplier.get().enqueueWork(() -> RealityInstabilityEffects.update(stability, remaining));
		supplier.get().setPacketHandled(true);
		return true;
	}
}
