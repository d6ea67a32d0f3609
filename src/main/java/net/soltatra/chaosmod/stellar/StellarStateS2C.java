/*
 * Server-to-client packet carrying a menu id and an NBT compound; on the client it replaces the
 * view data of the open stellar menu when the ids match.
 */
package net.soltatra.chaosmod.stellar;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record StellarStateS2C(int menu, CompoundTag data) {
    /**
     * Reads the fields in the same order toBytes writes them: menu id first, then tag.
     */
    public StellarStateS2C(FriendlyByteBuf buffer) { this(buffer.m_130242_(), buffer.m_130260_()); }
    public void toBytes(FriendlyByteBuf buffer) { buffer.m_130130_(menu); buffer.m_130079_(data); }
    public boolean handle(Supplier<NetworkEvent.Context> context) { Client.apply(this); return true; }
    private static final class Client {
        private static void apply(StellarStateS2C packet) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // The id check drops packets meant for a menu the player has since closed or replaced.
            if (packet.data != null && player != null && player.f_36096_ instanceof StellarMenu menu && menu.f_38840_ == packet.menu) {
                menu.machine.view = packet.data.m_6426_();
            }
        }
    }
}
