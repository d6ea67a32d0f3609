// Stand-in for Jade's snownee.jade.api.IBlockComponentProvider, written from chaosmod's calls.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor>
{
}
