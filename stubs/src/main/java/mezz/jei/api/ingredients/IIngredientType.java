// Stand-in for JEI's mezz.jei.api.ingredients.IIngredientType, written from chaosmod's calls.
package mezz.jei.api.ingredients;

/** An ingredient kind (item stacks, fluid stacks). */
public interface IIngredientType<T>
{
    Class<? extends T> getIngredientClass();

    /** Host-internal: a plain ingredient type for a class. */
    static <T> IIngredientType<T> standin(Class<? extends T> cls)
    {
        return () -> cls;
    }
}
