// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup, written from chaosmod's calls.
package mezz.jei.api.recipe;

/** The focus a recipe page was opened with; the host passes an empty group. */
public interface IFocusGroup
{
    boolean isEmpty();

    /** Host-internal: no focus. */
    IFocusGroup EMPTY = () -> true;
}
