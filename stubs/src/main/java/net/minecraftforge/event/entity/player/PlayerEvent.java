// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerEvent extends LivingEvent
{
    private final Player player;

    public PlayerEvent(Player player)
    {
        super(player);
        this.player = player;
    }

    @Override
    public Player getEntity()
    {
        return this.player;
    }

    /** Posted while a player mines a block; cancelling stops the mining, newSpeed replaces the speed. */
    @Cancelable
    public static class BreakSpeed extends PlayerEvent
    {
        private final BlockState state;
        /**
         * Forge returns this from getOriginalSpeed; this stub has no getter for it.
         */
        private final float originalSpeed;
        private float newSpeed;
        private final Optional<BlockPos> pos;

        public BreakSpeed(Player player, BlockState state, float original, BlockPos pos)
        {
            super(player);
            this.state = state;
            this.originalSpeed = original;
            this.newSpeed = original;
            this.pos = Optional.ofNullable(pos);
        }

        public BlockState getState()
        {
            return this.state;
        }

        public float getNewSpeed()
        {
            return this.newSpeed;
        }

        public void setNewSpeed(float newSpeed)
        {
            this.newSpeed = newSpeed;
        }

        public Optional<BlockPos> getPosition()
        {
            return this.pos;
        }
    }

    /** Posted to ask whether a player can harvest (get drops from) a block. */
    public static class HarvestCheck extends PlayerEvent
    {
        private final BlockState state;
        private boolean success;

        public HarvestCheck(Player player, BlockState state, boolean success)
        {
            super(player);
            this.state = state;
            this.success = success;
        }

        public BlockState getTargetBlock()
        {
            return this.state;
        }

        public boolean canHarvest()
        {
            return this.success;
        }

        public void setCanHarvest(boolean success)
        {
            this.success = success;
        }
    }

    /** Posted when a player is re-created (respawn or return from the End); carries the old player. */
    public static class Clone extends PlayerEvent
    {
        private final Player original;
        /**
         * Forge reads this through isWasDeath; this stub stores it with no getter.
         */
        private final boolean wasDeath;

        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath)
        {
            super(newPlayer);
            this.original = oldPlayer;
            this.wasDeath = wasDeath;
        }

        public Player getOriginal()
        {
            return this.original;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent
    {
        public PlayerLoggedInEvent(Player player)
        {
            super(player);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent
    {
        public PlayerLoggedOutEvent(Player player)
        {
            super(player);
        }
    }

    public static class PlayerRespawnEvent extends PlayerEvent
    {
        /**
         * Forge exposes this as isEndConquered; there is no getter for it here.
         */
        private final boolean endConquered;

        public PlayerRespawnEvent(Player player, boolean endConquered)
        {
            super(player);
            this.endConquered = endConquered;
        }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent
    {
        /**
         * Forge returns the two dimensions from getFrom and getTo; this stub has no getters for
         * them.
         */
        private final ResourceKey<Level> fromDim;
        private final ResourceKey<Level> toDim;

        public PlayerChangedDimensionEvent(Player player, ResourceKey<Level> fromDim, ResourceKey<Level> toDim)
        {
            super(player);
            this.fromDim = fromDim;
            this.toDim = toDim;
        }
    }

    /** Posted before a player's game mode changes; cancelling keeps the old mode. */
    @Cancelable
    public static class PlayerChangeGameModeEvent extends PlayerEvent
    {
        private final GameType currentGameMode;
        /**
         * Forge also has getCurrentGameMode and setNewGameMode; here the new mode can only be
         * read.
         */
        private GameType newGameMode;

        public PlayerChangeGameModeEvent(Player player, GameType currentGameMode, GameType newGameMode)
        {
            super(player);
            this.currentGameMode = currentGameMode;
            this.newGameMode = newGameMode;
        }

        public GameType getNewGameMode()
        {
            return this.newGameMode;
        }
    }
}
