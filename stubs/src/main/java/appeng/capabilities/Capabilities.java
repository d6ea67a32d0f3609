// Stand-in for AE2's appeng.capabilities.Capabilities, written from chaosmod's calls.
package appeng.capabilities;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;
import net.minecraftforge.common.capabilities.Capability;

public final class Capabilities
{
    public static final Capability<MEStorage> STORAGE = new Capability<>("appeng:storage");
    public static final Capability<IInWorldGridNodeHost> IN_WORLD_GRID_NODE_HOST = new Capability<>("appeng:in_world_grid_node_host");

    private Capabilities() {}
}
