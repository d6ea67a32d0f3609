/*
 * Menu for a gateway terminal that shares 88 integers of terminal state through container data:
 * energy, status flags, scan progress, selection, reality count, eight values for each of ten
 * realities, and a mode flag. Each value is synced as two 16-bit halves, with ten extra slots for
 * the high halves of reality ids and one slot for a favorites bitmask computed for the viewing
 * player. On the server, each change broadcast also rebuilds that player's per-reality preferences
 * and sends them when they change. Button clicks from the screen toggle favorites and reorder
 * realities.
 */
package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.GatewayTerminalEntity;
import net.soltatra.chaosmod.logistics.GatewayFavorites;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.GatewayPreferencesS2C;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GatewayMenu extends AbstractContainerMenu {
    public final GatewayTerminalEntity blockEntity;
    private final Level level;
    // Upper 16 bits of each reality id; container data only syncs the lower 16 bits.
    private final int[] idHigh = new int[10];
    /**
     * Client copy of the favorites bitmask from the last sync slot; bit i marks reality i as a
     * favorite.
     */
    private int favoriteMask;
    /**
     * Preferences keyed by reality id as a decimal string, each entry holding optional Name and
     * Order values.
     */
    public CompoundTag preferences = new CompoundTag();
    private final Player viewer;
    /**
     * Last preferences sent; null until the first send, so the first broadcast always sends.
     */
    private CompoundTag lastPreferences;
    private final ContainerData data;

    public GatewayMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        // Client constructor: reads the terminal's block position from the buffer, looks up the
        // block entity there, and starts from 88 zeroed values that the data slots fill in.
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(88));
    }

    public GatewayMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.GATEWAY_MENU.get(), containerId);
        this.blockEntity = (GatewayTerminalEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.viewer = inv.f_35978_;
        this.data = data;
        // A data slot carries 16 bits, so each 32-bit value is synced as two 16-bit halves.
        for (int i = 0; i < data.m_6499_(); i++) {
            int index = i;
            for (int part = 0; part < 2; part++) {
                int shift = part * 16;
                this.m_38895_(new DataSlot() {
                    @Override
                    public int m_6501_() { return (data.m_6413_(index) >>> shift) & 0xffff; }

                    @Override
                    public void m_6422_(int value) { data.m_8050_(index, (data.m_6413_(index) & ~(0xffff << shift)) | ((value & 0xffff) << shift)); }
                });
            }
        }

        // On the server these slots send the top half of each reality's id value; the client
        // stores it in idHigh, and getRealityId combines it with the synced low half.
        for (int i = 0; i < 10; i++) {
            final int index = i;
            this.m_38895_(new DataSlot() {
                @Override
                public int m_6501_() {
                    return level.f_46443_ ? idHigh[index] : data.m_6413_(getRealityBaseIndex(index)) >>> 16;
                }

                @Override
                public void m_6422_(int value) {
                    idHigh[index] = value & 0xFFFF;
                }
            });
        }

        // Server sets bit i when the viewer has reality i's id favorited, so favorites at indices
        // 0 and 3 give 9.
        this.m_38895_(new DataSlot() {
            @Override
            public int m_6501_() {
                if (level.f_46443_) return favoriteMask;
                int mask = 0;
                for (int i = 0; i < getRealityCount(); i++) {
                    if (GatewayFavorites.has(inv.f_35978_, getRealityId(i))) mask |= 1 << i;
                }
                return mask;
            }
            @Override
            public void m_6422_(int value) { favoriteMask = value; }
        });
    }

    public boolean favorite(int index) { return level.f_46443_ ? (favoriteMask & (1 << index)) != 0 : GatewayFavorites.has(viewer, getRealityId(index)); }
    /**
     * A missing Name reads as empty, so an unnamed reality with id 42 shows as "#42".
     */
    public String realityName(int index) { String name = preferences.m_128469_(String.valueOf(getRealityId(index))).m_128461_("Name"); return name.isEmpty() ? "#" + getRealityId(index) : name; }
    /**
     * Favorites sort first, then by stored Order, falling back to 100 + index so realities without
     * an Order keep their natural order. With no Order entries and only index 1 favorited, the
     * result is [1, 0, 2].
     */
    public List<Integer> displayOrder() { List<Integer> indices = new ArrayList<>(); for (int i=0; i<getRealityCount(); i++) indices.add(i); indices.sort(Comparator.comparing((Integer i) -> !favorite(i)).thenComparingInt(i -> { CompoundTag n = preferences.m_128469_(String.valueOf(getRealityId(i))); return n.m_128441_("Order") ? n.m_128451_("Order") : 100 + i; })); return indices; }
    /**
     * The server sends the rebuilt tag with this menu's id only when it differs from the stored
     * copy, so an unchanged tag costs no packet.
     */
    @Override public void m_38946_() { super.m_38946_(); if (viewer instanceof ServerPlayer sp) { preferences = new CompoundTag(); for (int i=0; i<getRealityCount(); i++) preferences.m_128365_(String.valueOf(getRealityId(i)), GatewayFavorites.preference(sp, getRealityId(i))); if (!preferences.equals(lastPreferences)) { lastPreferences = preferences.m_6426_(); ModMessages.sendToPlayer(new GatewayPreferencesS2C(f_38840_, preferences), sp); } } }
    // Button ids: 100+index toggles a favorite, 20..29 moves a reality up, 30..39 moves it down.
    @Override public boolean m_6366_(Player player, int id) { if (level.f_46443_ || !m_6875_(player)) return false; if (id >= 100 && id < 100 + getRealityCount()) GatewayFavorites.toggle(player, getRealityId(id - 100)); else if (id >= 20 && id < 40) { int index = (id - 20) % 10; int direction = id < 30 ? -1 : 1; List<Integer> order = displayOrder(); int current = order.indexOf(index), next = current + direction; if (current < 0 || next < 0 || next >= order.size() || favorite(index) != favorite(order.get(next))) return false; Collections.swap(order, current, next); GatewayFavorites.order(player, order.stream().map(this::getRealityId).toList()); } else return false; m_38946_(); return true; }

    /**
     * Value 0 is the low 32 bits, masked against sign extension, and value 1 the high 32 bits;
     * values -1 and 0 give 4294967295.
     */
    public long getEnergyStored() { return ((long) data.m_6413_(0) & 0xFFFFFFFFL) | ((long) data.m_6413_(1) << 32); }
    public boolean isAssembled() { return data.m_6413_(2) == 1; }
    public boolean isPortalCreated() { return data.m_6413_(3) == 1; }
    public int getScanProgress() { return data.m_6413_(4); }
    public int getSelectedRealityIndex() { return data.m_6413_(5); }
    public int getRealityCount() { return data.m_6413_(6); }
    /**
     * Eight values per reality from index 7: id, tier, suns, packed world type and resources,
     * extracted flag, open cost, maintain cost, sky. Ten realities fill 7 to 86.
     */
    private int getRealityBaseIndex(int index) { return 7 + index * 8; }

    public int getRealityId(int index) { return level.f_46443_ ? (data.m_6413_(getRealityBaseIndex(index)) & 0xFFFF) | (idHigh[index] << 16) : data.m_6413_(getRealityBaseIndex(index)); }
    public int getRealityTier(int index) { return data.m_6413_(getRealityBaseIndex(index) + 1); }
    public int getRealitySunCount(int index) { return data.m_6413_(getRealityBaseIndex(index) + 2); }
    /**
     * Packed as type * 5 + resources, so 13 means type 2 with resources 3.
     */
    public int getRealityWorldType(int index) { return data.m_6413_(getRealityBaseIndex(index) + 3) / 5; }
    public int getRealityResources(int index) { return data.m_6413_(getRealityBaseIndex(index) + 3) % 5; }
    public int getRealityCoreType(int index) { return getRealityTier(index); }
    public boolean isRealityCoreExtracted(int index) { return data.m_6413_(getRealityBaseIndex(index) + 4) == 1; }
    public int getRealityOpenCost(int index) { return data.m_6413_(getRealityBaseIndex(index) + 5); }
    public int getRealityMaintainCost(int index) { return data.m_6413_(getRealityBaseIndex(index) + 6); }
    public int getRealitySkyType(int index) { return data.m_6413_(getRealityBaseIndex(index) + 7); }
    public boolean isChaosGatewayMode() { return data.m_6413_(87) == 1; }

    /**
     * Valid only while the block at the terminal position is still a gateway terminal and the
     * player is within reach of it.
     */
    @Override public boolean m_6875_(Player player) { return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), player, ModBlocks.GATEWAY_TERMINAL.get()); }
    /**
     * No item slots are added, so shift-clicking moves nothing.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
