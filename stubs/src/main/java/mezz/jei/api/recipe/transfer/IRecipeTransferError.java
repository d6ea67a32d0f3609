// Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferError, written from chaosmod's calls.
package mezz.jei.api.recipe.transfer;

/** A transfer failure; null from a handler means no error. */
public interface IRecipeTransferError
{
    enum Type
    {
        INTERNAL,
        USER_FACING,
        COSMETIC
    }

    Type getType();
}
