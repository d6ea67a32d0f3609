package net.soltatra.chaosmod.augmentation;

import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container for the Dimensional Augmentor. Shows the Organizer socket in slot 0 and the player's
 * inventory below, and syncs the energy, the held Organizer's tier, the panel selection, the last
 * augment status, the expansion count and the augment levels. Button ids select a panel entry or
 * apply the selected augment via {@link #m_6366_}.
 */
public class AugmentorMenu extends AbstractContainerMenu {

    public final AugmentorEntity machine;
    public final ContainerData data;

    /** Selected panel entry. */
    private int selected;
    /** last result of an attempted augment (0 = none). */
    private int status;
    /** forces a selection reset when a different-tier Organizer is swapped in. */
    private int lastTier = -2;

    /**
     * Client-side constructor: the position comes from the buffer written by
     * NetworkHooks.openScreen.
     */
    public AugmentorMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, (AugmentorEntity) inv.f_35978_.m_9236_().m_7702_(buf.m_130135_()));
    }

    public AugmentorMenu(int id, Inventory inv, AugmentorEntity be) {
        super(ModMenuTypes.DIMENSIONAL_AUGMENTOR.get(), id);
        this.machine = be;

        // The client gets plain storage that sync fills in. The server computes each value live on
        // every read.
        this.data = inv.f_35978_.m_9236_().f_46443_ ? new SimpleContainerData(33)
                : new ContainerData() {
            @Override public int m_6413_(int i) {
                return switch (i) {
                    // Container data syncs 16-bit values, so energy is split in two. 70000 becomes
                    // low 4464 and high 1.
                    case 0 -> be.power.getEnergyStored() & 0xFFFF;
                    case 1 -> be.power.getEnergyStored() >>> 16;
                    case 2 -> AugmentorEntity.tier(be.items.getStackInSlot(0)) + 1; // +1: tier -1 -> 0
                    case 3 -> selected;
                    case 4 -> status;
                    case 5 -> AugmentData.expansion(inv.f_35978_);
                    // Indices 6 through 32 map to the player's level for Augment.values()[i - 6].
                    default -> AugmentData.level(inv.f_35978_, Augment.values()[i - 6]);
                };
            }
            @Override public void m_8050_(int i, int v) { /* read-only */ }
            @Override public int m_6499_() { return 33; }
        };
        this.m_38884_(data);

        // Slot 0: the Organizer socket.
        this.m_38897_(new SlotItemHandler(be.items, 0, 14, 30));

        // Player inventory and hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 99 + col * 18, 232 + row * 18));
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(inv, col, 99 + col * 18, 290));
    }

    /**
     * Rejoins the two halves: 4464 | (1 << 16) = 70000.
     */
    public int energy() { return (data.m_6413_(0) & 0xFFFF) | ((data.m_6413_(1) & 0xFFFF) << 16); }
    /** -1 = empty socket. */
    public int tier() { return data.m_6413_(2) - 1; }
    public int selected() { return data.m_6413_(3); }
    /**
     * Five extra per expansion: with 2 expansions the limit is 20.
     */
    public int limit() { return 10 + data.m_6413_(5) * 5; }
    public int level(int i) { return data.m_6413_(6 + i); }

    @Override
    public void m_38946_() {
        // Drop a stale panel selection when the Organizer is swapped to a different tier.
        int t = AugmentorEntity.tier(machine.items.getStackInSlot(0));
        // lastTier starts at -2, so the first broadcast always runs this. An empty socket (-1)
        // records the tier but keeps the current selection.
        if (t != lastTier) {
            lastTier = t;
            // Jumps to the first entry of that tier's group: tier 2 selects 6.
            if (t >= 0) selected = t * 3;
        }
        // The selection is updated before super, so the same broadcast sends the new value.
        super.m_38946_();
    }

    @Override
    public boolean m_6875_(Player pl) {
        // 64.0 is a squared distance, an 8-block reach from the block centre.
        return !machine.m_58901_()
                && pl.m_9236_().m_7702_(machine.m_58899_()) == machine
                && pl.m_20275_(machine.m_58899_().m_123341_() + 0.5, machine.m_58899_().m_123342_() + 0.5,
                        machine.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public boolean m_6366_(Player pl, int id) {
        // Only the server acts on buttons. Ids 0–27 pick an entry and clear the status; 100
        // applies the selection and rebroadcasts at once.
        if (!m_6875_(pl) || pl.m_9236_().f_46443_) return false;
        if (id >= 0 && id <= 27) { selected = id; status = 0; return true; }
        if (id == 100) { status = machine.augment(pl, selected); m_38946_(); return true; }
        return false;
    }

    @Override
    public ItemStack m_7648_(Player pl, int index) {
        if (index < 0 || index >= this.f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack inSlot = slot.m_7993_(), copy = inSlot.m_41777_();
        // Slots are the socket (0), then main inventory (1–27), then hotbar (28–36). The socket
        // empties into 1–36 filled from the end, so the hotbar comes first. Anything else moves
        // into the socket.
        if (index == 0) { if (!this.m_38903_(inSlot, 1, 37, true)) return ItemStack.f_41583_; }
        else if (!this.m_38903_(inSlot, 0, 1, false)) return ItemStack.f_41583_;
        // An emptied slot is set explicitly to the empty stack; otherwise the slot is only marked
        // changed.
        if (inSlot.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }
}
