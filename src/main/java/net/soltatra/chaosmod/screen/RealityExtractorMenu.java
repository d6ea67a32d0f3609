/*
 * Menu for the reality extractor: the 36 player slots come first, then up to two machine slots
 * taken from the block entity's item handler capability. Five synced ints carry energy, max
 * energy, an extracted flag, progress and max progress, read by the accessors. Quick-move sends
 * player items to the machine slots and machine items back to the player, using index ranges that
 * depend on that slot order.
 */
package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.RealityExtractorEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;

public class RealityExtractorMenu extends AbstractContainerMenu {
    public final RealityExtractorEntity blockEntity;
    private final Level level;
    /**
     * Index 0 energy, 1 max energy, 2 extracted flag, 3 progress, 4 max progress.
     */
    private final ContainerData data;

    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int VANILLA_SLOT_COUNT = 36;
    /**
     * Machine slots start at 36 because the player slots are added first in the constructor.
     */
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = 36;

    public RealityExtractorMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        // Looks up the block entity at the position read from the buffer; the five-value data
        // starts empty and is filled in by sync.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()),
            new SimpleContainerData(5));
    }

    public RealityExtractorMenu(int id, Inventory inv, BlockEntity entity, ContainerData data) {
        super(ModMenuTypes.REALITY_EXTRACTOR_MENU.get(), id);
        m_38869_(inv, 2);
        blockEntity = ((RealityExtractorEntity) entity);
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        // Must run before the machine slots are added, or the index constants would no longer
        // match.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(iItemHandler -> {
            // The slots are added only if the handler has them: index 0 is drawn at y 11 and index
            // 1 at y 59. Without the capability no machine slots exist.
            if (iItemHandler.getSlots() > 0) {
                this.m_38897_(new SlotItemHandler(iItemHandler, 0, 80, 11));
            }
            if (iItemHandler.getSlots() > 1) {
                this.m_38897_(new SlotItemHandler(iItemHandler, 1, 80, 59));
            }
        });

        m_38884_(data);
    }

    public int getEnergyStored() { return this.data.m_6413_(0); }
    public int getMaxEnergyStored() { return this.data.m_6413_(1); }
    public boolean isExtracted() { return this.data.m_6413_(2) > 0; }
    /**
     * Any progress above zero counts as crafting.
     */
    public boolean isCrafting() { return this.data.m_6413_(3) > 0; }

    public int getScaledProgress() {
        int progress = this.data.m_6413_(3);
        int maxProgress = this.data.m_6413_(4);
        int progressArrowSize = 26;
        // Integer scale to the 26 px arrow: progress 50 of 200 gives 1300 / 200 = 6. Zero progress
        // or zero max gives 0.
        return maxProgress != 0 && progress != 0 ? progress * progressArrowSize / maxProgress : 0;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        // Get the item stack we are moving, and a copy for the return value
        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        // Number of machine slots, taken from the capability
        int TE_INVENTORY_SLOT_COUNT = this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .map(handler -> handler.getSlots())
                .orElse(0);

        // Check whether the slot clicked is one of the player inventory slots.
        if (index < VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT) {
            // This is a player inventory slot -> Move to block entity
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX,
                    TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT) {
            // This is a block entity slot -> Move to player inventory
            if (!this.m_38903_(sourceStack, VANILLA_FIRST_SLOT_INDEX, VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Index beyond the known slots, stop the action.
            return ItemStack.f_41583_;
        }

        // If the stack is now empty, clear the slot
        if (sourceStack.m_41613_() == 0) {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        } else {
            sourceSlot.m_6654_();
        }

        // Notify the slot that the stack was taken
        sourceSlot.m_142406_(playerIn, sourceStack);

        // The copy taken before the move is returned, so the caller sees what was moved.
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Valid only while the block at the entity's position is still the extractor and the
        // player is within reach of it.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                pPlayer, ModBlocks.REALITY_EXTRACTOR.get());
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Container indices 9..35 are the main inventory, three rows starting at y 84; the
                // hotbar (0..8) is added separately at y 142.
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
    }
}
