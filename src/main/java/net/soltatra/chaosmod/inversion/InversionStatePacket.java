/*
 * Carries a menu id and a state tag from the server's InversionMenu to the client, written and
 * read in the order id, then tag. On arrival it is applied only when the local player's open menu
 * is an InversionMenu with the same id, so a packet for a closed or replaced menu is dropped. The
 * tag is stored both as the menu's state and as the machine's view, which a later menu constructor
 * reads to seed its state.
 */
package net.soltatra.chaosmod.inversion;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record InversionStatePacket(int menu, CompoundTag data) {
    public InversionStatePacket(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.m_130260_());
    }
    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130130_(menu);
        buffer.m_130079_(data);
    }
    public boolean handle(Supplier<NetworkEvent.Context> context) {
        Client.apply(this);
        return true;
    }
    private static final class Client {
        private static void apply(InversionStatePacket packet) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (packet.data != null && player != null
                    && player.f_36096_ instanceof InversionMenu inversion
                    && inversion.f_38840_ == packet.menu) {
                inversion.state = packet.data.m_6426_();
                if (inversion.machine != null) inversion.machine.view = packet.data.m_6426_();
            }
        }
    }
}
