package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.BasicCoalGeneratorEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Menu of the basic coal generator: slot 0 (fuel, coal or charcoal) at 36 and slot 1 (the item
 * being charged) at 37. The player inventory takes slots 0-35 and the machine's slots follow from
 * 36. Energy is not synced through the menu: the screen reads the client block entity, which the
 * energy sync packet keeps up to date.
 */
public class BasicCoalGeneratorMenu extends AbstractContainerMenu
{
    public final BasicCoalGeneratorEntity blockEntity;
    private final Level level;

    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int VANILLA_SLOT_COUNT = 36;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = 36;

    public BasicCoalGeneratorMenu(int id, Inventory inv, FriendlyByteBuf extraData)
    {
        // The block entity at the buffered position must be a BasicCoalGeneratorEntity.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public BasicCoalGeneratorMenu(int id, Inventory inv, BlockEntity entity)
    {
        super(ModMenuTypes.BASIC_COAL_GENERATOR_MENU.get(), id);
        blockEntity = ((BasicCoalGeneratorEntity) entity);
        this.level = inv.f_35978_.m_9236_();

        // Player slots first: the index constants assume inventory and hotbar occupy 0-35.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // The unsided handler (null side), so every machine slot is shown as the machine has it.
        this.blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler ->
        {
            this.m_38897_(new SlotItemHandler(handler, 0, 56, 35));
            this.m_38897_(new SlotItemHandler(handler, 1, 104, 35));
        });
    }

    @Override
    public ItemStack m_7648_(Player playerIn, int index)
    {
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) return ItemStack.f_41583_;

        ItemStack sourceStack = sourceSlot.m_7993_();
        ItemStack copyOfSourceStack = sourceStack.m_41777_();
        int teSlotCount = this.f_38839_.size() - TE_INVENTORY_FIRST_SLOT_INDEX;

        if (index < VANILLA_FIRST_SLOT_INDEX + VANILLA_SLOT_COUNT)
        {
            // Player slot -> machine slots.
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX,
                    TE_INVENTORY_FIRST_SLOT_INDEX + teSlotCount, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + teSlotCount)
        {
            // Machine slot -> player inventory.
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
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()),
                pPlayer, ModBlocks.BASIC_COAL_GENERATOR.get());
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
