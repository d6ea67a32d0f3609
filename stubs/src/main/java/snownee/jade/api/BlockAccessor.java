// Stand-in for Jade's snownee.jade.api.BlockAccessor, written from chaosmod's calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A looked-at block: its level, position, state and (real) block entity. */
public interface BlockAccessor extends Accessor<BlockHitResult>
{
    BlockEntity getBlockEntity();

    BlockPos getPosition();

    BlockState getBlockState();

    Block getBlock();

    Direction getSide();

    /** Host-internal: an accessor over the block at pos in level, with the given server data tag. */
    static BlockAccessor standin(Level level, Player player, BlockPos pos, Direction side, CompoundTag serverData)
    {
        return new BlockAccessor()
        {
            @Override
            public BlockEntity getBlockEntity()
            {
                return level.m_7702_(pos);
            }

            @Override
            public BlockPos getPosition()
            {
                return pos;
            }

            @Override
            public BlockState getBlockState()
            {
                return level.m_8055_(pos);
            }

            @Override
            public Block getBlock()
            {
                return getBlockState().m_60734_();
            }

            @Override
            public Direction getSide()
            {
                return side;
            }

            @Override
            public Level getLevel()
            {
                return level;
            }

            @Override
            public Player getPlayer()
            {
                return player;
            }

            @Override
            public CompoundTag getServerData()
            {
                return serverData;
            }

            @Override
            public BlockHitResult getHitResult()
            {
                // The hit point here is always the block's centre with inside false, whereas Jade
                // passes the real hit result from where the look ray struck.
                return new BlockHitResult(Vec3.m_82512_(pos), side, pos, false);
            }

            @Override
            public boolean isServerConnected()
            {
                // This stub always answers true, whereas Jade reports whether the server side has
                // Jade installed.
                return true;
            }
        };
    }
}
