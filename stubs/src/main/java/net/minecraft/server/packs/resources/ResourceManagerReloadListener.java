// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener, written from chaosmod's calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener
{
    /** onResourceManagerReload */
    void m_6213_(ResourceManager manager);

    @Override
    default void standinReload(ResourceManager manager)
    {
        m_6213_(manager);
    }
}
