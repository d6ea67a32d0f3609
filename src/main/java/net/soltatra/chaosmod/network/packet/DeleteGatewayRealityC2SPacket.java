/*
 * Client request to delete one saved reality from a gateway terminal, sent as a block position and
 * an index. On the main thread via enqueueWork, it calls deleteReality only when all of these
 * hold: the sender's open GatewayMenu is bound to that position and passes m_6875_, the index lies
 * in [0, getRealityCount()), and favorite(index) is false.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.screen.GatewayMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class DeleteGatewayRealityC2SPacket {
    private final BlockPos pos; private final int index;
    public DeleteGatewayRealityC2SPacket(BlockPos p, int i) { pos=p; index=i; }
    public DeleteGatewayRealityC2SPacket(FriendlyByteBuf b) { pos=b.m_130135_(); index=b.readInt(); }
    public void toBytes(FriendlyByteBuf b) { b.m_130064_(pos); b.writeInt(index); }
    public boolean handle(Supplier<NetworkEvent.Context> sc) {
        NetworkEvent.Context c = sc.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            AbstractContainerMenu cm = sp==null?null:sp.f_36096_;
            // Favorites are protected from deletion, and an out-of-range index is dropped here
            // before it reaches the block entity.
            if (!(cm instanceof GatewayMenu gm) || !gm.m_6875_(sp) || !gm.blockEntity.m_58899_().equals(pos) || index<0 || index>=gm.getRealityCount() || gm.favorite(index)) return;
            BlockEntity be = sp.m_9236_().m_7702_(pos);
            if (be instanceof GatewayTerminalEntity g) g.deleteReality(index);
        });
        return true;
    }
}
