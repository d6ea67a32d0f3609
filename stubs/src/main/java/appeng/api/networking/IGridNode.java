// Stand-in for AE2's appeng.api.networking.IGridNode, written from chaosmod's calls.
package appeng.api.networking;

public interface IGridNode
{
    IGrid getGrid();

    boolean isActive();
}
