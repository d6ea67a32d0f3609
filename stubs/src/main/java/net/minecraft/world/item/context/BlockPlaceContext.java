// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext, written from chaosmod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

/**
 * Placing a block: the position is the clicked block when that block can be replaced, else the block next to
 * the clicked face.
 */
public class BlockPlaceContext extends UseOnContext
{
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult)
    {
        this(player.m_9236_(), player, hand, stack, hitResult);
    }

    public BlockPlaceContext(UseOnContext context)
    {
        this(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
    }

    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hitResult)
    {
        super(level, player, hand, stack, hitResult);
        this.relativePos = hitResult.m_82425_().m_121945_(hitResult.m_82434_());
        this.replaceClicked = level.m_8055_(hitResult.m_82425_()).m_60629_(this);
    }

    @Override
    public BlockPos m_8083_()
    {
        return replaceClicked ? super.m_8083_() : relativePos;
    }

    /** canPlace */
    public boolean m_7059_()
    {
        return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this);
    }

    /** getNearestLookingDirection: the direction the player looks along most */
    public Direction m_7820_()
    {
        return m_6232_()[0];
    }

    /** getNearestLookingDirections: all six, nearest to the player's look first */
    public Direction[] m_6232_()
    {
        // Minecraft's version moves the opposite of the clicked face to the front when the clicked
        // block is not replaced; this stub returns the plain look order either way.
        Player player = m_43723_();
        Direction[] all = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        if (player == null)
        {
            return all;
        }
        double pitch = Math.toRadians(player.m_146909_());
        double yaw = Math.toRadians(player.m_146908_());
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        java.util.Arrays.sort(all, java.util.Comparator.comparingDouble(
                (Direction d) -> -(d.m_122429_() * lx + d.m_122430_() * ly + d.m_122431_() * lz)));
        return all;
    }
}
