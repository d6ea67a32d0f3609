/*
 * Container menu that links a player to a stellar machine: four machine slots (a cell slot hidden
 * on reactors, then three module slots) followed by the 36 player inventory slots. On the server,
 * broadcastChanges sends the viewer a machine snapshot at most once every five game ticks, and
 * only when it differs from the last one sent. clickMenuButton turns button ids into machine
 * actions or injection settings, then forces an immediate resync. quickMoveStack shift-moves
 * stacks between the machine and the player.
 */
package net.soltatra.chaosmod.stellar;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

public final class StellarMenu extends AbstractContainerMenu {
    public static final int MACHINE_SLOTS = 4;
    public final StellarMachineEntity machine;
    private final Player viewer;
    /**
     * Starting at -100 lets the first broadcast after opening pass the five-tick gate.
     */
    private long lastSync = -100L;
    /**
     * Holds the last snapshot sent; while it is null, equals fails, so the next check always
     * sends.
     */
    private CompoundTag previous;

    public StellarMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        // Client-side constructor: it reads the block position the server wrote and casts whatever
        // block entity sits there to a machine.
        this(id, inventory, (StellarMachineEntity) inventory.player.level().getBlockEntity(data.readBlockPos()));
    }

    public StellarMenu(int id, Inventory inventory, StellarMachineEntity machine) {
        super(StellarContent.MENU.get(), id);
        this.machine = machine;
        this.viewer = inventory.player;
        // Machine slots: 0 Containment Cell, 1..3 Stabilizer Modules.
        this.addSlot(new SlotItemHandler(machine.items, 0, 56, 76) { // Cell
            @Override
            public boolean isActive() {
                return !machine.reactor(); // no cell slot on a reactor
            }
        });
        // Module slots map to machine slots 1..3 and are placed at x 14, 36 and 58.
        for (int index = 1; index <= 3; index++) this.addSlot(new SlotItemHandler(machine.items, index, 14 + (index - 1) * 22, 200)); // modules
        // Player inventory.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                this.addSlot(new Slot(inventory, 9 + row * 9 + column, 94 + column * 18, 240 + row * 18));
        // Hotbar slots go last, so menu indices 4..30 are the main inventory and 31..39 are the
        // hotbar.
        for (int column = 0; column < 9; column++) this.addSlot(new Slot(inventory, column, 94 + column * 18, 298));
        // Only the server seeds machine.view with a current snapshot when the menu opens.
        if (!inventory.player.level().isClientSide) machine.view = machine.snapshot();
    }

    @Override
    public boolean stillValid(Player player) {
        // The distance is squared, so 64 means within 8 blocks of the block's center.
        return !machine.isRemoved() && player.level().getBlockEntity(machine.getBlockPos()) == machine
            && player.distanceToSqr(machine.getBlockPos().getCenter()) <= 64;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        // Only server players are synced; comparing game time keeps sends at least five ticks
        // apart.
        if (viewer instanceof ServerPlayer player && player.level().getGameTime() - lastSync >= 5) {
            lastSync = player.level().getGameTime();
            CompoundTag snapshot = machine.snapshot();
            if (!snapshot.equals(previous)) {
                // A copy is stored as the comparison base for the next check.
                previous = snapshot.copy();
                ModMessages.sendToPlayer(new StellarStateS2C(containerId, snapshot), player);
            }
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Button presses count only on the server, from a player who can still use the menu, can
        // build, and may interact at the machine's position.
        if (player.level().isClientSide || !stillValid(player) || player.isSpectator()
            || !player.mayBuild() || !player.level().mayInteract(player, machine.getBlockPos())) return false;
        boolean applied = false;
        // 0..4 machine actions, 5..105 injection rate percent, 106..206 max injection percent,
        // 1000..7667 raw injection rate.
        if (id >= 0 && id <= 4) {
            applied = machine.action(id);
        } else if (id >= 5 && id <= 105) {
            // Maps a percent of 0..100 onto 0..6667 with integer math. For example, id 55 is 50
            // percent, and 50 * 6667 / 100 gives 3333.
            machine.setInjectionRate((id - 5) * 6667 / 100);
        } else if (id >= 106 && id <= 206) {
            machine.setMaxInjection((id - 106) * 6667 / 100);
        } else if (id >= 1000 && id <= 7667) {
            // Raw injection rate.
            machine.setInjectionRate(id - 1000);
        }
        // Force a fresh state sync to the client.
        lastSync = -100L;
        // Clearing both the time gate and the last snapshot makes the next broadcastChanges send
        // even when the state looks unchanged.
        previous = null;
        broadcastChanges();
        // Only machine actions 0..4 can report success; the setting ids always return false.
        return applied;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (!stillValid(player) || index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        // Inactive slots (the cell slot on a reactor), empty slots, and slots the player may not
        // take from are not shift-moved.
        if (!slot.isActive() || !slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < MACHINE_SLOTS) {
            // Machine stacks go into the player inventory, filled from the end, so the hotbar is
            // tried first.
            moved = moveItemStackTo(stack, MACHINE_SLOTS, slots.size(), true);
        } else if (machine.items.isItemValid(1, stack)) {
            moved = moveItemStackTo(stack, 1, MACHINE_SLOTS, false); // modules
        } else {
            moved = !machine.reactor() && moveItemStackTo(stack, 0, 1, false); // cell
        }
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        // onTake runs only after a successful move, and the copy taken beforehand is returned as
        // the vanilla contract expects.
        slot.onTake(player, stack);
        return original;
    }
}
