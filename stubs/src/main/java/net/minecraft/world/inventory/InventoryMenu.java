// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu, written from chaosmod's calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu. Slot order: 0 craft result, 1-4 the 2x2 grid, 5-8 armour (head to feet),
 * 9-35 the main inventory, 36-44 the hotbar, 45 the offhand.
 */
public class InventoryMenu extends AbstractContainerMenu
{
    /** BLOCK_ATLAS */
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    public final boolean f_39694_;
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner)
    {
        super(null, 0);
        this.f_39694_ = active;
        this.owner = owner;
        m_38897_(new ResultSlot(inventory.f_35978_, craftSlots, resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++)
        {
            for (int col = 0; col < 2; col++)
            {
                m_38897_(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
            }
        }
        for (int i = 0; i < 4; i++)
        {
            // These armour slots only cap the stack at one. In Minecraft each also accepts only
            // items for its own body part and refuses to give up items cursed with binding.
            m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18)
            {
                @Override
                public int m_6641_()
                {
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                m_38897_(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++)
        {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public void m_6199_(net.minecraft.world.Container container)
    {
        if (owner != null && owner.m_9236_() != null)
        {
            ResultSlot.slotChangedCraftingGrid(this, owner.m_9236_(), owner, craftSlots, resultSlots);
        }
    }

    @Override
    public void removed(Player player)
    {
        // Unlike Minecraft, this stub does not clear the result container when the menu closes.
        super.removed(player);
        if (!player.m_9236_().f_46443_)
        {
            m_150411_(player, craftSlots);
        }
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
        // Unlike Minecraft, a shift-clicked armour piece or shield is not sent to its armour or
        // offhand slot first.
        boolean moved = index < 9 ? m_38903_(stack, 9, 45, false)
                : index < 36 ? m_38903_(stack, 36, 45, false)
                : index < 45 ? m_38903_(stack, 9, 36, false) : m_38903_(stack, 9, 45, false);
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
