/*
 * Container for an extractor block on both server and client. It holds 27 take-only output slots,
 * one stabilizer slot and three upgrade slots from the block entity's item handler, plus the
 * player's inventory and hotbar. Four integers (progress, max progress, stability, demand) and one
 * on/off flag per extraction option are synced as data slots. On the server these read the block
 * entity live; on the client they are holders filled by sync. The filter screen sends an option
 * index, and clickMenuButton toggles that option on the server.
 */
package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.entity.AbstractExtractorEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

public class ExtractorMenu extends AbstractContainerMenu {
    public final AbstractExtractorEntity blockEntity;
    private final Level level;
    /**
     * One slot per entry of extractionOptions(), in the same order, so a list index doubles as a
     * button id.
     */
    private final List<net.minecraft.world.inventory.DataSlot> filters = new ArrayList<>();
    private final ContainerData data;
    /**
     * Nonzero means enabled; on the client this is the last value synced from the server.
     */
    public boolean extractionEnabled(int index) { return filters.get(index).get() != 0; }

    /**
     * Resulting menu slot order: player inventory 0-26, hotbar 27-35, extractor outputs 36-62,
     * then handler slots 27-30 at 63-66.
     */
    private static final int EXTRACTOR_ROWS = 3, EXTRACTOR_COLUMNS = 9, EXTRACTOR_SLOT_COUNT = 27,
            HOTBAR_SLOT_COUNT = 9, PLAYER_INVENTORY_ROW_COUNT = 3, PLAYER_INVENTORY_COLUMN_COUNT = 9,
            PLAYER_INVENTORY_SLOT_COUNT = PLAYER_INVENTORY_COLUMN_COUNT * PLAYER_INVENTORY_ROW_COUNT,
            VANILLA_SLOT_COUNT = HOTBAR_SLOT_COUNT + PLAYER_INVENTORY_SLOT_COUNT, VANILLA_FIRST_SLOT_INDEX = 0,
            EXTRACTOR_FIRST_SLOT_INDEX = VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT;

