/*
 * Lets JEI's recipe-transfer button work in crafting menus when ingredients are held as material
 * inside compressed matter as well as loose in the player's inventory. transferRecipe sorts the
 * player's main inventory into two per-item pools: loose stacks and material stored in compressed
 * matter. It then claims one unit for each recipe input slot, trying loose items first. Any slot
 * left unfilled becomes a user error that highlights those slots. Otherwise, on a real transfer, a
 * packet carrying the menu id, recipe id and max flag is sent to the server, and the client moves
 * no items itself.
 */
package net.soltatra.chaosmod.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.CompressedCraftingTransferC2S;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

public final class CompressedCraftingTransferHandler<C extends AbstractContainerMenu>
        implements IRecipeTransferHandler<C, CraftingRecipe> {
    /**
     * Supplied at registration; menuType may be null, in which case getMenuType reports an empty
     * Optional.
     */
    private final Class<C> containerClass;
    private final MenuType<C> menuType;
    private final IRecipeTransferHandlerHelper helper;

    public CompressedCraftingTransferHandler(Class<C> containerClass, MenuType<C> menuType, IRecipeTransferHandlerHelper helper) {
        this.containerClass = containerClass;
        this.menuType = menuType;
        this.helper = helper;
    }

    @Override public Class<C> getContainerClass() { return containerClass; }
    @Override public Optional<MenuType<C>> getMenuType() { return Optional.ofNullable(menuType); }
    @Override public RecipeType<CraftingRecipe> getRecipeType() { return RecipeTypes.CRAFTING; }

    @Override
    public IRecipeTransferError transferRecipe(C container, CraftingRecipe recipe, IRecipeSlotsView recipeSlotsView, Player player, boolean maxTransfer, boolean doTransfer) {
        // Tallies are longs because stored amounts are longs, and summing many stacks could go
        // past int range.
        Map<Item, Long> looseCounts = new HashMap<>();
        Map<Item, Long> compressedCounts = new HashMap<>();
        for (ItemStack invStack : player.m_150109_().f_35974_) {
            if (invStack.m_41619_()) continue;
            if (CompressedMatterItem.isCompressedMatter(invStack)) {
                Item mat = CompressedMatterItem.material(invStack);
                long stored = CompressedMatterItem.getStoredAmount(invStack);
                // Compressed entries with no material or nothing stored add nothing, so they can
                // never satisfy a slot.
                if (mat != null && stored > 0L) compressedCounts.merge(mat, stored, Long::sum);
            } else {
                looseCounts.merge(invStack.m_41720_(), (long) invStack.m_41613_(), Long::sum);
            }
        }
        List<IRecipeSlotView> missingSlots = new ArrayList<>();
        for (IRecipeSlotView slotView : recipeSlotsView.getSlotViews()) {
            // Only input slots that list at least one candidate need inventory; output slots and
            // blank grid cells are skipped.
            if (slotView.getRole() != RecipeIngredientRole.INPUT || slotView.isEmpty()) continue;
            boolean found = false;
            // The first alternative with loose stock left is claimed and its pool is reduced by
            // one, so two slots needing planks need two planks; with one loose plank, the second
            // slot falls through to the compressed pool.
            for (ItemStack option : slotView.getItemStacks().toList()) {
                Item item = option.m_41720_();
                long count = looseCounts.getOrDefault(item, 0L);
                if (count > 0L) {
                    looseCounts.put(item, count - 1L);
                    found = true;
                    break;
                }
            }
            // fall back to material stored inside compressed matter
            if (!found)
                for (ItemStack option : slotView.getItemStacks().toList()) {
                    Item item = option.m_41720_();
                    long count = compressedCounts.getOrDefault(item, 0L);
                    if (count > 0L) {
                        compressedCounts.put(item, count - 1L);
                        found = true;
                        break;
                    }
                }
            if (!found) missingSlots.add(slotView);
        }

        // The error is built whether or not doTransfer is set, so JEI can flag missing slots
        // before the player clicks.
        if (!missingSlots.isEmpty())
            return helper.createUserErrorForMissingSlots(Component.m_237115_("jei.tooltip.error.recipe.transfer.missing"), missingSlots);
        if (doTransfer)
            ModMessages.sendToServer(new CompressedCraftingTransferC2S(container.f_38840_, recipe.m_6423_(), maxTransfer));
        // Null tells JEI that the transfer is possible and no error applies.
        return null;
    }
}
