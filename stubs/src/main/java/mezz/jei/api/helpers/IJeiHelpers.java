// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers, written from chaosmod's calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers
{
    IGuiHelper getGuiHelper();
}
