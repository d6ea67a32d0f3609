// Stand-in for Forge's net.minecraftforge.client.event.ClientPlayerNetworkEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event
{
    /**
     * This is stored without a getter, unlike Forge, which offers getMultiPlayerGameMode.
     */
    private final MultiPlayerGameMode multiPlayerGameMode;
    private final LocalPlayer player;
    private final Connection connection;

    protected ClientPlayerNetworkEvent(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player, Connection connection)
    {
        this.multiPlayerGameMode = multiPlayerGameMode;
        this.player = player;
        this.connection = connection;
    }

    public LocalPlayer getPlayer()
    {
        return player;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent
    {
        public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player, Connection connection)
        {
            super(gameMode, player, connection);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent
    {
        public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player, Connection connection)
        {
            super(gameMode, player, connection);
        }
    }

    public static class Clone extends ClientPlayerNetworkEvent
    {
        /**
         * There is no getOldPlayer or getNewPlayer here, unlike Forge's Clone.
         */
        private final LocalPlayer oldPlayer;

        public Clone(MultiPlayerGameMode gameMode, LocalPlayer oldPlayer, LocalPlayer newPlayer, Connection connection)
        {
            super(gameMode, newPlayer, connection);
            this.oldPlayer = oldPlayer;
        }
    }
}
