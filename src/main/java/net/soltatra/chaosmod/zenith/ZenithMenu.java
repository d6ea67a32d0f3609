/*
 * Container menu for a Zenith machine: two machine slots come first (index 0 takes only valid fuel
 * stacks, index 1 accepts no placement), followed by 27 main-inventory slots and then 9 hotbar
 * slots. On the server, broadcastChanges sends the machine's snapshot tag to the viewing player as
 * a ZenithStatePacket. It sends at most once every 4 game ticks, and only when the snapshot
 * differs from the last one sent. Button clicks go to the machine's handleAction and force an
 * immediate resend. On the client, the menu starts from the machine's clientView, which later
 * packets replace.
 */
package net.soltatra.chaosmod.zenith;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class ZenithMenu extends AbstractContainerMenu {
    /**
     * Boundary between machine slots (indices 0 and 1) and player slots in quickMoveStack; it must
     * equal the number of machine addSlot calls made before the player loops.
     */
    public static final int MACHINE_SLOTS = 2;
    public static final int PLAYER_INV_X = 90;
    public static final int PLAYER_INV_Y = 154;
    public static final int HOTBAR_Y = 212;

    public final ZenithMachineEntity machine;
    public final BlockPos terminalPos;
    /**
     * Display copy of the machine snapshot; on the client ZenithStatePacket replaces it wholesale.
     */
    public CompoundTag state = new CompoundTag();

    private final Player viewer;
    /**
     * Copy of the last snapshot sent; null makes the next comparison differ, so a send follows.
     */
    private CompoundTag previous;
    /**
     * Starts far in the past so the first broadcastChanges passes the 4-tick throttle, e.g. at
     * game time 0 the difference is 100.
     */
    private long lastSync = -100L;

    /**
     * Client-side path: the opening buffer carries the block position, which must hold a
     * ZenithMachineEntity in the player's level, otherwise construction throws
     * IllegalStateException.
     */
    public ZenithMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, resolveEntity(inventory, buffer.readBlockPos()));
    }

    private static ZenithMachineEntity resolveEntity(Inventory inventory, BlockPos pos) {
        BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof ZenithMachineEntity machine) return machine;
        throw new IllegalStateException("Missing ZenithMachineEntity at " + pos);
    }

    /**
     * Uses the machine's own position as terminalPos, the centre of the reach check in stillValid.
     */
    public ZenithMenu(int containerId, Inventory inventory, ZenithMachineEntity machine) {
        this(containerId, inventory, machine, machine.getBlockPos());
    }

    public ZenithMenu(int containerId, Inventory inventory, ZenithMachineEntity machine, BlockPos terminalPos) {
        super(ZenithContent.MENU.get(), containerId);
        this.machine = machine;
        // Stored as an immutable copy so a mutable position passed in cannot later shift the reach
        // check.
        this.terminalPos = terminalPos.immutable();
        this.viewer = inventory.player;

        addSlot(new SlotItemHandler(machine.items, 0, 242, 64) {
            @Override public boolean mayPlace(@NotNull ItemStack stack) {
                return ZenithMachineEntity.isValidFuelStack(stack);
            }
        });

        // Output slot: players can take from it but never place into it.
        addSlot(new SlotItemHandler(machine.items, 1, 294, 64) {
            @Override public boolean mayPlace(@NotNull ItemStack stack) {
                return false;
            }
        });

        // Inventory indices 0 to 8 are the hotbar, so main rows start at 9; e.g. row 1, col 2 maps
        // to index 20 drawn at x 126, y 172.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }

        // Server reads a fresh snapshot; client copies the machine's cached view so editing state
        // leaves clientView untouched.
        this.state = inventory.player.level().isClientSide ? machine.clientView.copy() : machine.snapshot();
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        if (machine == null || machine.isRemoved() || player.level() != machine.getLevel()) return false;
        // 256 is 16 squared, so the player must stay within 16 blocks of the terminal's centre.
        return player.distanceToSqr(terminalPos.getCenter()) <= 256.0D;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only a server-side player gets packets, and only while the menu is still valid.
        if (viewer instanceof ServerPlayer player && stillValid(player)) {
            long now = player.level().getGameTime();
            if (now - lastSync < 4) return;
            lastSync = now;

            CompoundTag snapshot = machine.snapshot();
            // equals against a null previous is false, so a forced reset always sends.
            if (!snapshot.equals(previous)) {
                // Keeps a separate copy so the comparison base is not the same tag object handed
                // to the packet.
                previous = snapshot.copy();
                ModMessages.sendToPlayer(new ZenithStatePacket(containerId, snapshot), player);
            }
        }
    }

    @Override
    public boolean clickMenuButton(@NotNull Player player, int buttonId) {
        // Actions run only on the server and are refused for spectators or out-of-range players.
        if (player.level().isClientSide || !stillValid(player) || player.isSpectator()) return false;
        boolean applied = machine.handleAction(buttonId);
        // Clearing both throttle and last snapshot makes the following broadcastChanges send even
        // when nothing changed.
        lastSync = -100L;
        previous = null;
        broadcastChanges();
        return applied;
    }

    @Override
    @NotNull
    public ItemStack quickMoveStack(@NotNull Player player, int index) {
        // Returning EMPTY means nothing was moved.
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;

        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack copy = slot.getItem().copy();
        ItemStack stack = slot.getItem();

        if (index < MACHINE_SLOTS) {
            // Machine slots empty into player slots, filling from the end, so the hotbar is tried
            // before the main inventory.
            if (!moveItemStackTo(stack, MACHINE_SLOTS, slots.size(), true)) return ItemStack.EMPTY;
        } else {
            // Player stacks can only go to fuel slot 0; non-fuel items stay where they are, with
            // no shuffling between inventory and hotbar.
            if (!ZenithMachineEntity.isValidFuelStack(stack)) return ItemStack.EMPTY;
            if (!moveItemStackTo(stack, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        }

        // A fully moved stack clears the source slot; a partial move only marks it changed.
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        slot.onTake(player, stack);
        return copy;
    }
}
