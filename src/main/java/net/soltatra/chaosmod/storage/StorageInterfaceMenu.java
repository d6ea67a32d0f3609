/*
 * Builds the Storage Interface menu: player inventory slots, nine filter slots backed by the block
 * entity, and a 13-entry container data mirrored through paired data slots. The client constructor
 * decodes a block position and two names from the buffer. The server constructor takes the names
 * from the block entity. Typed getters turn data indices 0 to 12 into mode, priority, flags,
 * energy, role, channel, status and receiver totals, clamping enum ordinals so bad synced values
 * never index out of range.
 */
package net.soltatra.chaosmod.storage;

import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class StorageInterfaceMenu extends AbstractContainerMenu {
    /**
     * This can be null, because the client constructor casts whatever the level returns at the
     * buffered position; filter slots are then skipped and m_6875_ returns false.
     */
    public final StorageInterfaceEntity blockEntity;
    private final ContainerData data;
    public final String targetName;
    public final String networkName;

    /** Client-side constructor; reads the block position and the target/network names from the buffer. */
    public StorageInterfaceMenu(int id, Inventory inv, FriendlyByteBuf extra) {
        // The buffer is read as position, then target name, then network name, and the fresh data
        // is filled only by data slot syncing.
        this(id, inv, (StorageInterfaceEntity) inv.f_35978_.m_9236_().m_7702_(extra.m_130135_()),
                new SimpleContainerData(13), extra.m_130277_(), extra.m_130277_());
    }

    /** Server-side constructor; takes the names from the block entity. */
    public StorageInterfaceMenu(int id, Inventory inv, StorageInterfaceEntity be, ContainerData data) {
        this(id, inv, be, data, be != null ? be.getTargetName() : "None",
                be != null ? be.getNetworkName() : "Void Network 0000");
    }

    /** Canonical constructor. Adds player inventory, filter slots, and shared container data. */
    private StorageInterfaceMenu(int id, Inventory inv, StorageInterfaceEntity be,
                                 ContainerData data, String targetName, String networkName) {
        super(ModMenuTypes.STORAGE_INTERFACE_MENU.get(), id);
        this.blockEntity = be;
        this.data = data;
        this.targetName = targetName == null ? "None" : targetName;
        this.networkName = networkName == null ? "Void Network 0000" : networkName;

        // Player inventory and hotbar.
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                m_38897_(new Slot(inv, col + row * 9 + 9, 21 + col * 18, 130 + row * 18));
        // The 27 main slots take menu indices 0 to 26 and the hotbar takes 27 to 35, which is why
        // the filter slots start at 36.
        for (int col = 0; col < 9; ++col)
            m_38897_(new Slot(inv, col, 21 + col * 18, 188));

        // Filter ghost slots (menu indices 36–44). Only shown in transmitter mode; they are edited
        // through SET_FILTER_SLOT packets rather than by placing or picking up items.
        if (be != null) {
            for (int i = 0; i < 9; ++i) {
                m_38897_(new SlotItemHandler(be.getFilterSlots(), i, 21 + i * 18, 96) {
                    // All three overrides return fixed answers: no stack may be placed, nothing
                    // can be taken, and the slot is active only while the synced role is
                    // TRANSMITTER.
                    @Override public boolean m_5857_(@NotNull ItemStack stack) { return false; }
                    @Override public boolean m_8010_(@NotNull Player player) { return false; }
                    @Override public boolean m_6659_() { return getRole() == StorageInterfaceEntity.Role.TRANSMITTER; }
                });
            }
        }

        // A data slot carries 16 bits, so each 32-bit value, such as the total's halves in 11 and
        // 12, is synced as two 16-bit halves.
        for (int i = 0; i < data.m_6499_(); i++) {
            // Copying the index into a local is what lets the anonymous class capture it.
            int index = i;
            for (int part = 0; part < 2; part++) {
                int shift = part * 16;
                m_38895_(new DataSlot() {
                    // For example, a value of 0x00012345 reports 0x2345 from the part-0 slot and
                    // 0x0001 from the part-1 slot, giving 26 data slots for 13 entries.
                    @Override public int m_6501_() { return (data.m_6413_(index) >>> shift) & 0xffff; }
                    // Only the half at this shift is cleared and replaced, so the other half
                    // survives until its own slot is written.
                    @Override public void m_6422_(int value) { data.m_8050_(index, (data.m_6413_(index) & ~(0xffff << shift)) | ((value & 0xffff) << shift)); }
                });
            }
        }
    }

    @Override
    public void m_38946_() {
        // refreshRxStatsForMenu is called before the superclass method whenever a block entity is
        // present.
        if (blockEntity != null) blockEntity.refreshRxStatsForMenu();
        super.m_38946_();
    }

    public StorageInterfaceEntity.Role getRole() {
        int ordinal = data.m_6413_(7);
        StorageInterfaceEntity.Role[] roles = StorageInterfaceEntity.Role.values();
        // Out-of-range ordinals are clamped: -1 gives the first role and any too-large value gives
        // the last.
        return roles[Math.max(0, Math.min(ordinal, roles.length - 1))];
    }

    public int getChannel() {
        return WirelessNetworkSavedData.clampChannel(data.m_6413_(8));
    }

    public InterfaceStatus getStatus() {
        int ordinal = data.m_6413_(9);
        InterfaceStatus[] statuses = InterfaceStatus.values();
        return statuses[Math.max(0, Math.min(ordinal, statuses.length - 1))];
    }

    public int getActiveTxCount() {
        return data.m_6413_(10);
    }

    public long getTotalNetworkItems() {
        // Each word is masked to unsigned before combining; otherwise a negative low word would
        // sign-extend over the high bits. For example, low -1 and high 1 give 8589934591.
        long low = data.m_6413_(11) & 0xFFFFFFFFL;
        long high = data.m_6413_(12) & 0xFFFFFFFFL;
        return low | (high << 32);
    }

    public StorageAccessMode getMode() {
        int ordinal = data.m_6413_(0);
        StorageAccessMode[] modes = StorageAccessMode.values();
        return modes[Math.max(0, Math.min(ordinal, modes.length - 1))];
    }

    public int getPriority() { return data.m_6413_(1); }
    public boolean isWhitelist() { return data.m_6413_(2) != 0; }
    public boolean isOnline() { return data.m_6413_(3) != 0; }
    public boolean hasTarget() { return data.m_6413_(4) != 0; }
    public int getEnergy() { return data.m_6413_(5); }
    /**
     * This is never below 1, so a synced 0 reads as 1.
     */
    public int getMaxEnergy() { return Math.max(1, data.m_6413_(6)); }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        // Shift-click transfer is disabled.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Without a block entity or its level, the menu is treated as invalid for every player.
        if (blockEntity == null || blockEntity.m_58904_() == null) return false;
        return m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }
}
