// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferInfo, written from chaosmod's calls.
package mezz.jei.api.recipe.transfer;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

/** Which menu slots a recipe fills and which slots the ingredients come from (the host moves the items). */
public interface IRecipeTransferInfo<C extends AbstractContainerMenu, R>
{
    Class<? extends C> getContainerClass();

    Optional<MenuType<C>> getMenuType();

    RecipeType<R> getRecipeType();

    boolean canHandle(C container, R recipe);

    default IRecipeTransferError getHandlingError(C container, R recipe)
    {
        return null;
    }

    List<Slot> getRecipeSlots(C container, R recipe);

    List<Slot> getInventorySlots(C container, R recipe);
}
