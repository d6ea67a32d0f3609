/*
 * Container for the void station block, used on both server and client. It lays out slots in a
 * fixed index order that the click handlers depend on: 36 player slots, an 81-slot ghost crafting
 * grid, an output slot, a module slot, a blank pattern slot, 9 pattern slots, 81 paged input
 * slots, a finished slot and a display-only operation slot. Clicks on the grid only record
 * template items in the block entity. Crafting, taking results and automation commands are
 * forwarded to the block entity through button ids and the slot click overrides. Each server
 * broadcast refreshes the result preview and the operation display, and sends a storage summary
 * packet when a resync is pending or 10 ticks have passed; the client stores that summary through
 * applyNetworkSync.
 */
package net.soltatra.chaosmod.screen;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.storage.IStorageHandle;
import net.soltatra.chaosmod.storage.ItemKey;
import net.soltatra.chaosmod.storage.StorageNetwork;
import net.soltatra.chaosmod.storage.VoidStationStorageS2CPacket;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class VoidStationMenu extends AbstractContainerMenu {
    public final VoidStationEntity blockEntity;
    private final Level level;
    /**
     * Eight values read by index: 0 flags, 1 selected pattern, 2 mode, 3 stock target, 4 status,
     * and 5 to 7 queue remaining, completed and total.
     */
    private final ContainerData data;
    /**
     * Set by button 101 and cleared by 100. It chooses which result the operation display shows,
     * and while it is false the finished slot acts as the manual crafting output.
     */
    public boolean automationView;
    public boolean hidePatterns;
    public boolean hideRightPanel;  // hides the right-hand panel slots (module, patterns, inputs, finished, operation)
    public boolean searchActive;
    /**
     * Ranges from 0 to 2 and is set by buttons 110 to 112; each input slot is visible only on its
     * own page of 27.
     */
    public int inputPage;
    /**
     * Cycled by button 120 on the server; on the client it is overwritten from each sync packet.
     */
    public StorageNetwork.Scope storageScope = StorageNetwork.Scope.ALL;
    public int clientConnectedInventories;
    public List<VoidStationStorageS2CPacket.NetworkEntry> clientNetworkEntries = List.of();
    /**
     * Starts far in the past so the 10-tick interval test also passes on the first broadcast.
     */
    private long lastNetworkSyncTick = -100L;
    /**
     * Forces a sync on the next broadcast regardless of the interval; it starts true and is set
     * again when the scope changes.
     */
    private boolean networkSyncDirty = true;
    private final Player menuPlayer;
    /**
     * One-slot handler owned by this menu. It is refilled with a copy of the current result on
     * every server broadcast and shown in a slot that refuses both placing and taking.
     */
    private final ItemStackHandler operationDisplay = new ItemStackHandler(1);

    /**
     * Client-side constructor: it reads the block position from the buffer, looks up the block
     * entity in the player's level, and uses a fresh 8-value holder that the synced values are
     * written into.
     */
    public VoidStationMenu(int containerId, Inventory inv, FriendlyByteBuf extraData) {
        this(containerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
                new SimpleContainerData(8));
    }

    /**
     * The block entity must be a VoidStationEntity or the cast fails. Because slots are added in
     * order, the menu indices are 0-35 player, 36-116 grid, 117 output, 118 module, 119 blank
     * pattern, 120-128 patterns, 129-209 inputs, 210 finished and 211 operation display.
     */
    public VoidStationMenu(int containerId, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.VOID_STATION_MENU.get(), containerId);
        this.blockEntity = (VoidStationEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.menuPlayer = inv.f_35978_;
        this.data = data;
        // Player rows are added first and the hotbar second, so menu slot 27 is hotbar slot 0.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

// 9x9 Crafting grid: x:12-174, y:24-186 => 9 columns, 9 rows, 18px spacing
        IItemHandler iItemHandler = this.blockEntity.getMenuInventory();
        int startX = 12;
        int startY = 24;
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                // For example, row 2, column 3 is handler slot 21 and menu slot 57, drawn at x=66,
                // y=60.
                int slotIndex = row * 9 + col;
                int x = startX + col * 18;
                int y = startY + row * 18;
                // Ghost slots are always active but refuse placing and taking, so their contents
                // change only through the block entity. Any change notifies the block entity.
                this.m_38897_(new SlotItemHandler(iItemHandler, slotIndex, x, y) {
                    @Override
                    public boolean m_6659_() {
                        return true;
                    }

                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public boolean m_8010_(Player player) {
                        return false;
                    }

                    @Override
                    public void m_6654_() {
                        VoidStationMenu.this.blockEntity.inventoryChanged();
                    }
                });
            }
        }

