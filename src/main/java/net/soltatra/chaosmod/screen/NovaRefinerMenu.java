package net.soltatra.chaosmod.screen;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.NovaRefinerEntity;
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
 * Menu of the nova refiner. The player inventory takes slots 0-35 and the refiner's six slots
 * follow: 36 input, 37 output, 38 flux, 39-41 modules, so the JEI transfer handler finds the input
 * at 36. The data holds 0 progress, 1 maxProgress and 2 stability (basis points), in the order the
 * entity's ContainerData gives them.
 */
public class NovaRefinerMenu extends AbstractContainerMenu
{
    public final NovaRefinerEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    private static final int VANILLA_FIRST_SLOT_INDEX = 0;
    private static final int VANILLA_SLOT_COUNT = 36;
    private static final int TE_INVENTORY_FIRST_SLOT_INDEX = 36;
    private static final int TE_INVENTORY_SLOT_COUNT = 6;

    public NovaRefinerMenu(int id, Inventory inv, FriendlyByteBuf extraData)
    {
        // The block entity at the buffered position must be a NovaRefinerEntity for the cast in
        // the main constructor to succeed.
        this(id, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()), new SimpleContainerData(3));
    }

    public NovaRefinerMenu(int id, Inventory inv, BlockEntity entity, ContainerData data)
    {
        super(ModMenuTypes.NOVA_REFINER_MENU.get(), id);
        m_38886_(data, 3);
        blockEntity = ((NovaRefinerEntity) entity);
        this.level = inv.f_35978_.m_9236_();
        this.data = data;

        // Player slots must be added first: the index constants and JEI assume 0-35.
        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        // Input above the progress arrow, output below it; flux and modules sit on the frames
        // RefinerStabilityPanel draws (modules at x 14/34/54, stabilizer at x 112, y 60).
        IItemHandler handler = this.blockEntity.getItemHandler();
        this.m_38897_(new SlotItemHandler(handler, 0, 80, 11));
        this.m_38897_(new SlotItemHandler(handler, 1, 80, 59));
        this.m_38897_(new SlotItemHandler(handler, 2, 112, 60));
        this.m_38897_(new SlotItemHandler(handler, 3, 14, 60));
        this.m_38897_(new SlotItemHandler(handler, 4, 34, 60));
        this.m_38897_(new SlotItemHandler(handler, 5, 54, 60));

        m_38884_(data);
    }

    public int getStability()
    {
        return this.data.m_6413_(2);
    }

    public boolean isCrafting()
    {
        return this.data.m_6413_(0) > 0;
    }

    public int getScaledProgress()
    {
        int progress = this.data.m_6413_(0);
        int maxProgress = this.data.m_6413_(1);
        int progressArrowSize = 26;
        // Scaled to the 26 px arrow between the input and output slots; a zero in either value
        // draws nothing and avoids division by zero.
        return maxProgress != 0 && progress != 0 ? Math.min(progressArrowSize, progress * progressArrowSize / maxProgress) : 0;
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
            // Player slot -> refiner: each slot only takes what RefinerInventory accepts there.
            if (!this.m_38903_(sourceStack, TE_INVENTORY_FIRST_SLOT_INDEX,
                    TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if (index < TE_INVENTORY_FIRST_SLOT_INDEX + TE_INVENTORY_SLOT_COUNT)
        {
            // Refiner slot -> player inventory.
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
                pPlayer, ModBlocks.NOVA_REFINER.get());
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