    /**
     * Client constructor: the server sends the block position, and the four data values stay at
     * zero until the first sync.
     */
    public ExtractorMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv, inv.player.level().getBlockEntity(extraData.readBlockPos()), new SimpleContainerData(4));
    }

    /**
     * Server constructor: shares the block entity's own ContainerData, so values are read live.
     */
    public ExtractorMenu(int containerId, Inventory inv, BlockEntity entity) {
        this(containerId, inv, entity, ((AbstractExtractorEntity) entity).maintenanceData());
    }

    private ExtractorMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.EXTRACTOR_MENU.get(), containerId);
        this.data = data;
        // Data slots are synced by registration order, so both sides must register the four
        // ContainerData values first and the filters after, in the same order.
        addDataSlots(data);
        blockEntity = (AbstractExtractorEntity) entity;
        this.level = inv.player.level();
        for (Item item : blockEntity.extractionOptions()) {
            // The server slot recomputes its value from the block entity on every read and ignores
            // writes. The client slot simply stores what the server sends. If the option lists
            // differ between sides, the flags land on the wrong options.
            net.minecraft.world.inventory.DataSlot slot = level.isClientSide ? net.minecraft.world.inventory.DataSlot.standalone() : new net.minecraft.world.inventory.DataSlot() {
                @Override public int get() { return blockEntity.extractionEnabled(item) ? 1 : 0; }
                @Override public void set(int value) {}
            };
            filters.add(slot);
            addDataSlot(slot);
        }
        // This registration order fixes the slot indices that the constants and quickMoveStack
        // rely on.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);
        addExtractorInventory();
        IItemHandler internal = blockEntity.getItemHandler();
        // Handler slot 27 sits under the screen's Stabilizer label; 28 to 30 form the upgrade row.
        addSlot(new SlotItemHandler(internal, 27, 8, 107));
        for (int i = 0; i < 3; i++) addSlot(new SlotItemHandler(internal, 28 + i, 98 + i * 20, 107));
    }

    private void addExtractorInventory() {
        IItemHandler internal = blockEntity.getItemHandler();
        for (int row = 0; row < EXTRACTOR_ROWS; ++row)
            for (int col = 0; col < EXTRACTOR_COLUMNS; ++col) {
                int slot = col + row * EXTRACTOR_COLUMNS;
                addSlot(new SlotItemHandler(internal, slot, 8 + col * 18, 18 + row * 18) {
                    // Outputs can only be taken from, never inserted into.
                    @Override public boolean mayPlace(ItemStack stack) { return false; }
                });
            }
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < PLAYER_INVENTORY_ROW_COUNT; ++row)
            for (int col = 0; col < PLAYER_INVENTORY_COLUMN_COUNT; ++col)
                addSlot(new Slot(playerInventory, col + row * PLAYER_INVENTORY_COLUMN_COUNT + HOTBAR_SLOT_COUNT, 8 + col * 18, 139 + row * 18));
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int col = 0; col < HOTBAR_SLOT_COUNT; ++col) addSlot(new Slot(playerInventory, col, 8 + col * 18, 197));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot sourceSlot = slots.get(index);
        if (sourceSlot == null || !sourceSlot.hasItem()) return ItemStack.EMPTY;
        ItemStack sourceStack = sourceSlot.getItem(), copyOfSourceStack = sourceStack.copy();
        if (index < VANILLA_SLOT_COUNT) {
            // Shift-click from a player slot targets menu slots 36 to 66, which covers the outputs
            // and the four handler slots. Returning EMPTY ends the caller's repeat loop.
            if (!moveItemStackTo(sourceStack, EXTRACTOR_FIRST_SLOT_INDEX, EXTRACTOR_FIRST_SLOT_INDEX + EXTRACTOR_SLOT_COUNT + 4, false)) return ItemStack.EMPTY;
        } else if (index < EXTRACTOR_FIRST_SLOT_INDEX + EXTRACTOR_SLOT_COUNT + 4) {
            // For example, menu slot 64, the second upgrade slot, is below 67, so its stack moves
            // into player slots 0-35.
            if (!moveItemStackTo(sourceStack, VANILLA_FIRST_SLOT_INDEX, VANILLA_SLOT_COUNT, false)) return ItemStack.EMPTY;
        } else return ItemStack.EMPTY;
        if (sourceStack.getCount() == 0) sourceSlot.set(ItemStack.EMPTY); else sourceSlot.setChanged();
        sourceSlot.onTake(player, sourceStack);
        // The copy reports what the slot held before the move.
        return copyOfSourceStack;
    }

    @Override
    public boolean clickMenuButton(Player player, int index) {
        // Acts only on the server. It refuses a removed or replaced block entity, a player out of
        // range, or an index outside the option list.
        if (level.isClientSide || blockEntity.isRemoved()
                || level.getBlockEntity(blockEntity.getBlockPos()) != blockEntity
                || !stillValid(player) || index < 0 || index >= filters.size()) return false;
        Item item = blockEntity.extractionOptions().get(index);
        blockEntity.setExtractionEnabled(item, !blockEntity.extractionEnabled(item));
        // Pushes the flipped flag to the client right away.
        broadcastChanges();
        return true;
    }

    // Stability in hundredths of a percent (10000 = 100%)
    public int getStability() {
        return data.get(2);
    }

    public int getDemand() {
        return data.get(3);
    }

    // Progress of the current extraction scaled to the 156 pixel bar
    public int getProgress() {
        int progress = data.get(0);
        int maxProgress = data.get(1);
        // Multiplying first keeps integer precision: progress 50 of 200 gives 156 * 50 / 200 = 39
        // pixels. A zero maximum yields 0 instead of dividing by zero.
        return maxProgress > 0 ? 156 * progress / maxProgress : 0;
    }

    @Override
    public boolean stillValid(Player player) {
        Block block = blockEntity.getBlockState().getBlock();
        // The vanilla check requires the block at that position to still be this block and the
        // player to be within reach.
        return AbstractContainerMenu.stillValid(
                ContainerLevelAccess.create(level, blockEntity.getBlockPos()), player, block);
    }
}
