// Stand-in for AE2's appeng.api.storage.MEStorage, written from chaosmod's calls.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import net.minecraft.network.chat.Component;

/** A storage inside an ME grid: insert/extract return the amount moved. */
public interface MEStorage
{
    default long insert(AEKey what, long amount, Actionable mode, IActionSource source)
    {
        return 0;
    }

    default long extract(AEKey what, long amount, Actionable mode, IActionSource source)
    {
        return 0;
    }

    default void getAvailableStacks(KeyCounter out) {}

    Component getDescription();
}
