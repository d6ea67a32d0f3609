// Stand-in for Jade's snownee.jade.api.IComponentProvider, written from chaosmod's calls.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

public interface IComponentProvider<T extends Accessor<?>> extends IJadeProvider
{
    void appendTooltip(ITooltip tooltip, T accessor, IPluginConfig config);
}
