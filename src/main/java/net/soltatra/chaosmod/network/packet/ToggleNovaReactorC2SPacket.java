/*
 * Client request to toggle a nova reactor at a block position. On the main thread via enqueueWork,
 * it calls requestToggle with the sender only when these hold: m_46805_ is true for pos, the
 * sender's open NovaReactorMenu passes m_6875_, and the block entity at pos is the same controller
 * that menu is bound to.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class ToggleNovaReactorC2SPacket {
    private final BlockPos pos;
    public ToggleNovaReactorC2SPacket(BlockPos pos) { this.pos = pos; }
    public ToggleNovaReactorC2SPacket(FriendlyByteBuf buf) { this.pos = buf.m_130135_(); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130064_(pos); }
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null || !player.m_9236_().m_46805_(pos)) return;
            if (player.f_36096_ instanceof NovaReactorMenu menu && menu.m_6875_(player)) {
                BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
                // The reference comparison ties the request to the reactor whose menu is open, so
                // a position naming any other controller does nothing.
                if (blockEntity instanceof NovaReactorControllerEntity controller && menu.blockEntity == controller) {
                    controller.requestToggle(player);
                }
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the main
        // thread.
        context.setPacketHandled(true);
        return true;
    }
}
