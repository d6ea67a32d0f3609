// Stand-in for Forge's net.minecraftforge.common.ForgeHooks, written from chaosmod's calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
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

    /**
     * Uses an item on a block (ItemStack#useOn on the server): the blocks the item sets are
     * recorded, then BlockEvent.EntityPlaceEvent (one block) or EntityMultiPlaceEvent (several) is
     * posted; when a listener cancels it, the blocks and the stack are put back and FAIL returned.
     */
    public static InteractionResult onPlaceItemIntoWorld(UseOnContext context)
    {
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        if (level.isClientSide) return stack.m_41720_().m_6225_(context);
        Player player = context.m_43723_();
        int count = stack.m_41613_();
        level.captureBlockSnapshots = true;
        InteractionResult result;
        try
        {
            result = stack.m_41720_().m_6225_(context);
        }
        finally
        {
            level.captureBlockSnapshots = false;
        }
        List<BlockSnapshot> snapshots = new ArrayList<>(level.capturedBlockSnapshots);
        level.capturedBlockSnapshots.clear();
        if (!result.consumesAction() || snapshots.isEmpty()) return result;
        Direction side = context.m_43719_();
        boolean cancelled;
        if (snapshots.size() > 1)
        {
            BlockState against = level.getBlockState(snapshots.get(0).getPos().relative(side.getOpposite()));
            cancelled = MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(snapshots, against, player));
        }
        else
        {
            cancelled = ForgeEventFactory.onBlockPlace(player, snapshots.get(0), side);
        }
        if (cancelled)
        {
            for (int i = snapshots.size() - 1; i >= 0; i--)
            {
                BlockSnapshot snap = snapshots.get(i);
                level.setBlock(snap.getPos(), snap.getReplacedBlock(), Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
                if (snap.getTag() != null && level.getBlockEntity(snap.getPos()) != null) level.getBlockEntity(snap.getPos()).m_142466_(snap.getTag());
            }
            stack.m_41764_(count);
            return InteractionResult.FAIL;
        }
        return result;
    }

    /** The player crafting on this thread (set around crafting result callbacks). */
    public static void setCraftingPlayer(@Nullable Player player) { CRAFTING_PLAYER.set(player); }

    @Nullable
    public static Player getCraftingPlayer() { return CRAFTING_PLAYER.get(); }
}
