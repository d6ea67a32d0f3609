// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.MenuAccess, written from chaosmod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu>
{
    /** getMenu */
    T m_6262_();

}
