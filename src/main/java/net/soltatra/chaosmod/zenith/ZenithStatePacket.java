/*
 * Carries a machine snapshot tag from server to client, labelled with the container id it was
 * built for. The buffer constructor reads a var-int then NBT, the same order toBytes writes them.
 * Handling is queued onto the main thread. The client applies the packet only to an open
 * ZenithMenu with a matching id, replacing both the menu state and the machine's clientView.
 */
package net.soltatra.chaosmod.zenith;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ZenithStatePacket(int menuId, CompoundTag data) {
    public ZenithStatePacket(FriendlyByteBuf buffer) {
        this(buffer.readVarInt(), buffer.readNbt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeVarInt(menuId);
        buffer.writeNbt(data);
    }

    public boolean handle(Supplier<NetworkEvent.Context> context) {
        // Work is queued rather than run on the network thread; the packet is marked handled at
        // once.
        context.get().enqueueWork(() -> ClientHandler.apply(this));
        context.get().setPacketHandled(true);
        return true;
    }

    private static final class ClientHandler {
        private static void apply(ZenithStatePacket packet) {
            LocalPlayer player = Minecraft.getInstance().player;
            // A null tag (readNbt can return one) or no player drops the packet.
            if (packet.data == null || player == null || !(player.containerMenu instanceof ZenithMenu menu)) return;
            // A mismatched id means the menu it was sent for has since been closed or replaced.
            if (menu.containerId != packet.menuId) return;

            // Separate copies keep the menu and the machine from sharing one mutable tag.
            menu.state = packet.data.copy();
            if (menu.machine != null) menu.machine.clientView = packet.data.copy();
        }
    }
}