// Result slot: x:332, y:36
        this.m_38897_(new OutputSlot(this.blockEntity, iItemHandler, 81, 332, 36) {
            @Override
            public boolean m_6659_() {
                return false;
            }
        });

        // The module can't be taken out while automation is busy.
        this.m_38897_(new SlotItemHandler(this.blockEntity.getModuleInventory(), 0, 190, 36) {
            @Override
            public boolean m_6659_() {
                return !VoidStationMenu.this.hideRightPanel;
            }

            @Override
            public boolean m_8010_(Player player) {
                return !VoidStationMenu.this.blockEntity.automation().busy();
            }
        });
        // Hidden together with the right panel. Unlike the module and pattern slots, it has no
        // busy check.
        SlotItemHandler blankPatternSlot = new SlotItemHandler(this.blockEntity.automation().blank, 0, 214, 36) {
            @Override
            public boolean m_6659_() {
                return !VoidStationMenu.this.hideRightPanel;
            }
        };
        this.m_38897_(blankPatternSlot);
        for (int i = 0; i < 9; i++) {
            // Nine pattern slots in one row; while automation is busy they accept neither
            // insertion nor removal.
            this.m_38897_(new SlotItemHandler(this.blockEntity.automation().patterns, i, 190 + i * 18, 72) {
                @Override
                public boolean m_6659_() {
                    return !VoidStationMenu.this.hidePatterns && !VoidStationMenu.this.hideRightPanel;
                }

                @Override
                public boolean m_8010_(Player player) {
                    return !VoidStationMenu.this.blockEntity.automation().busy();
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    return !VoidStationMenu.this.blockEntity.automation().busy()
                            && super.m_5857_(stack);
                }
            });
        }
        for (int i = 0; i < 81; i++) {
            // The page is i/27, and the position wraps every 9 columns and 3 rows. For example,
            // i=40 is on page 1 at x=262, y=152.
            final int page = i / 27;
            final int storageSlot = i;
            this.m_38897_(new SlotItemHandler(this.blockEntity.automation().input, i, 190 + (i % 9) * 18, 134 + (i % 27 / 9) * 18) {
                @Override
                public boolean m_6659_() {
                    return !VoidStationMenu.this.hideRightPanel && !VoidStationMenu.this.searchActive
                            && VoidStationMenu.this.inputPage == page;
                }

                @Override
                public boolean m_8010_(Player player) {
                    // Input slots that automation has reserved can't be picked up.
                    return !VoidStationMenu.this.blockEntity.automation().reservedSlot(storageSlot);
                }
            });
        }
        // Items can only be taken from this slot; the click handlers treat it as the manual
        // crafting output when the automation view is off.
        this.m_38897_(new SlotItemHandler(this.blockEntity.getFinishedInventory(), 0, 332, 36) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public boolean m_6659_() {
                return !VoidStationMenu.this.hideRightPanel;
            }
        });
        this.m_38897_(new SlotItemHandler(this.operationDisplay, 0, 332, 114) {
            @Override
            public boolean m_6659_() {
                return !VoidStationMenu.this.hideRightPanel;
            }

            @Override
            public boolean m_8010_(Player player) {
                return false;
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        // Registers the eight values so the container keeps them synced to the client.
        this.m_38884_(data);
    }

    public int automationFlags() {
        return data.m_6413_(0);
    }

    /**
     * Runs on the server only. It recomputes the preview and copies either the automation result
     * or the configured result into the display slot, so that slot holds its own stack. It resends
     * the storage summary when dirty or once 10 game ticks have passed; the base call then pushes
     * slot and data changes.
     */
    @Override
    public void m_38946_() {
        if (!level.f_46443_) {
            blockEntity.previewResult();
            operationDisplay.setStackInSlot(0, (automationView ? blockEntity.automation().currentResult() : blockEntity.configuredResult()).m_41777_());
            if (menuPlayer instanceof ServerPlayer serverPlayer
                    && (networkSyncDirty || level.m_46467_() - lastNetworkSyncTick >= 10L)) {
                syncNetworkStorage(serverPlayer);
            }
        }
        super.m_38946_();
    }

    /**
     * Builds the entry list in two passes. The first pass covers each distinct item set in the
     * ghost grid (slots 36-116), in grid order and regardless of scope. The second adds more keys
     * from internal and/or external storage according to the scope, capped at 54 entries beyond
     * the grid keys. Counts are clamped to Long.MAX_VALUE.
     */
    private void syncNetworkStorage(ServerPlayer serverPlayer) {
        lastNetworkSyncTick = level.m_46467_();
        networkSyncDirty = false;
        StorageNetwork storageNet = blockEntity.getStorageNetwork();
        IStorageHandle internalHandle = blockEntity.getInternalStorageHandle();
        int connected = storageNet.getConnectedCount(level);
        LinkedHashMap<ItemKey, BigInteger> intMap = new LinkedHashMap<>();
        internalHandle.collectTotalCounts(intMap);
        // INTERNAL scope skips external lookups, so every entry gets an external count of zero.
        List<IStorageHandle> externalHandles = storageScope == StorageNetwork.Scope.INTERNAL
                ? List.of() : storageNet.resolveExternalHandles(level);

        LinkedHashSet<ItemKey> matrixKeys = new LinkedHashSet<>();
        for (int i = 0; i < 81; i++) {
            ItemStack ghost = this.f_38839_.get(36 + i).m_7993_();
            if (!ghost.m_41619_()) matrixKeys.add(ItemKey.of(ghost));
        }
        List<VoidStationStorageS2CPacket.NetworkEntry> list = new ArrayList<>();
        Set<ItemKey> emitted = new HashSet<>();
        for (ItemKey key : matrixKeys) {
            emitted.add(key);
            long intCount = intMap.getOrDefault(key, BigInteger.ZERO)
                    .min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
            long extCount = 0L;
            for (IStorageHandle h : externalHandles) {
                long avail = h.getAvailable(key);
                if (avail > 0L)
                    extCount = extCount > Long.MAX_VALUE - avail ? Long.MAX_VALUE : extCount + avail;
            }
            long availInt = internalHandle.getAvailable(key);
            // Reserved is the internal total minus the internal available count. For example, 100
            // stored with 70 available gives 30 reserved; if available exceeds the total, the
            // result is 0.
            long resCount = Math.max(0L, intCount - availInt);
            list.add(new VoidStationStorageS2CPacket.NetworkEntry(key.representative(), intCount, extCount, resCount));
        }
        LinkedHashMap<ItemKey, BigInteger> extMap = new LinkedHashMap<>();
        for (IStorageHandle h : externalHandles) h.collectAvailableCounts(extMap);
        LinkedHashSet<ItemKey> allKeys = new LinkedHashSet<>();
        // EXTERNAL scope lists only external keys, though their internal counts are still filled
        // in from the internal map.
        if (storageScope == StorageNetwork.Scope.ALL || storageScope == StorageNetwork.Scope.INTERNAL)
            allKeys.addAll(intMap.keySet());
        if (storageScope == StorageNetwork.Scope.ALL || storageScope == StorageNetwork.Scope.EXTERNAL)
            allKeys.addAll(extMap.keySet());
        // Math.max always returns the second term here. With 5 grid keys, the list can hold up to
        // 59 entries.
        int limit = Math.max(54, matrixKeys.size() + 54);
        for (ItemKey key : allKeys) {
            if (list.size() >= limit) break;
            // Skips grid keys already emitted, as well as keys present in both maps.
            if (!emitted.add(key)) continue;
            long intCount = intMap.getOrDefault(key, BigInteger.ZERO)
                    .min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
            long extCount = extMap.getOrDefault(key, BigInteger.ZERO)
                    .min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
            long availInt = internalHandle.getAvailable(key);
            long resCount = Math.max(0L, intCount - availInt);
            list.add(new VoidStationStorageS2CPacket.NetworkEntry(key.representative(), intCount, extCount, resCount));
        }
        StorageNetwork.NetworkDiagnostics diag = storageNet.collectDiagnostics(level);
        // The packet carries this menu's container id, the connected count and the scope ordinal
        // along with the entries and diagnostics.
        ModMessages.sendToPlayer(new VoidStationStorageS2CPacket(this.f_38840_, connected, storageScope.ordinal(), list, diag), serverPlayer);
    }
    public StorageNetwork.NetworkDiagnostics clientDiagnostics = StorageNetwork.NetworkDiagnostics.EMPTY;

    /**
     * Index constants: the station's slots start at 36, right after the 36 player slots.
     */
    private static final int HOTBAR_SLOT_COUNT = 9;
    private static final int PLAYER_INVENTORY_ROW_COUNT = 3;
    private static final int PLAYER_INVENTORY_COLUMN_COUNT = 9;
    private static final int PLAYER_INVENTORY_SLOT_COUNT = PLAYER_INVENTORY_COLUMN_COUNT * PLAYER_INVENTORY_ROW_COUNT;
    private static final int VANILLA_SLOT_COUNT = HOTBAR_SLOT_COUNT + PLAYER_INVENTORY_SLOT_COUNT;
    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT;
    private static final int TE_INVENTORY_SLOT_COUNT = 82;

    /**
     * Client-side receiver for the sync packet. The scope ordinal is clamped into range, so a
     * value above the last ordinal maps to the last scope and a negative one to the first. Null
     * diagnostics become EMPTY.
     */
    public void applyNetworkSync(int connected, int scopeOrdinal,
                                 List<VoidStationStorageS2CPacket.NetworkEntry> entries,
                                 StorageNetwork.NetworkDiagnostics diagnostics) {
        this.clientConnectedInventories = connected;
        StorageNetwork.Scope[] vals = StorageNetwork.Scope.values();
        this.storageScope = vals[Math.max(0, Math.min(scopeOrdinal, vals.length - 1))];
        this.clientNetworkEntries = entries;
        this.clientDiagnostics = diagnostics == null ? StorageNetwork.NetworkDiagnostics.EMPTY : diagnostics;
    }

    public int selectedPattern() {
        return data.m_6413_(1);
    }

    public int automationMode() {
        return data.m_6413_(2);
    }

    public int stockTarget() {
        return data.m_6413_(3);
    }

    public int queueRemaining() {
        return data.m_6413_(5);
    }

    public int queueCompleted() {
        return data.m_6413_(6);
    }

    public int queueTotal() {
        return data.m_6413_(7);
    }

    public int automationStatus() {
        return data.m_6413_(4);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!m_6875_(player)) return false;
        if (player.m_5833_() || !player.m_36326_() || !level.m_7966_(player, blockEntity.m_58899_())) return false;
        if (id == 100 || id == 101) {
            automationView = id == 101;
            return true;
        }
        if (id >= 110 && id <= 112) {
            inputPage = id - 110;
            return true;
        }
        if (id == 120) {
            storageScope = storageScope.next();
            networkSyncDirty = true;
            return true;
        }
        if (id == 8) {
            blockEntity.clearManualGrid();
            return true;
        }
        if (id == 9) return blockEntity.craftManualBatch(player, -1) > 0;
        if (id >= 1001 && id <= 5096) return blockEntity.craftManualBatch(player, id - 1000) > 0;
        if (id == 5) {
            return blockEntity.craftToOutput(player);
        }
        return blockEntity.automationAction(id);
    }

    public boolean isCrafting() {
        return false;
    }

    // для отрисовки стрелочки прогресса
    public int getScaledProgress() {
        int progress = this.data.m_6413_(0);
        int maxProgress = this.data.m_6413_(1);
        int progressArrowSize = 26;

        return maxProgress != 0 && progress != 0 ? progress * progressArrowSize / maxProgress : 0;
    }

    // Обработка shift-клика по слотам
    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // Ghost grid slots never move items by shift-click.
        if (index >= 36 && index < 117) return ItemStack.f_41583_;
        if (!m_6875_(playerIn) || index < 0 || index >= f_38839_.size() || !f_38839_.get(index).m_6659_()) return ItemStack.f_41583_;
        if (index == 117) {
            ItemStack preview = blockEntity.previewResult();
            return blockEntity.craftManualBatch(playerIn, -1) > 0 ? preview : ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        // Returns empty for slots the player may not take from or that hold nothing.
        if (!slot.m_8010_(playerIn) || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        // The copy is returned as the moved stack and compared with the next preview.
        ItemStack original = stack.m_41777_();
        boolean moved;
        // Items from the player inventory are routed by type: module to 118, blank pattern to 119,
        // recipe patterns to 120-128, and everything else to inputs 129-209. Items from any
        // station slot go back to player slots 0-35.
        if (index < 36) {
            if (stack.m_150930_(ModItems.VOID_AUTOMATION_MODULE.get())) moved = m_38903_(stack, 118, 119, false);
            else if (stack.m_150930_(ModItems.BLANK_VOID_PATTERN.get())) moved = m_38903_(stack, 119, 120, false);
            else if (stack.m_150930_(ModItems.VOID_RECIPE_PATTERN.get())) moved = m_38903_(stack, 120, 129, false);
            else moved = m_38903_(stack, 129, 210, false);
        } else moved = m_38903_(stack, 0, 36, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(playerIn, stack);
        // Shift-clicking the finished slot in manual view tops up toward a full stack. If the new
        // preview matches what was taken, for example 10 of a 64-stack item, it requests a batch
        // of 54.
        if (index == 210 && !automationView) {
            ItemStack preview = blockEntity.previewResult();
            if (ItemStack.m_150942_(preview, original) && original.m_41613_() < original.m_41741_()) {
                blockEntity.craftManualBatch(playerIn, original.m_41741_() - original.m_41613_());
            }
        }
        return original;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Clicks on the operation display (slot 211) are ignored.
        if (!m_6875_(player) || slotId == 211) return;
// Сетка-призрак: клик задаёт предмет-шаблон слота, сам предмет не кладётся
        if (slotId >= 36 && slotId < 117) {
            // Only PICKUP clicks by a player passing the permission checks change a slot, with the
            // carried stack as the template; other click types on the grid do nothing.
            if (!player.m_5833_() && player.m_36326_() && level.m_7966_(player, blockEntity.m_58899_()) && clickType == ClickType.PICKUP) blockEntity.ghost(slotId - 36, m_142621_());
            return;
        }
        // With the automation view off and the finished slot empty, the finished slot acts as the
        // manual output. Shift-click crafts a batch. A plain click takes the result if the hand is
        // empty, or holds the same item with room: 60 held plus 4 fits a 64 stack, but 60 plus 5
        // does not.
        if (slotId == 210 && !automationView && blockEntity.getFinishedInventory().getStackInSlot(0).m_41619_()) {
            if (clickType == ClickType.QUICK_MOVE) {
                blockEntity.craftManualBatch(player, -1);
                return;
            }
            if (clickType == ClickType.PICKUP) {
                ItemStack preview = blockEntity.previewResult();
                ItemStack held = m_142621_();
                if (!preview.m_41619_() && (held.m_41619_()
                        || ItemStack.m_150942_(held, preview) && held.m_41613_() + preview.m_41613_() <= preview.m_41741_())) {
                    ItemStack result = blockEntity.takeResult(player);
                    if (!result.m_41619_()) {
                        if (held.m_41619_()) {
                            m_142503_(result);
                        } else {
                            held.m_41769_(result.m_41613_());
                        }
                    }
                }
                return;
            }
        }
        // Hidden slots ignore clicks. Ids outside the slot list, such as negative ids, fall
        // through to the default handling.
        if (slotId >= 0 && slotId < f_38839_.size() && !f_38839_.get(slotId).m_6659_()) return;
        // Module and pattern slots are frozen while automation is busy; the blank pattern slot at
        // 119 is not.
        if (blockEntity.automation().busy() && (slotId == 118 || slotId >= 120 && slotId < 129)) return;
        // Reserved input slots ignore every click type except QUICK_CRAFT drag steps.
        if (slotId >= 129 && slotId < 210 && blockEntity.automation().reservedSlot(slotId - 129) && clickType != ClickType.QUICK_CRAFT) return;
// swap с хотбаром забирает результат напрямую
        if (slotId == 117 && clickType == ClickType.SWAP) {
            // Handle hotbar swap. Button is the hotbar slot index (0-8) or 40 for offhand.
            if (button < 0 || button >= 9 && button != 40) return; // Check valid hotbar/offhand button
            if (!player.m_150109_().m_8020_(button).m_41619_()) return; // Check target slot is empty

            ItemStack result = blockEntity.takeResult(player);
            if (!result.m_41619_()) {
                player.m_150109_().m_6836_(button, result);
            }
            return;
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public boolean m_5882_(ItemStack stack, Slot slot) {
        // Double-click collection skips hidden slots and the output slot.
        return slot.m_6659_() && !(slot instanceof OutputSlot) && super.m_5882_(stack, slot);
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while the block at the position is still a void station and
        // the player is within range.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), player, ModBlocks.VOID_STATION.get());
    }

    /**
     * Menu slots 0-26 map to inventory slots 9-35, in three rows starting at y=202.
     */
    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < PLAYER_INVENTORY_ROW_COUNT; row++) {
            for (int col = 0; col < PLAYER_INVENTORY_COLUMN_COUNT; col++) {
                this.m_38897_(new Slot(playerInventory, (col + row * PLAYER_INVENTORY_COLUMN_COUNT + HOTBAR_SLOT_COUNT), 99 + col * 18, 202 + (row * 18)));
            }
        }
    }

    /**
     * Menu slots 27-35 map to inventory slots 0-8, in one row at y=260.
     */
    private void addPlayerHotbar(Inventory playerInventory) {
        int hotbarX = 99;
        int hotbarY = 260;
        for (int i = 0; i < HOTBAR_SLOT_COUNT; i++) {
            this.m_38897_(new Slot(playerInventory, i, hotbarX + i * 18, hotbarY));
        }
    }

    /**
     * A result slot that takes through the block entity rather than the item handler. mayPickup
     * records the player and remove uses that record, so remove returns empty until mayPickup has
     * run for some player.
     */
    public static class OutputSlot extends SlotItemHandler {
        private final VoidStationEntity blockEntity;
        private Player craftingPlayer;

        public OutputSlot(VoidStationEntity blockEntity, IItemHandler itemHandler, int index, int x, int y) {
            super(itemHandler, index, x, y);
            this.blockEntity = blockEntity;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public boolean m_8010_(Player player) {
            craftingPlayer = player;
            ItemStack result = blockEntity.previewResult();
            ItemStack carried = player.f_36096_.m_142621_();
            // Taking is allowed only while the block entity is not removed, a preview exists, and
            // the carried stack is either empty or the same item with room for the whole result.
            return !blockEntity.m_58901_() && !result.m_41619_()
                    && (carried.m_41619_()
                    || ItemStack.m_150942_(carried, result)
                    && carried.m_41613_() + result.m_41613_() <= carried.m_41741_());
        }

        @Override
        public net.minecraft.world.item.ItemStack m_6201_(int amount) {
            // The amount is checked only for being positive; remove returns whatever takeResult
            // gives for the recorded player.
            if (amount <= 0 || craftingPlayer == null) return ItemStack.f_41583_;
            return blockEntity.takeResult(craftingPlayer);
        }

        @Override
        public void m_142406_(Player player, ItemStack stack) {
        }
    }
}
