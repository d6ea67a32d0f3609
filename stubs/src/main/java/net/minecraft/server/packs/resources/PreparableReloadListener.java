// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener, written from chaosmod's calls.
package net.minecraft.server.packs.resources;

/** A listener the host calls on (re)load of resources through {@link #standinReload}. */
public interface PreparableReloadListener
{
    default void standinReload(ResourceManager manager)
    {
    }
}
