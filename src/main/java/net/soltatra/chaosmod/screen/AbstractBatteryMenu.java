package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.entity.AbstractBatteryEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Shared menu of the six batteries. The player inventory takes slots 0-35; the battery's two slots
 * follow at 36 (slot 0, the item being charged) and 37 (slot 1, the item being drained). Energy is
 * not synced through the menu: the screen reads the client block entity, which the energy sync
 * packet keeps up to date.
 */
public abstract class AbstractBatteryMenu<T extends AbstractBatteryEntity> extends AbstractContainerMenu
{
    public final T blockEntity;
    private final Level level;
    private final Block block;

    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int VANILLA_SLOT_COUNT = 36;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = 36;
    private static final int TE_INVENTORY_SLOT_COUNT = 2;

    /**
     * Client side: the block position comes in the buffer written by NetworkHooks.openScreen.
     */
    protected AbstractBatteryMenu(MenuType<?> type, int containerId, Inventory inventory, FriendlyByteBuf extraData,
            Block block)
    {
        this(type, containerId, inventory, inventory.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), block);
    }

    @SuppressWarnings("unchecked")
    protected AbstractBatteryMenu(MenuType<?> type, int containerId, Inventory inventory, BlockEntity entity, Block block)
    {
        super(type, containerId);
        this.blockEntity = (T) entity;
        this.level = inventory.f_35978_.m_9236_();
        this.block = block;

        // Player slots first, so the machine slots start at 36 as the quick-move indices assume.
        addPlayerInventory(inventory);
        addPlayerHotbar(inventory);

        IItemHandler handler = this.blockEntity.getItemHandler();
        this.m_38897_(new SlotItemHandler(handler, 0, 56, 35));
        this.m_38897_(new SlotItemHandler(handler, 1, 104, 35));
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index)
    {
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();

        if (index < VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT)
        {
            // Player slot -> battery slots (only items with an energy capability are accepted).
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX,
                    TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT)
        {
            // Battery slot -> player inventory.
            if (!this.m_38903_(sourceStack, VANILLA_FIRST_SLOT_INDEX, VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else
        {
            return ItemStack.f_41583_;
        }

        if (sourceStack.m_41613_() == 0)
        {
            sourceSlot.m_5852_(ItemStack.f_41583_);
        }
        else
        {
            sourceSlot.m_6654_();
        }
        sourceSlot.m_142406_(playerIn, sourceStack);
        return copyOfSourceStack;
    }

    @Override
    public boolean m_6875_(Player pPlayer)
    {
        // Valid only while the player is near this battery's block at the entity's position.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), pPlayer, block);
    }

    private void addPlayerInventory(Inventory playerInventory)
    {
        for (int i = 0; i < 3; ++i)
        {
            for (int l = 0; l < 9; ++l)
            {
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 8 + l * 18, 84 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory)
    {
        for (int i = 0; i < 9; ++i)
        {
            this.m_38897_(new Slot(playerInventory, i, 8 + i * 18, 142));
        }
    }
}
