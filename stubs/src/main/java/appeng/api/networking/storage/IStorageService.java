// Stand-in for AE2's appeng.api.networking.storage.IStorageService, written from chaosmod's calls.
package appeng.api.networking.storage;

import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService
{
    MEStorage getInventory();

    KeyCounter getCachedInventory();
}
