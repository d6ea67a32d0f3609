package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

/** A menu button click with the whole int id; the host's own button packet cuts the id to one signed byte. */
public record MenuButtonC2SPacket(int menu, int button) {
    public MenuButtonC2SPacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130242_()); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menu); buf.m_130130_(button); }
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // The same checks and steps as the host's own button click.
        AbstractContainerMenu open = player == null ? null : player.f_36096_;
        if (open != null && open.f_38840_ == menu && open.m_6875_(player) && !player.m_5833_() && open.m_6366_(player, button)) open.m_38946_();
        return true;
    }
}
