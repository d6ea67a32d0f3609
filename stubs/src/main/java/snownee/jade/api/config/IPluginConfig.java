// Stand-in for Jade's snownee.jade.api.config.IPluginConfig, written from chaosmod's calls.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

/** Plugin option switches; the host answers every option as on. */
public interface IPluginConfig
{
    boolean get(ResourceLocation key);

    IPluginConfig STANDIN_ALL_ON = key -> true;
}
