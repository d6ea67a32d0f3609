// Stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written from chaosmod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * The client's game mode. Menu clicks go to the server side at once (the loopback stands for the packet):
 * the server menu of the client's server player runs clickMenuButton/clicked and broadcasts its changes.
 */
public class MultiPlayerGameMode
{
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    /** handleInventoryButtonClick(containerId, buttonId) */
    public void m_105208_(int containerId, int buttonId)
    {
        ServerPlayer server = minecraft.hostServerPlayer();
        if (server == null)
        {
            return;
        }
        minecraft.hostRunOnServer(() -> {
            AbstractContainerMenu menu = server.standinMenu();
            if (menu.f_38840_ == containerId && menu.m_6875_(server) && !server.m_5833_())
            {
                // The packet carries the button id as one signed byte, so ids outside -128..127 arrive cut.
                if (menu.m_6366_(server, (byte) buttonId))
                {
                    menu.m_38946_();
                }
            }
        });
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) { m_105208_(containerId, buttonId); }

    /** handleInventoryMouseClick(containerId, slotId, button, clickType, player) */
    public void m_171799_(int containerId, int slotId, int button, ClickType clickType, Player player)
    {
        AbstractContainerMenu clientMenu = player.standinMenu();
        if (containerId != clientMenu.f_38840_)
        {
            return;
        }
        if (slotId < -999 || slotId >= clientMenu.f_38839_.size())
        {
            return;
        }
        // The client predicts the click on its own menu, as the real client does before sending it.
        clientMenu.m_150399_(slotId, button, clickType, player);
        ServerPlayer server = minecraft.hostServerPlayer();
        if (server == null)
        {
            return;
        }
        minecraft.hostRunOnServer(() -> {
            AbstractContainerMenu menu = server.standinMenu();
            if (menu.f_38840_ == containerId && !server.m_5833_() && menu.m_6875_(server))
            {
                menu.m_150399_(slotId, button, clickType, server);
                // A full resync (slots, carried item, data) corrects whatever the client predicted differently.
                menu.m_150429_();
            }
        });
    }
}
