// Stand-in for Forge's net.minecraftforge.event.TickEvent, written from chaosmod's calls.
package net.minecraftforge.event;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** Posted at the START and END of each server, level, player and client tick. */
public class TickEvent extends Event
{
    /**
     * Only the phase is kept here, whereas Forge's TickEvent also has public type and side fields,
     * which this stub's subclasses lack.
     */
    public final Phase phase;

    protected TickEvent(Phase phase)
    {
        this.phase = phase;
    }

    public enum Phase
    {
        START,
        END
    }

    public static class ServerTickEvent extends TickEvent
    {
        private final BooleanSupplier haveTime;
        private final MinecraftServer server;

        public ServerTickEvent(Phase phase, BooleanSupplier haveTime, MinecraftServer server)
        {
            super(phase);
            this.haveTime = haveTime;
            this.server = server;
        }

        public boolean haveTime()
        {
            return haveTime.getAsBoolean();
        }

        public MinecraftServer getServer()
        {
            return server;
        }
    }

    public static class LevelTickEvent extends TickEvent
    {
        public final Level level;
        private final BooleanSupplier haveTime;

        public LevelTickEvent(Phase phase, Level level, BooleanSupplier haveTime)
        {
            super(phase);
            this.level = level;
            this.haveTime = haveTime;
        }

        public boolean haveTime()
        {
            return haveTime.getAsBoolean();
        }
    }

    public static class PlayerTickEvent extends TickEvent
    {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player)
        {
            super(phase);
            this.player = player;
        }
    }

    public static class ClientTickEvent extends TickEvent
    {
        public ClientTickEvent(Phase phase)
        {
            super(phase);
        }
    }
}
