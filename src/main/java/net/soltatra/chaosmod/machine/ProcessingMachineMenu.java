/*
 * Links one processing machine's item handler and six synced values to a container for the screen.
 * On the client the first constructor reads the machine's position from the buffer and starts with
 * empty data that the server fills in; on the server the entity passes its own data. Slots must be
 * added player first, then machine, since quick-move depends on that order. Button ids change the
 * entity's filter only on the server, and the getters turn the data into what the screen draws.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.screen.ModMenuTypes;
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
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Menu of the processing machines (crusher, wiremill, lathe, compressor and their void kinds). The
 * player inventory takes slots 0-35; the machine's slots follow from 36 in its kind's layout:
 * inputs, output, stabilizer, three modules, at the positions ProcessingMachineScreen draws. The
 * data is the entity's six values: 0 progress, 1 maxProgress, 2 stability, 3 effective tier,
 * 4 filter flag, 5 filter recipe index. Menu buttons: 1 toggles the recipe filter, 2 and 3 select
 * the previous and next filter recipe.
 */
public class ProcessingMachineMenu extends AbstractContainerMenu
{
    public final ProcessingMachineEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * These bound the two index ranges quick-move moves stacks between.
     */
    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int VANILLA_SLOT_COUNT = 36;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = 36;

    public ProcessingMachineMenu(int id, Inventory inv, FriendlyByteBuf extraData)
    {
        // The block entity at the buffered position must be a ProcessingMachineEntity.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(6));
    }

    public ProcessingMachineMenu(int id, Inventory inv, BlockEntity entity, ContainerData data)
    {
        super(ModMenuTypes.PROCESSING_MACHINE_MENU.get(), id);
        // Rejects data holding fewer than six values, since the getters read indices up to 4.
        m_38886_(data, 6);
        // A block entity of any other class throws a ClassCastException here.
        this.blockEntity = (ProcessingMachineEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        // Player slots first: the quick-move indices assume 0-35.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        ProcessingMachineKind kind = blockEntity.kind;
        IItemHandler handler = blockEntity.getItemHandler();
        int[] inputX = kind.inputSlotX();
        // The kind's input x array needs at least inputSlots entries, or this throws.
        for (int i = 0; i < kind.inputSlots; i++)
        {
            this.m_38897_(new SlotItemHandler(handler, i, inputX[i], 11));
        }
        this.m_38897_(new SlotItemHandler(handler, kind.outputSlot(), 80, 59));
        this.m_38897_(new SlotItemHandler(handler, kind.stabilizerSlot(), 116, 60));
        int[] moduleX = {10, 28, 46};
        for (int i = 0; i < 3; i++)
        {
            this.m_38897_(new SlotItemHandler(handler, kind.moduleFirstSlot() + i, moduleX[i], 60));
        }

        // Registers the values so the server's numbers reach the client copy each tick.
        m_38884_(data);
    }

    public int getStability()
    {
        return data.m_6413_(2);
    }

    public int getEffectiveTier()
    {
        return data.m_6413_(3);
    }

    public boolean isFilterEnabled()
    {
        return data.m_6413_(4) != 0;
    }

    public boolean isCrafting()
    {
        return data.m_6413_(0) > 0;
    }

    public int getScaledProgress()
    {
        int progress = data.m_6413_(0);
        int maxProgress = data.m_6413_(1);
        int progressArrowSize = 26;
        // Example: progress 50 of maxProgress 100 gives 50 * 26 / 100 = 13 pixels; a zero
        // maxProgress returns 0 without dividing, and Math.min keeps the arrow at 26 if progress
        // passes the maximum.
        return maxProgress != 0 && progress != 0 ? Math.min(progressArrowSize, progress * progressArrowSize / maxProgress) : 0;
    }

    @Override
    public boolean m_6366_(Player player, int id)
    {
        // Only on the server, and only for a player still in reach of the machine.
        if (level.f_46443_ || !m_6875_(player)) return false;
        switch (id)
        {
            case 1 -> blockEntity.setFilterEnabled(!blockEntity.isFilterEnabled());
            case 2 -> blockEntity.cycleFilterRecipe(-1);
            case 3 -> blockEntity.cycleFilterRecipe(1);
            // An unknown id changes nothing and reports the click as not handled.
            default ->
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index)
    {
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();
        int teSlotCount = blockEntity.kind.totalSlots();

        // Indices 0-35 are the player's inventory and hotbar.
        if (index < VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT)
        {
            // Player slot -> machine: each slot takes only what the machine's handler accepts.
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX,
                    TE_INVENTORY_FIRST_SLOT_INDEX + teSlotCount, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + teSlotCount)
        {
            // Machine slot to player: the inventory is filled from slot 0, the first row of the
            // main inventory.
            if (!this.m_38903_(sourceStack, VANILLA_FIRST_SLOT_INDEX, VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else
        {
            // An index past the machine's slots has nothing to move.
            return ItemStack.f_41583_;
        }

        // An emptied slot is set to the empty stack; otherwise it is only marked changed.
        if (sourceStack.m_41613_() == 0)
        {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        }
        else
        {
            sourceSlot.m_6654_();
        }
        // Lets the slot react to the player taking the moved stack.
        sourceSlot.m_142406_(playerIn, sourceStack);
        // Returning the copy shows the caller a stack was moved, so the click repeats until
        // nothing more moves.
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player pPlayer)
    {
        // The player must be close enough to the machine's position, and the block there must
        // still be this kind's block.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                pPlayer, blockEntity.kind.block.get());
    }

    private void addPlayerInventory(Inventory playerInventory)
    {
        for (int i = 0; i < 3; ++i)
        {
            for (int l = 0; l < 9; ++l)
            {
                // Inventory indices start at 9 because 0-8 are the hotbar; e.g. i = 1, l = 2 is
                // inventory slot 20 at (44, 102).
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory)
    {
        for (int i = 0; i < 9; ++i)
        {
            // Hotbar slots 0-8 sit in one row at y 142, below the three inventory rows.
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
    }
}
