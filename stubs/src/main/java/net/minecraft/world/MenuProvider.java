// Stand-in for Minecraft's net.minecraft.world.MenuProvider, written from chaosmod's calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

/**
 * The host calls the SRG names (m_7208_, m_5446_); each default delegates to the Mojang name and back,
 * so an implementation under either name is honoured (implementations always give one of them).
 */
public interface MenuProvider extends MenuConstructor
{
    /** getDisplayName; host calls this name. */
    default Component m_5446_()
    {
        return getDisplayName();
    }

    default Component getDisplayName()
    {
        return m_5446_();
    }

    /** createMenu; host calls this name. */
    @Override
    default AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player)
    {
        return createMenu(containerId, inventory, player);
    }

    default AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player)
    {
        return m_7208_(containerId, inventory, player);
    }
}
