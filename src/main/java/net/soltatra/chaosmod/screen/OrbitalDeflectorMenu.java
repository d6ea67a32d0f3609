package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu for the Orbital Deflector GUI, bound to an {@link OrbitalDeflectorEntity}.
 * Holds 27 salvage slots, one collector-upgrade slot and the player inventory.
 *
 * <p>Synced data (5 values): the stored energy split into four 16-bit words, and the chunk range.</p>
 */
public class OrbitalDeflectorMenu extends AbstractContainerMenu {
    @Nullable
    public final OrbitalDeflectorEntity deflector;
    /**
     * Index 0..3 are the energy words from lowest to highest, index 4 is the chunk range.
     */
    private final ContainerData data;

    public static final int SALVAGE_SLOT_COUNT = 27;
    /**
     * A menu slot index, not a container index: the upgrade slot is added right after the 27
     * salvage slots, so player slots start at 28.
     */
    public static final int UPGRADE_SLOT_INDEX = 27;

    /** Constructor that reads the block position from the buffer. */
    public OrbitalDeflectorMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        // Looks the block entity up in the player's own level at the position read from the
        // buffer, and gives it fresh five-value data that the menu's data sync fills in.
        this(containerId, inv, (OrbitalDeflectorEntity) inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(5));
    }

    /** Constructor from a known entity reference. */
    public OrbitalDeflectorMenu(int containerId, Inventory inv, OrbitalDeflectorEntity deflector) {
        // With a deflector present the menu reads the entity's own data object, so the values come
        // straight from it instead of a local copy.
        this(containerId, inv, deflector, deflector != null ? deflector.getContainerData() : new SimpleContainerData(5));
    }

    public OrbitalDeflectorMenu(int containerId, Inventory inv, @Nullable OrbitalDeflectorEntity deflector, ContainerData data) {
        super(ModMenuTypes.ORBITAL_DEFLECTOR_MENU.get(), containerId);
        this.deflector = deflector;
        this.data = data;
        // Checks that the data holds at least five values before registering them for sync.
        m_38886_(data, 5);
        m_38884_(data);

        // Fallback containers keep 27 + 1 slots so the slot indices, and so quick-move's ranges,
        // stay the same without a deflector.
        Container salvage = deflector != null ? deflector.getSalvageContainer() : new SimpleContainer(SALVAGE_SLOT_COUNT);
        Container upgrades = deflector != null ? deflector.getUpgradeContainer() : new SimpleContainer(1);

        // Salvage slots (27, indices 0..26) — extract-only (nothing can be placed from the GUI).
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                // Row-major mapping: row i=1, column j=2 gives slot 11, drawn at x 44, y 95.
                int slotIndex = j + i * 9;
                // Rejecting every stack here also means quick-move can never fill salvage slots;
                // items only leave them.
                this.m_38897_(new Slot(salvage, slotIndex, 8 + j * 18, 77 + i * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) { return false; }
                });
            }
        }
        // Upgrade slot (index 27) — only the collector upgrade.
        this.m_38897_(new Slot(upgrades, 0, 152, 20) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only the collector upgrade item passes; other stacks cannot be put in by hand or
                // by shift-click.
                return stack.m_150930_(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get());
            }
            @Override
            public int m_6641_() { return 1; }
        });
        // Main inventory uses container indices 9..35 (menu 28..54); the hotbar line below uses
        // 0..8 (menu 55..63), drawn 202 px down.
        for (int i = 0; i < 3; i++) for (int j = 0; j < 9; j++) this.m_38897_(new Slot(inv, j + i * 9 + 9, 8 + j * 18, 144 + i * 18));
        for (int j = 0; j < 9; j++) this.m_38897_(new Slot(inv, j, 8 + j * 18, 202));
    }

    // ========== Synced data accessors ==========

    public long getEnergyStored() {
        // Each word is masked to its low 16 bits so a value read back as negative does not
        // sign-extend into the higher words. Example: words 0x4800, 0x00E8, 0, 0 give 0x00E84800 =
        // 15,222,784.
        long l0 = data.m_6413_(0) & 0xFFFFL;
        long l1 = data.m_6413_(1) & 0xFFFFL;
        long l2 = data.m_6413_(2) & 0xFFFFL;
        long l3 = data.m_6413_(3) & 0xFFFFL;
        return l0 | (l1 << 16) | (l2 << 32) | (l3 << 48);
    }

    public long getMaxEnergyStored() {
        // 32,000,000 is shown as the capacity when no deflector is bound.
        return deflector != null ? deflector.getLongMaxEnergyStored() : 32_000_000L;
    }

    public boolean hasCollectorUpgrade() {
        return deflector != null && deflector.hasCollectorUpgrade();
    }

    /** Current square chunk range (3..10), synced from the block entity. */
    public int getChunkRange() {
        // Anything outside 3..10, such as the 0 in fresh data before the first sync, is shown as
        // 3.
        int r = data.m_6413_(4);
        return (r >= 3 && r <= 10)
            ? r : 3;
    }

    /** Per-tick FE cost for the current chunk range. */
    public long getChunkCost() {
        int r = getChunkRange();
        // Cost grows with the cube of the range, in long arithmetic: range 5 gives 125,000, range
        // 10 gives 1,000,000.
        return 1000L * r * r * r;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            itemstack = slotStack.m_41777_();
            if (index < SALVAGE_SLOT_COUNT) {
                if (!this.m_38903_(slotStack, SALVAGE_SLOT_COUNT + 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
                // Reports the moved amount to the salvage slot, based on the copy taken before the
                // move and what remains.
                slot.m_40234_(slotStack, itemstack);
            } else if (index == UPGRADE_SLOT_INDEX) {
                if (!this.m_38903_(slotStack, SALVAGE_SLOT_COUNT + 1, this.f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                if (slotStack.m_150930_(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get())) {
                    // If the upgrade slot is full, the click ends here and the upgrade is not
                    // shuffled between inventory and hotbar.
                    if (!this.m_38903_(slotStack, UPGRADE_SLOT_INDEX, UPGRADE_SLOT_INDEX + 1, false)) return ItemStack.f_41583_;
                } else if (index >= SALVAGE_SLOT_COUNT + 1 && index < this.f_38839_.size() - 9) {
                    if (!this.m_38903_(slotStack, this.f_38839_.size() - 9, this.f_38839_.size(), false)) return ItemStack.f_41583_;
                } else if (index < this.f_38839_.size() && index >= this.f_38839_.size() - 9) {
                    if (!this.m_38903_(slotStack, SALVAGE_SLOT_COUNT + 1, this.f_38839_.size() - 9, false)) return ItemStack.f_41583_;
                }
            }
            if (slotStack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
            // Returning empty when nothing moved stops the caller from repeating the shift-click
            // on the same slot.
            if (slotStack.m_41613_() == itemstack.m_41613_()) return ItemStack.f_41583_;
            slot.m_142406_(player, slotStack);
        }
        return itemstack;
    }

    @Override
    public boolean m_6875_(Player player) {
        // False without a deflector; otherwise the block at the entity's position must still be
        // the deflector and the player within reach of it.
        return deflector != null
            && m_38889_(ContainerLevelAccess.m_39289_(deflector.m_58904_(), deflector.m_58899_()), player, ModBlocks.ORBITAL_DEFLECTOR.get());
    }
}
