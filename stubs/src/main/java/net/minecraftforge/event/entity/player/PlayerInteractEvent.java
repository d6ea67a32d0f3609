// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerInteractEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent
{
    private final InteractionHand hand;
    private final BlockPos pos;
    /**
     * Forge returns this from getFace; this stub stores it without a getter.
     */
    private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Direction face)
    {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand()
    {
        return this.hand;
    }

    public ItemStack getItemStack()
    {
        return getEntity().m_21120_(this.hand);
    }

    public BlockPos getPos()
    {
        return this.pos;
    }

    public Level getLevel()
    {
        return getEntity().m_9236_();
    }

    public InteractionResult getCancellationResult()
    {
        return this.cancellationResult;
    }

    public void setCancellationResult(InteractionResult result)
    {
        this.cancellationResult = result;
    }

    /** Posted when a player right-clicks a block, before the item and block are used. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent
    {
        /**
         * Forge's RightClickBlock also has getHitVec, plus setUseBlock and setUseItem to deny one
         * half of the click; this stub has none of them.
         */
        private final BlockHitResult hitVec;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec)
        {
            super(player, hand, pos, hitVec.m_82434_());
            this.hitVec = hitVec;
        }
    }

    /** Posted when a player left-clicks (starts mining) a block. */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent
    {
        public LeftClickBlock(Player player, BlockPos pos, Direction face)
        {
            super(player, InteractionHand.MAIN_HAND, pos, face);
        }
    }
}
