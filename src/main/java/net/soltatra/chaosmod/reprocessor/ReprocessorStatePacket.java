/*
 * Carries a snapshot of reprocessor state as NBT, tagged with the container id of the menu it
 * belongs to. On the client, apply stores it only when the player's open menu is a ReprocessorMenu
 * with that id, so a packet that arrives after the screen has changed is ignored.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ReprocessorStatePacket(int menu, CompoundTag data) {
    public ReprocessorStatePacket(FriendlyByteBuf buffer) { this(buffer.readVarInt(), buffer.readNbt()); }
    public void toBytes(FriendlyByteBuf buffer) { buffer.writeVarInt(menu); buffer.writeNbt(data); }
    public boolean handle(Supplier<NetworkEvent.Context> context) {
        Client.apply(this);
        return true;
    }
    private static final class Client {
        private static void apply(ReprocessorStatePacket packet) {
            LocalPlayer player = Minecraft.getInstance().player;
            if (packet.data != null && player != null && player.containerMenu instanceof ReprocessorMenu menu && menu.containerId == packet.menu) {
                // Separate copies keep the menu and the machine view from sharing one tag.
                menu.state = packet.data.copy();
                if (menu.machine != null) menu.machine.view = packet.data.copy();
            }
        }
    }
}
