/*
 * Container used on both sides for the chamber terminal. It shows the core's nine output slots
 * above the player inventory and mirrors the machine's status as a CompoundTag in state. On the
 * server, m_38946_ sends a fresh machine.snapshot() to the viewer through InversionStatePacket
 * when it changes, at most once every 5 steps of m_46467_. m_6366_ turns button ids 0 to 4 into
 * machine.action calls and attaches a short-lived success or rejected feedback string. Every
 * server path first passes m_6875_, which also proves machine is not null.
 */
package net.soltatra.chaosmod.inversion;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public final class InversionMenu extends AbstractContainerMenu {
    public static final int OUTPUT_SLOTS = 9;

    public final InversionMachineEntity machine;
    public final BlockPos terminal;
    public CompoundTag state = new CompoundTag();
    private final Player viewer;
    /**
     * -100 lets the first m_38946_ pass the 5-step throttle at once; m_6366_ resets it to the same
     * value for the same reason.
     */
    private long lastSync = -100;
    private long feedbackUntil;
    private CompoundTag previous;
    private String feedback = "";

    // The buffer carries the core position first, then the terminal position.
    public InversionMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(buf.m_130135_()) instanceof InversionMachineEntity core ? core : null,
                buf.m_130135_());
    }

    public InversionMenu(int id, Inventory inv, InversionMachineEntity core, BlockPos pos) {
        super(InversionContent.MENU.get(), id);
        machine = core;
        terminal = pos.m_7949_();
        viewer = inv.f_35978_;
        // Without a core, a scratch handler keeps the nine output indices occupied so the player
        // slots still start at menu index 9.
        var handler = core == null ? new ItemStackHandler(OUTPUT_SLOTS) : core.items;
        for (int i = 0; i < OUTPUT_SLOTS; i++) {
            // Slots form a 3 × 3 grid: i = 4 gives column 1 and row 1, so x = 282 + 18 = 300 and y
            // = 159 + 18 = 177; m_5857_ returning false rejects every stack placed into them.
            m_38897_(new SlotItemHandler(handler, i, 282 + i % 3 * 18, 159 + i / 3 * 18) {
                @Override public boolean m_5857_(ItemStack stack) { return false; }
            });
        }
        // Player inventory indices 9 to 35 become menu slots 9 to 35 and hotbar indices 0 to 8
        // become 36 to 44, the range m_7648_ moves output into.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inv, 9 + row * 9 + col, 99 + col * 18, 261 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 99 + col * 18, 319));
        // When the f_46443_ flag is set, the tag is seeded from core.view, the last state
        // InversionStatePacket stored; otherwise it comes from a fresh snapshot.
        state = core == null ? new CompoundTag()
                : inv.f_35978_.m_9236_().f_46443_ ? core.view.m_6426_() : core.snapshot();
    }

    @Override public boolean m_6875_(Player player) {
        // The block entity at the core position must still be this exact machine, and when
        // f_46443_ is unset the terminal must still resolve to it as owner, so a replaced core or
        // a terminal now owned by another core fails the check.
        return machine != null && !machine.m_58901_() && player.m_9236_() == machine.m_58904_()
                && player.m_9236_().m_46805_(machine.m_58899_())
                && player.m_9236_().m_7702_(machine.m_58899_()) == machine
                && player.m_20238_(terminal.m_252807_()) <= 64
                && player.m_9236_().m_8055_(terminal).m_60713_(InversionContent.block(InversionPart.TERMINAL))
                && (player.m_9236_().f_46443_ || InversionMachineEntity.owner(player.m_9236_(), terminal) == machine);
    }

    @Override public void m_38946_() {
        super.m_38946_();
        if (!(viewer instanceof ServerPlayer player) || !m_6875_(player)
                || player.m_9236_().m_46467_() - lastSync < 5) return;
        lastSync = player.m_9236_().m_46467_();
        var fresh = machine.snapshot();
        // Feedback rides along only while the counter is below feedbackUntil: a click at 1000 sets
        // it to 1060, so snapshots up to 1059 carry it and the next one drops it.
        if (lastSync < feedbackUntil) fresh.m_128359_("Feedback", feedback);
        // previous starts null, so the first snapshot is always sent; after that a tag goes out
        // only when it differs from the last one sent.
        if (!fresh.equals(previous)) {
            previous = fresh.m_6426_();
            ModMessages.sendToPlayer(new InversionStatePacket(f_38840_, fresh), player);
        }
    }

    @Override public boolean m_6366_(Player player, int id) {
        // The order matters: machine is dereferenced only after m_6875_ has proved it non-null,
        // and both the terminal and the core positions must pass m_7966_ for this player.
        if (id < 0 || id > 4 || player.m_9236_().f_46443_ || !m_6875_(player)
                || player.m_5833_() || !player.m_36326_() || !player.m_9236_().m_7966_(player, terminal)
                || !player.m_9236_().m_7966_(player, machine.m_58899_())) return false;
        boolean ok = machine.action(id);
        feedback = ok ? "success" : "rejected";
        feedbackUntil = player.m_9236_().m_46467_() + 60;
        // Clearing lastSync and previous makes the m_38946_ call below send the result right away
        // instead of waiting for the throttle or being skipped as unchanged.
        lastSync = -100;
        previous = null;
        m_38946_();
        return ok;
    }

    @Override public ItemStack m_7648_(Player player, int idx) {
        // Only output slots can be a source; player-slot indices return empty, so shift-moving
        // from the inventory does nothing.
        if (!m_6875_(player) || idx < 0 || idx >= OUTPUT_SLOTS) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(idx);
        if (!slot.m_6657_() || !slot.m_8010_(player)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // The target range from OUTPUT_SLOTS to the slot count covers only player slots; if
        // nothing moves, empty is returned.
        if (!m_38903_(stack, OUTPUT_SLOTS, f_38839_.size(), true)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        slot.m_142406_(player, stack);
        return copy;
    }
}
