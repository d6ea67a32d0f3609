// Stand-in for JEI's mezz.jei.api.registration.ISubtypeRegistration, written from chaosmod's calls.
package mezz.jei.api.registration;

import net.minecraft.world.item.Item;

public interface ISubtypeRegistration
{
    void useNbtForSubtypes(Item... items);
}
