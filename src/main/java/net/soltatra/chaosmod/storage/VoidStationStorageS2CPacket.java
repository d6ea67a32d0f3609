/*
 * Carries a snapshot of a storage network from the server to the client menu whose container id
 * matches. The buffer constructor must read fields in exactly the order toBytes writes them:
 * header ints, the entry list, then the diagnostics and their device list. On the client, handle
 * queues the work for the game thread and passes the data to the open VoidStationMenu only if its
 * id matches.
 */
package net.soltatra.chaosmod.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class VoidStationStorageS2CPacket {
    /**
     * Per-item row split into internal, external and reserved counts, each sent as a long.
     */
    public record NetworkEntry(ItemStack stack, long internalCount, long externalCount, long reservedCount) {
    }

    private final int containerId;
    private final int connectedInventories;
    private final int scopeOrdinal;
    private final List<NetworkEntry> entries;
    private final StorageNetwork.NetworkDiagnostics diagnostics;

    public VoidStationStorageS2CPacket(int containerId, int connectedInventories, int scopeOrdinal, List<NetworkEntry> entries, StorageNetwork.NetworkDiagnostics diagnostics) {
        this.containerId = containerId;
        this.connectedInventories = connectedInventories;
        this.scopeOrdinal = scopeOrdinal;
        this.entries = entries;
        // A null diagnostics value is replaced with EMPTY so toBytes can always read its fields.
        this.diagnostics = diagnostics == null ? StorageNetwork.NetworkDiagnostics.EMPTY : diagnostics;
    }

    public VoidStationStorageS2CPacket(FriendlyByteBuf buf) {
        this.containerId = buf.readInt();
        this.connectedInventories = buf.readInt();
        this.scopeOrdinal = buf.readInt();
        // The entry count is written before the entries, so the reader knows how many fixed-layout
        // records follow.
        int size = buf.m_130242_();
        this.entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            this.entries.add(new NetworkEntry(buf.m_130267_(), buf.readLong(), buf.readLong(), buf.readLong()));
        }
        String netName = buf.m_130277_();
        int ch = buf.readInt();
        int rxOrd = buf.readInt();
        InterfaceStatus[] statuses = InterfaceStatus.values();
        // Enum ordinals are clamped into range, so an unknown value becomes the first or last
        // status instead of throwing.
        InterfaceStatus rxStatus = statuses[Math.max(0, Math.min(rxOrd, statuses.length - 1))];
        int totalTx = buf.readInt();
        int onlineTx = buf.readInt();
        long totalAvail = buf.readLong();
        long totalRes = buf.readLong();
        long virtCap = buf.readLong();
        int devCount = buf.m_130242_();
        List<StorageNetwork.DeviceDiagnostic> devs = new ArrayList<>(devCount);
        for (int i = 0; i < devCount; i++) {
            String lbl = buf.m_130277_();
            String role = buf.m_130277_();
            int stOrd = buf.readInt();
            InterfaceStatus st = statuses[Math.max(0, Math.min(stOrd, statuses.length - 1))];
            int pri = buf.readInt();
            devs.add(new StorageNetwork.DeviceDiagnostic(lbl, role, st, pri));
        }
        this.diagnostics = new StorageNetwork.NetworkDiagnostics(netName, ch, rxStatus, totalTx, onlineTx, totalAvail, totalRes, virtCap, devs);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(containerId);
        buf.writeInt(connectedInventories);
        buf.writeInt(scopeOrdinal);
        // The write order here must match the read order in the buffer constructor field for
        // field.
        buf.m_130130_(entries.size());
        for (NetworkEntry e : entries) {
            buf.m_130055_(e.stack());
            buf.writeLong(e.internalCount());
            buf.writeLong(e.externalCount());
            buf.writeLong(e.reservedCount());
        }
        buf.m_130070_(diagnostics.networkName());
        buf.writeInt(diagnostics.channel());
        buf.writeInt(diagnostics.receiverStatus().ordinal());
        buf.writeInt(diagnostics.totalTransmitters());
        buf.writeInt(diagnostics.onlineTransmitters());
        buf.writeLong(diagnostics.totalAvailableItems());
        buf.writeLong(diagnostics.totalReservedItems());
        buf.writeLong(diagnostics.virtualCapacity());
        buf.m_130130_(diagnostics.devices().size());
        for (StorageNetwork.DeviceDiagnostic d : diagnostics.devices()) {
            buf.m_130070_(d.label());
            buf.m_130070_(d.role());
            buf.writeInt(d.status().ordinal());
            buf.writeInt(d.priority());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // enqueueWork defers the update to the client's main thread instead of running it on the
        // network thread.
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            AbstractContainerMenu container = mc.f_91074_.f_36096_;
            // Applies the update only when the open menu is a VoidStationMenu with the same
            // container id; otherwise the packet is ignored.
            if (container instanceof VoidStationMenu menu && menu.f_38840_ == containerId) {
                menu.applyNetworkSync(connectedInventories, scopeOrdinal, entries, diagnostics);
            }
        });
        // Returning true marks the packet as handled even when no matching menu was open.
        return true;
    }
}
