/*
 * A client-to-server request with no payload that, when handled, activates the chaos shield
 * ability for the player who sent it.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.item.ChaosShieldAbility;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ChaosShieldC2SPacket {

    public ChaosShieldC2SPacket() {}

    public ChaosShieldC2SPacket(FriendlyByteBuf buf) {
        // No data required
    }

    public void toBytes(FriendlyByteBuf buf) {
        // No data required
    }

    public void handle(Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();

        // getSender can return null, in which case nothing is activated, but the packet is still
        // marked handled below.
        if (player != null) {
            ChaosShieldAbility.activate(player);
        }

        context.get().setPacketHandled(true);
    }
}
