/*
 * Shows a VirtualStorage as a server-driven paged list. The server instance holds the search text,
 * sort mode and page, queries up to PAGE_SIZE entries, and sends them in a
 * DimensionalChestPageS2CPacket. The client instance only holds the client* fields that
 * applyPageSync fills in. The m_38946_ override resends a page only when the query changed or the
 * storage revision moved, while handleClientAction applies a player action and then resends right
 * away. The only real slots belong to the player inventory; storage entries are addressed by their
 * index in the last page sent.
 */
package net.soltatra.chaosmod.storage;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class DimensionalChestMenu extends AbstractContainerMenu {

    public static final int PAGE_SIZE = 54;

    public final DimensionalChestEntity blockEntity;
    private final DimensionalChestTier tier;
    private final Player player;

    private String searchQuery = "";
    private VirtualStorage.SortMode sortMode = VirtualStorage.SortMode.COUNT_DESC;
    private int currentPage = 0;

    /**
     * Starts at -1 and queryDirty starts true, so the first server-side m_38946_ call always sends
     * a page.
     */
    private long lastSyncedRevision = -1;
    private boolean queryDirty = true;
    /**
     * Client indices in EXTRACT_ENTRY point into this list, so they refer to the entries the
     * player was shown, not to the current storage order.
     */
    private List<VirtualStorage.StoredEntry> lastServerPage = List.of();

    /**
     * Written only on the client by applyPageSync. The constructor seeds capacity and type limits
     * from the tier, so they show before the first packet arrives.
     */
    public long clientTotalStored;
    public long clientMaxCapacity;
    public int clientDistinctTypes;
    public int clientMaxTypes;
    public int clientCurrentPage;
    public int clientTotalPages = 1;
    public VirtualStorage.SortMode clientSortMode = VirtualStorage.SortMode.COUNT_DESC;
    public List<DimensionalChestPageS2CPacket.ClientEntry> clientEntries = List.of();

    /**
     * Client-side constructor: reads the block position and then the tier id from the buffer. If
     * no entity is found there, blockEntity is null and the buffer's tier is used.
     */
    public DimensionalChestMenu(int containerId, Inventory playerInv, FriendlyByteBuf extraData) {
        this(containerId, playerInv,
                (DimensionalChestEntity) playerInv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
                DimensionalChestTier.byId(extraData.m_130277_()));
    }

    public DimensionalChestMenu(int containerId, Inventory playerInv, DimensionalChestEntity entity) {
        this(containerId, playerInv, entity, entity != null ? entity.getTier() : DimensionalChestTier.BASIC);
    }

    private DimensionalChestMenu(int containerId, Inventory playerInv, DimensionalChestEntity entity, DimensionalChestTier tier) {
        super(ModMenuTypes.DIMENSIONAL_CHEST_MENU.get(), containerId);
        this.blockEntity = entity;
        this.tier = tier;
        this.player = playerInv.f_35978_;
        this.clientMaxCapacity = tier.getCapacity();
        this.clientMaxTypes = tier.getMaxTypes();

        // Rows 0 to 2 map to inventory indices 9 to 35, and the hotbar (0 to 8) sits 4 px below
        // them. Example: row 1, col 2 gives index 2+9+9=20 at x=12+36=48, y=176+18=194.
        final int invX = 12;
        final int invY = 176;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int index = col + row * 9 + 9;
                m_38897_(new Slot(playerInv, index, invX + col * 18, invY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, invX + col * 18, invY + 54 + 4));
        }
    }

    public DimensionalChestTier getTier() {
        // Prefers the live block's tier, so a menu that is open during an upgrade reports the new
        // tier.
        return blockEntity != null ? blockEntity.getTier() : tier;
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        // Client instances and menus without an entity never sync.
        if (!(player instanceof ServerPlayer sp) || blockEntity == null) return;
        VirtualStorage storage = blockEntity.getStorage();
        if (storage == null) return;
        if (!queryDirty && storage.getRevision() == lastSyncedRevision) return;
        syncPageToClient(sp, storage);
    }

    private void syncPageToClient(ServerPlayer sp, VirtualStorage storage) {
        VirtualStorage.PageResult page = storage.queryPage(searchQuery, sortMode, currentPage, PAGE_SIZE);
        // currentPage takes the page number queryPage returns, which may differ from the requested
        // page when that request was out of range.
        currentPage = page.currentPage();
        lastServerPage = page.entries();
        lastSyncedRevision = storage.getRevision();
        queryDirty = false;
        List<DimensionalChestPageS2CPacket.ClientEntry> sub = new ArrayList<>(page.entries().size());
        for (VirtualStorage.StoredEntry e : page.entries()) {
            // Each entry sends its key's representative stack together with the count and reserved
            // amounts.
            sub.add(new DimensionalChestPageS2CPacket.ClientEntry(e.key().representative(), e.count(), e.reserved()));
        }
        ModMessages.sendToPlayer(
                new DimensionalChestPageS2CPacket(f_38840_, storage.getTotalCount(),
                        storage.getMaxCapacity(), storage.getDistinctTypeCount(), storage.getMaxTypes(),
                        page.currentPage(), page.totalPages(), sortMode.ordinal(), sub), sp);
    }

    public void applyPageSync(long totalStored, long maxCapacity, int distinctTypes, int maxTypes,
                              int currentPage, int totalPages, int sortOrdinal,
                              List<DimensionalChestPageS2CPacket.ClientEntry> entries) {
        this.clientTotalStored = totalStored;
        this.clientMaxCapacity = maxCapacity;
        this.clientDistinctTypes = distinctTypes;
        this.clientMaxTypes = maxTypes;
        this.clientCurrentPage = currentPage;
        // Guards against bad packets: total pages is at least 1, and the sort ordinal is clamped
        // into range. For example, ordinal 7 with three modes selects the last mode.
        this.clientTotalPages = Math.max(1, totalPages);
        VirtualStorage.SortMode[] modes = VirtualStorage.SortMode.values();
        this.clientSortMode = modes[Math.max(0, Math.min(sortOrdinal, modes.length - 1))];
        this.clientEntries = entries;
    }

    public void handleClientAction(ServerPlayer sp, DimensionalChestActionC2SPacket.ActionType type,
                                   int index, int button, boolean shift, String text) {
        if (blockEntity == null) return;
        VirtualStorage storage = blockEntity.getStorage();
        if (storage == null) return;

        switch (type) {
            case SET_SEARCH -> {
                // A new search always returns to page 0.
                searchQuery = text == null ? "" : text;
                currentPage = 0;
                queryDirty = true;
            }
            case SET_PAGE -> {
                // Only negative pages are clamped here; the upper bound is left to queryPage
                // during the resync.
                currentPage = Math.max(0, index);
                queryDirty = true;
            }
            case CYCLE_SORT -> {
                VirtualStorage.SortMode[] modes = VirtualStorage.SortMode.values();
                // Steps to the next sort mode and wraps from the last one back to the first.
                sortMode = modes[(sortMode.ordinal() + 1) % modes.length];
                queryDirty = true;
            }
            case INSERT_CARRIED -> {
                ItemStack carried = m_142621_();
                if (!carried.m_41619_()) {
                    // Right-click inserts a single item. The carried stack shrinks only if that
                    // item was fully accepted.
                    if (button == 1) {
                        ItemStack one = carried.m_255036_(1);
                        ItemStack rem = storage.insertStack(one, false);
                        if (rem.m_41619_()) {
                            carried.m_41774_(1);
                            m_142503_(carried.m_41619_() ? ItemStack.f_41583_ : carried);
                        }
                    } else {
                        // Any other button inserts the whole stack, and the carried stack becomes
                        // whatever did not fit.
                        ItemStack rem = storage.insertStack(carried, false);
                        m_142503_(rem);
                    }
                    queryDirty = true;
                }
            }
            case EXTRACT_ENTRY -> {
                // An out-of-range index returns early, skipping the resync at the end.
                if (index < 0 || index >= lastServerPage.size()) return;
                VirtualStorage.StoredEntry e = lastServerPage.get(index);
                ItemKey key = e.key();

                // Shift-extract takes up to one max stack. If the player-inventory call m_36054_
                // reports false, or leaves something in out, the leftover is inserted back into
                // storage.
                if (shift) {
                    int maxStack = key.item().m_41459_();
                    ItemStack out = storage.extractStack(key, maxStack, false);
                    if (!out.m_41619_()) {
                        if (!player.m_150109_().m_36054_(out)) {
                            if (!out.m_41619_()) storage.insertStack(out, false);
                        } else if (!out.m_41619_()) {
                            storage.insertStack(out, false);
                        }
                    }
                } else {
                    ItemStack carried = m_142621_();
                    // Right-click asks for 1 item; any other button asks for a full stack of this
                    // item.
                    int want = (button == 1) ? 1 : key.item().m_41459_();
                    if (carried.m_41619_()) {
                        ItemStack out = storage.extractStack(key, want, false);
                        if (!out.m_41619_()) m_142503_(out);
                    } else if (key.matches(carried) && carried.m_41613_() < carried.m_41741_()) {
                        int room = carried.m_41741_() - carried.m_41613_();
                        ItemStack out = storage.extractStack(key, Math.min(want, room), false);
                        if (!out.m_41619_()) {
                            carried.m_41769_(out.m_41613_());
                            m_142503_(carried);
                        }
                    } else {
                        // Carrying a different item puts that stack into storage instead, just as
                        // INSERT_CARRIED does.
                        ItemStack rem = storage.insertStack(carried, false);
                        m_142503_(rem);
                    }
                }
                queryDirty = true;
            }
        }

        // Every action that passes the guards resends a page immediately instead of waiting for
        // m_38946_.
        syncPageToClient(sp, storage);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player pPlayer, int slotIndex) {
        // Only runs on the server side; clients and menus without an entity return an empty stack.
        if (pPlayer.m_9236_().f_46443_ || blockEntity == null) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);
        if (!slot.m_6657_()) return ItemStack.f_41583_;

        VirtualStorage storage = blockEntity.getStorage();
        if (storage == null) return ItemStack.f_41583_;

        ItemStack raw = slot.m_7993_();
        // The copy is taken before inserting, so the count comparison and the return value use the
        // count from before the move.
        ItemStack original = raw.m_41777_();
        ItemStack remainder = storage.insertStack(raw, false);

        // If nothing was accepted, the slot is left untouched and an empty stack is returned.
        if (remainder.m_41613_() == original.m_41613_()) return ItemStack.f_41583_;
        slot.m_5852_(remainder);
        slot.m_6654_();
        queryDirty = true;
        return original;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Invalid without an entity or level. Otherwise validity is checked against the entity's
        // block at its position.
        if (blockEntity == null || blockEntity.m_58904_() == null) return false;
        return m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }
}
