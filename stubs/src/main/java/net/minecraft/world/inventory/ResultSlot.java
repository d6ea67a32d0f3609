// Stand-in for Minecraft's net.minecraft.world.inventory.ResultSlot (host-internal: the crafting result slot), written from chaosmod's calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** Takes only; taking the result uses up one of each grid stack and leaves the recipe's remaining items. */
public class ResultSlot extends Slot
{
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y)
    {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack)
    {
        return false;
    }

    @Override
    public void onTake(Player taker, ItemStack stack)
    {
        // Unlike Minecraft, taking the result here does not call the item's crafted hook or record
        // the craft for the player.
        Level level = taker.m_9236_();
        NonNullList<ItemStack> remaining = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map(recipe -> recipe.m_7457_(craftSlots)).orElse(null);
        for (int i = 0; i < craftSlots.m_6643_(); i++)
        {
            ItemStack here = craftSlots.m_8020_(i);
            ItemStack left = remaining == null ? ItemStack.f_41583_ : remaining.get(i);
            if (!here.m_41619_())
            {
                craftSlots.m_7407_(i, 1);
                here = craftSlots.m_8020_(i);
            }
            if (!left.m_41619_())
            {
                if (here.m_41619_())
                {
                    craftSlots.m_6836_(i, left);
                }
                else if (ItemStack.m_150942_(here, left))
                {
                    left.m_41769_(here.m_41613_());
                    craftSlots.m_6836_(i, left);
                }
                else if (!taker.m_150109_().m_36054_(left))
                {
                    taker.m_36176_(left, false);
                }
            }
        }
    }

    /** Host-internal: the menu's grid changed; on the server the result is the matching crafting recipe's output. */
    static void slotChangedCraftingGrid(AbstractContainerMenu menu, Level level, Player player, CraftingContainer craftSlots, Container result)
    {
        if (level.f_46443_)
        {
            return;
        }
        // Minecraft also checks whether the player may use the recipe and sends the result slot
        // straight to the client. This stub only sets the output and then calls m_38946_ on the
        // menu.
        ItemStack output = level.m_7465_().m_44015_(RecipeType.f_44107_, craftSlots, level)
                .map((CraftingRecipe recipe) -> recipe.m_5874_(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_);
        result.m_6836_(0, output);
        menu.m_38946_();
    }
}
