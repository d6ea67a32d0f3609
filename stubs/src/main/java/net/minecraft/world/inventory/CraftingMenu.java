// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingMenu, written from chaosmod's calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slot order: 0 result, 1-9 the 3x3 grid, 10-36 the main inventory, 37-45 the hotbar. */
public class CraftingMenu extends AbstractContainerMenu
{
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory)
    {
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access)
    {
        super(MenuType.f_39968_, containerId);
        this.access = access;
        this.player = inventory.f_35978_;
        m_38897_(new ResultSlot(inventory.f_35978_, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 3; col++)
            {
                m_38897_(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++)
        {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container)
    {
        access.m_39292_((level, pos) -> ResultSlot.slotChangedCraftingGrid(this, level, player, craftSlots, resultSlots));
    }

    @Override
    public void removed(Player player)
    {
        super.removed(player);
        access.m_39292_((level, pos) -> m_150411_(player, craftSlots));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_())
        {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        // Minecraft first tries to move an inventory or hotbar stack into the crafting grid and
        // moves grid slots 1-9 unreversed. This stub never fills the grid from a shift-click and
        // searches in reverse for every slot below 10.
        boolean moved = index < 10 ? m_38903_(stack, 10, 46, true)
                : index < 37 ? m_38903_(stack, 37, 46, false) : m_38903_(stack, 10, 37, false);
        if (!moved)
        {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_())
        {
            slot.m_5852_(ItemStack.f_41583_);
        }
        else
        {
            slot.m_6654_();
        }
        slot.m_142406_(player, stack);
        return before;
    }
}
