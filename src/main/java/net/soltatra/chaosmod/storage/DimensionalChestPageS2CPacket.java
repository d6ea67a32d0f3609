/*
 * Carries one page of a dimensional chest's contents, plus storage totals, from server to client.
 * toBytes and the buffer constructor must use the same field order. handle queues the work on the
 * client thread and applies the data only to the open DimensionalChestMenu whose container id
 * matches, so packets meant for a closed or replaced menu are ignored.
 */
package net.soltatra.chaosmod.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class DimensionalChestPageS2CPacket {
    /**
     * One displayed entry. The stack is only a representative; count and reserved are sent as
     * longs, so amounts can exceed a normal stack size.
     */
    public record ClientEntry(ItemStack stack, long count, long reserved) {}

    private final int containerId;
    private final long totalStored;
    private final long maxCapacity;
    private final int distinctTypes;
    private final int maxTypes;
    private final int currentPage;
    private final int totalPages;
    private final int sortOrdinal;
    private final List<ClientEntry> entries;

    public DimensionalChestPageS2CPacket(int containerId,
                                         long totalStored, long maxCapacity,
                                         int distinctTypes, int maxTypes,
                                         int currentPage, int totalPages,
                                         int sortOrdinal, List<ClientEntry> entries) {
        this.containerId = containerId;
        this.totalStored = totalStored;
        this.maxCapacity = maxCapacity;
        this.distinctTypes = distinctTypes;
        this.maxTypes = maxTypes;
        this.currentPage = currentPage;
        this.totalPages = totalPages;
        this.sortOrdinal = sortOrdinal;
        this.entries = entries;
    }

    /**
     * Reads fields in exactly the order toBytes writes them; any change to one must be mirrored in
     * the other.
     */
    public DimensionalChestPageS2CPacket(FriendlyByteBuf buf) {
        this.containerId = buf.readInt();
        this.totalStored = buf.readLong();
        this.maxCapacity = buf.readLong();
        this.distinctTypes = buf.readInt();
        this.maxTypes = buf.readInt();
        this.currentPage = buf.readInt();
        this.totalPages = buf.readInt();
        this.sortOrdinal = buf.readInt();
        // The entry count comes before the entries. Each entry is its stack, then its count, then
        // its reserved amount.
        int n = buf.m_130242_();
        this.entries = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            ItemStack s = buf.m_130267_();
            long c = buf.readLong();
            long r = buf.readLong();
            this.entries.add(new ClientEntry(s, c, r));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(containerId);
        buf.writeLong(totalStored);
        buf.writeLong(maxCapacity);
        buf.writeInt(distinctTypes);
        buf.writeInt(maxTypes);
        buf.writeInt(currentPage);
        buf.writeInt(totalPages);
        buf.writeInt(sortOrdinal);
        // The list size is written before the entries so the reader knows how many triples follow.
        buf.m_130130_(entries.size());
        for (ClientEntry e : entries) {
            buf.m_130055_(e.stack());
            buf.writeLong(e.count());
            buf.writeLong(e.reserved());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            // With no local player, for example after leaving a world, the packet is dropped.
            if (mc.f_91074_ == null) return;
            AbstractContainerMenu menu = mc.f_91074_.f_36096_;
            // The container id check keeps a late page from being applied to a different menu of
            // the same type.
            if (menu instanceof DimensionalChestMenu cm && cm.f_38840_ == containerId) {
                cm.applyPageSync(totalStored, maxCapacity, distinctTypes, maxTypes,
                        currentPage, totalPages, sortOrdinal, entries);
            }
        });
        // Returns as soon as the work is queued, without waiting for it to run.
        return true;
    }
}
