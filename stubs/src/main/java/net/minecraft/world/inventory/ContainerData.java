// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerData, written from chaosmod's calls.
package net.minecraft.world.inventory;

/**
 * Implementations override either the SRG names (m_6413_ get, m_8050_ set, m_6499_ getCount) or the Mojang names;
 * the host calls the SRG names, whose defaults call the Mojang ones and back.
 */
public interface ContainerData
{
    /** get; the host calls this name. */
    default int m_6413_(int index) { return get(index); }

    /** set; the host calls this name. */
    default void m_8050_(int index, int value) { set(index, value); }

    /** getCount; the host calls this name. */
    default int m_6499_() { return getCount(); }

    default int get(int index) { return m_6413_(index); }

    default void set(int index, int value) { m_8050_(index, value); }

    default int getCount() { return m_6499_(); }
}
