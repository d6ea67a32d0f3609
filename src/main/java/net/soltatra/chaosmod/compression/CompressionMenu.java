/*
 * Container menu for the compression terminal. It shows 4 input slots, 9 output slots and the
 * player's inventory, plus a storage view supplied as an NBT snapshot. The server-side constructor
 * receives the machine directly, while the client side resolves it from the two positions in the
 * open buffer. Button clicks change pages, select a stored material or forward actions 0-4 to the
 * machine. Each change refreshes the snapshot, and sending to the viewing player is throttled to
 * at most once every 5 game ticks.
 */
package net.soltatra.chaosmod.compression;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class CompressionMenu extends AbstractContainerMenu {
    /**
     * Screen coordinates of the player inventory grid; the hotbar sits 58 below it, at 377.
     */
    public static final int PLAYER_X = 109;
    public static final int PLAYER_Y = 319;
    public static final int HOTBAR_Y = PLAYER_Y + 58;
    public static final int PREVIOUS_PAGE = 5;
    public static final int NEXT_PAGE = 6;
    /**
     * Button ids 100 and 101 select the first or second row of the current Materials list.
     */
    public static final int SELECT_ROW = 100;

    public final CompressionMachineEntity machine;
    public final BlockPos terminal;
    public final BlockPos corePosition;
    public CompoundTag state = new CompoundTag();
    private final Player viewer;
    /**
     * Game time of the last state packet; starting at -100 lets the first broadcast pass the
     * 5-tick throttle.
     */
    private long last = -100;
    /**
     * Last manual deposit version seen; a change makes currentSnapshot jump to the deposited
     * item's page.
     */
    private long observedDeposit;
    private int storagePage;

    private record Target(BlockPos core, BlockPos terminal) { }
    public CompressionMenu(int id, Inventory inv, FriendlyByteBuf data) {
        // Reads the core position first and the terminal second, so the sender must write them in
        // that order.
        this(id, inv, new Target(data.m_130135_(), data.m_130135_()));
    }

    private CompressionMenu(int id, Inventory inv, Target target) {
        // If the core entity is missing or of another type, null is passed and the menu falls back
        // to empty handlers.
        this(id, inv, inv.f_35978_.m_9236_().m_46805_(target.core()) &&
                inv.f_35978_.m_9236_().m_7702_(target.core()) instanceof CompressionMachineEntity core
                ? core : null, target.terminal(), target.core());
    }

    public CompressionMenu(int id, Inventory inv, CompressionMachineEntity core, BlockPos terminal) {
        // Without a core, the terminal position also stands in as the core position.
        this(id, inv, core, terminal, core == null ? terminal : core.m_58899_());
    }

    private CompressionMenu(int id, Inventory inv, CompressionMachineEntity core, BlockPos terminal,
            BlockPos corePosition) {
        super(CompressionContent.MENU.get(), id);
        machine = core;
        this.terminal = terminal.m_7949_();
        this.corePosition = corePosition.m_7949_();
        viewer = inv.f_35978_;
        // The fallback handlers keep 4 and 9 slots, so slot indices match the layout a real
        // machine gives.
        ItemStackHandler input = core == null ? new ItemStackHandler(4) : core.slots;
        ItemStackHandler output = core == null ? new ItemStackHandler(9) : core.outputs;
        // Slot layout: 0 is the main input, 1-3 the secondary inputs, 4-12 the outputs, 13-39 the
        // inventory and 40-48 the hotbar; quick-move depends on these ranges.
        m_38897_(new SlotItemHandler(input, 0, 22, 177));
        for (int i = 1; i < 4; i++)
            m_38897_(new SlotItemHandler(input, i, 22 + (i - 1) * 18, 225));
        // Output slots refuse any placement by the player
        for (int i = 0; i < 9; i++)
            m_38897_(new SlotItemHandler(output, i, 302 + (i % 3) * 18,
                    177 + (i / 3) * 18) { @Override public boolean m_5857_(ItemStack s) { return false; } });
        for (int y = 0; y < 3; y++) for (int x = 0; x < 9; x++)
            m_38897_(new Slot(inv, 9 + y * 9 + x, PLAYER_X + x * 18, PLAYER_Y + y * 18));
        for (int x = 0; x < 9; x++) m_38897_(new Slot(inv, x, PLAYER_X + x * 18, HOTBAR_Y));
        if (core != null) {
            storagePage = core.materialPage(core.selected);
            observedDeposit = core.manualDepositVersion();
            // With the f_46443_ flag set, the menu copies the machine's view; otherwise it builds
            // a snapshot of the page holding the selected material.
            state = inv.f_35978_.m_9236_().f_46443_ ? core.view.m_6426_() : core.storageSnapshot(storagePage);
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // Terminal checks apply on both sides: the player, the 64 threshold around the terminal's
        // center, the terminal position and a terminal block at that position.
        if (player.m_213877_() || player.m_20238_(terminal.m_252807_()) > 64 ||
                !player.m_9236_().m_46805_(terminal) ||
                !player.m_9236_().m_8055_(terminal).m_60713_(CompressionContent.block(CompressionPart.TERMINAL))) return false;
        if (player.m_9236_().f_46443_) return true;
        // Also requires that the same machine still sits at corePosition and that owner() resolves
        // the terminal to it.
        return machine != null && !machine.m_58901_() &&
                player.m_9236_() == machine.m_58904_() &&
                player.m_9236_().m_46805_(corePosition) &&
                player.m_9236_().m_7702_(corePosition) == machine &&
                CompressionMachineEntity.owner(player.m_9236_(), terminal) == machine;
    }

    @Override
    public boolean m_6366_(Player player, int action) {
        // Rejects any click that fails validity, any player-state check, or either permission
        // check on the terminal and core positions.
        if (player.m_9236_().f_46443_ || !m_6875_(player) || player.m_5833_() ||
                !player.m_36326_() ||
                !player.m_9236_().m_7966_(player, terminal) ||
                !player.m_9236_().m_7966_(player, corePosition)) return false;
        boolean result;
        if (action == PREVIOUS_PAGE || action == NEXT_PAGE) {
            observedDeposit = machine.manualDepositVersion();
            // The page actually returned in the snapshot is adopted, so a request past either end
            // settles on whatever page the machine reports.
            storagePage = machine.storageSnapshot(storagePage + (action == PREVIOUS_PAGE ? -1 : 1))
                    .m_128451_("StoragePage");
            result = true;
        } else if (action >= SELECT_ROW && action < SELECT_ROW + 2) {
            ListTag rows = state.m_128437_("Materials", Tag.TAG_COMPOUND);
            int selectedRow = action - SELECT_ROW;
            // A row beyond the current list is rejected, for example id 101 when only one material
            // is listed.
            if (selectedRow >= rows.size()) return false;
            ResourceLocation id = ResourceLocation.m_135820_(
                    rows.m_128728_(selectedRow).m_128461_("Item"));
            result = id != null && ForgeRegistries.ITEMS.containsKey(id) &&
                    machine.selectStoredMaterial(ForgeRegistries.ITEMS.getValue(id));
        } else result = action >= 0 && action <= 4 && machine.action(action);
        // Resetting last forces the broadcast below to send at once instead of waiting out the
        // throttle.
        last = -100;
        state = currentSnapshot();
        m_38946_();
        return result;
    }

    CompoundTag currentSnapshot() {
        // Jump to the page of the most recent manual deposit when a new one happened
        if (observedDeposit != machine.manualDepositVersion()) {
            observedDeposit = machine.manualDepositVersion();
            storagePage = machine.materialPage(machine.manualDepositItem());
        }
        CompoundTag snapshot = machine.storageSnapshot(storagePage);
        // Keeps storagePage in step with the page the machine actually produced.
        storagePage = snapshot.m_128451_("StoragePage");
        return snapshot;
    }

    @Override
    public void m_38946_() {
        super.m_38946_();
        if (!(viewer instanceof ServerPlayer sp)) return;
        // Skips sending if the menu is no longer valid or fewer than 5 ticks have passed since the
        // last packet.
        if (!m_6875_(sp) || sp.m_9236_().m_46467_() - last < 5) return;
        last = sp.m_9236_().m_46467_();
        state = currentSnapshot();
        ModMessages.sendToPlayer(new CompressionStatePacket(f_38840_, state), sp);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (!m_6875_(player) || index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Machine slots 0-12 move into the player range 13 onward, filling from the end; from the
        // player side, flux goes to slots 1-3 and any other item goes to slot 0.
        if (index < 13) {
            if (!m_38903_(stack, 13, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (RefinerStability.isFlux(stack)) {
            if (!m_38903_(stack, 1, 4, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        // Returns a copy of the stack taken before the move, as quick-move callers expect.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        slot.m_142406_(player, stack); return original;
    }
}
