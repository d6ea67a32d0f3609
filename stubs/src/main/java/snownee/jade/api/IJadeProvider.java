// Stand-in for Jade's snownee.jade.api.IJadeProvider, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider
{
    ResourceLocation getUid();

    default int getDefaultPriority()
    {
        return 0;
    }
}
