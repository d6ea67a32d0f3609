// Stand-in for Forge's net.minecraftforge.common.ForgeHooks, written from chaosmod's calls.
package net.minecraftforge.common;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;

public final class ForgeHooks
{
    private static final ThreadLocal<Player> CRAFTING_PLAYER = new ThreadLocal<>();

    private ForgeHooks() {}

    /**
     * Posts BlockEvent.BreakEvent for a player about to break a block. Returns -1 when the break is
     * not allowed (adventure/spectator mode, or a listener cancelled it), else the experience to drop.
     */
    public static int onBlockBreakEvent(Level level, GameType gameType, ServerPlayer player, BlockPos pos)
    {
        BlockState state = level.getBlockState(pos);
        boolean preCancel = gameType.isBlockPlacingRestricted()
            && (gameType == GameType.SPECTATOR || !player.mayBuild());
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        event.setCanceled(preCancel);
        MinecraftForge.EVENT_BUS.post(event);
        return event.isCanceled() ? -1 : event.getExpToDrop();
    }

    /** The player crafting on this thread (set around crafting result callbacks). */
    public static void setCraftingPlayer(@Nullable Player player) { CRAFTING_PLAYER.set(player); }

    @Nullable
    public static Player getCraftingPlayer() { return CRAFTING_PLAYER.get(); }
}
