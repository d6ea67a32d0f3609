/*
 * Asks the server to select a reality by index on a gateway terminal at a given position. On the
 * main thread via enqueueWork, it confirms that the sender's open GatewayMenu is bound to that
 * position and passes m_6875_. It then passes the index to selectReality on the block entity found
 * there.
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

public class SelectGatewayRealityC2SPacket {
    private final BlockPos pos; private final int index;
    public SelectGatewayRealityC2SPacket(BlockPos p, int i) { pos=p; index=i; }
    public SelectGatewayRealityC2SPacket(FriendlyByteBuf b) { pos=b.m_130135_(); index=b.readInt(); }
    public void toBytes(FriendlyByteBuf b) { b.m_130064_(pos); b.writeInt(index); }
    public boolean handle(Supplier<NetworkEvent.Context> sc) {
        NetworkEvent.Context c = sc.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            AbstractContainerMenu cm = sp==null?null:sp.f_36096_;
            if (!(cm instanceof GatewayMenu gm) || !gm.m_6875_(sp) || !gm.blockEntity.m_58899_().equals(pos)) return;
            // The block entity is looked up again at pos and must be a GatewayTerminalEntity,
            // otherwise the request does nothing.
            BlockEntity be = sp.m_9236_().m_7702_(pos);
            if (be instanceof GatewayTerminalEntity g) g.selectReality(index);
        });
        return true;
    }
}
