// Stand-in for Forge's net.minecraftforge.event.OnDatapackSyncEvent, written from chaosmod's calls.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.eventbus.api.Event;

/** Posted when datapack data is synced: to one joining player, or (player null) to all after a reload. */
public class OnDatapackSyncEvent extends Event
{
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player)
    {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList()
    {
        return playerList;
    }

    public ServerPlayer getPlayer()
    {
        return player;
    }
}
