// Stand-in for AE2's appeng.api.networking.IInWorldGridNodeHost, written from chaosmod's calls.
package appeng.api.networking;

import net.minecraft.core.Direction;

/** A block (entity) holding grid nodes, per side. */
public interface IInWorldGridNodeHost
{
    IGridNode getGridNode(Direction dir);
}
