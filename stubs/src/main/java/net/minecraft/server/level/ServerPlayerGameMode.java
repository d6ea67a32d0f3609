// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode, written from chaosmod's calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The player's game mode on the server. */
public class ServerPlayerGameMode
{
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player)
    {
        this.f_9245_ = player;
    }

    /** Changes the mode (Forge PlayerChangeGameModeEvent may cancel or change it); false when nothing changed. */
    public boolean m_143473_(GameType mode)
    {
        if (mode == this.gameModeForPlayer) return false;
        PlayerEvent.PlayerChangeGameModeEvent event = new PlayerEvent.PlayerChangeGameModeEvent(this.f_9245_, this.gameModeForPlayer, mode);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        m_9273_(event.getNewGameMode(), this.gameModeForPlayer);
        return true;
    }

    protected void m_9273_(GameType mode, GameType previous)
    {
        this.previousGameModeForPlayer = previous;
        this.gameModeForPlayer = mode;
        net.minecraft.world.entity.player.Abilities abilities = this.f_9245_.m_150110_();
        abilities.f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.f_35937_ = mode == GameType.CREATIVE;
        abilities.f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        abilities.f_35935_ = mode == GameType.SPECTATOR || (abilities.f_35936_ && abilities.f_35935_);
        abilities.f_35938_ = !mode.m_46407_();
        this.f_9245_.m_6885_();
    }

    public GameType m_9290_()
    {
        return this.gameModeForPlayer;
    }

    /**
     * A player uses the held stack on a block: Forge's RightClickBlock first (cancelled = its
     * cancellation result), then the item's onItemUseFirst, the block's use (skipped while sneaking
     * with an item in hand) and the item's useOn.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit)
    {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        if (this.gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(player, hand, hit);
        if (!stack.m_41619_())
        {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        // Sneaking with something in hand skips the block, unless every held item lets the block be used.
        boolean bypass = true;
        for (ItemStack held : new ItemStack[] { player.m_21205_(), player.m_21206_() })
        {
            bypass &= held.m_41619_() || held.m_41720_().doesSneakBypassUse(held, level, pos, player);
        }
        if (!(player.m_6144_() && holding) || bypass)
        {
            InteractionResult used = state.m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        if (this.gameModeForPlayer == GameType.CREATIVE)
        {
            int count = stack.m_41613_();
            InteractionResult result = stack.m_41720_().m_6225_(context);
            stack.m_41764_(count);
            return result;
        }
        return stack.m_41720_().m_6225_(context);
    }

    /** A player uses the held stack in the air (the item's use). */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand)
    {
        if (this.gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack after = result.m_19095_();
        if (after == stack && after.m_41613_() == count && !result.m_19089_().m_19077_()) return result.m_19089_();
        if (this.gameModeForPlayer == GameType.CREATIVE && after.m_41613_() < count) after.m_41764_(count);
        player.m_21008_(hand, after);
        if (after.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return result.m_19089_();
    }

    /**
     * A player starts breaking a block (left click): Forge's LeftClickBlock (cancelled = nothing),
     * the block's attack, and in creative mode the block breaks at once. True when it broke.
     */
    public boolean standinLeftClick(BlockPos pos, Direction face)
    {
        ServerLevel level = this.f_9245_.m_284548_();
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(this.f_9245_, pos, face);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        BlockState state = level.m_8055_(pos);
        state.m_60686_(level, pos, this.f_9245_);
        if (this.gameModeForPlayer == GameType.CREATIVE) return m_9280_(pos);
        return false;
    }

    /**
     * Breaks the block as this player: Forge's BreakEvent (through ForgeHooks), the block's
     * playerWillDestroy, removal, the tool's mineBlock and, with the right tool, the block's drops.
     */
    public boolean m_9280_(BlockPos pos)
    {
        ServerLevel level = this.f_9245_.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        int exp = ForgeHooks.onBlockBreakEvent(level, this.gameModeForPlayer, this.f_9245_, pos);
        if (exp == -1) return false;
        BlockEntity be = level.m_7702_(pos);
        state.m_60734_().m_5707_(level, pos, state, this.f_9245_);
        boolean removed = level.m_7471_(pos, false);
        if (this.gameModeForPlayer == GameType.CREATIVE) return removed;
        ItemStack tool = this.f_9245_.m_21205_();
        ItemStack toolCopy = tool.m_41777_();
        boolean canHarvest = this.f_9245_.m_36298_(state);
        if (!tool.m_41619_()) tool.m_41720_().m_6813_(tool, level, state, pos, this.f_9245_);
        if (removed && canHarvest) state.m_60734_().m_6240_(level, this.f_9245_, pos, state, be, toolCopy);
        return removed;
    }
}
