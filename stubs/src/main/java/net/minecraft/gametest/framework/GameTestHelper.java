// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper, written from chaosmod's calls.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import standin.GameTestRunner;

/**
 * One running test's view of its area: positions are relative to the area's minimum corner. Timing calls are
 * queued on the test run, which standin.GameTestRunner advances once per server tick.
 */
public class GameTestHelper
{
    private final GameTestRunner.Run run;

    public GameTestHelper(GameTestRunner.Run run)
    {
        this.run = run;
    }

    /** getLevel */
    public ServerLevel m_177100_()
    {
        return run.level;
    }

    public ServerLevel getLevel()
    {
        return m_177100_();
    }

    /** absolutePos */
    public BlockPos m_177449_(BlockPos relative)
    {
        return run.origin.m_121955_(relative);
    }

    public BlockPos absolutePos(BlockPos relative)
    {
        return m_177449_(relative);
    }


    /** setBlock(pos, Block) */
    public void m_177245_(BlockPos relative, Block block)
    {
        m_177252_(relative, block.m_49966_());
    }

    /** setBlock(pos, BlockState) */
    public void m_177252_(BlockPos relative, BlockState state)
    {
        run.level.m_7731_(m_177449_(relative), state, 3);
    }

    /** getBlockState */
    public BlockState m_177232_(BlockPos relative)
    {
        return run.level.m_8055_(m_177449_(relative));
    }

    /** getBlockEntity */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T m_177347_(BlockPos relative)
    {
        BlockEntity blockEntity = run.level.m_7702_(m_177449_(relative));
        if (blockEntity == null)
        {
            throw new GameTestAssertException("Missing block entity at " + relative);
        }
        return (T) blockEntity;
    }

    /** makeMockPlayer: a creative, non-spectator player in the test level. */
    public Player m_177368_()
    {
        return new Player(run.level, BlockPos.f_121853_, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player"))
        {
            @Override
            public boolean m_5833_()
            {
                return false;
            }

            @Override
            public boolean m_7500_()
            {
                return true;
            }
        };
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message)
    {
        if (!condition)
        {
            throw new GameTestAssertException(message);
        }
    }

    public void assertTrue(boolean condition, String message)
    {
        m_246336_(condition, message);
    }

    /** assertFalse */
    public void m_246510_(boolean condition, String message)
    {
        if (condition)
        {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message)
    {
        m_246510_(condition, message);
    }

    /** fail */
    public void m_177284_(String message)
    {
        throw new GameTestAssertException(message);
    }

    public void fail(String message)
    {
        m_177284_(message);
    }

    /** succeed */
    public void m_177412_()
    {
        run.succeed();
    }

    public void succeed()
    {
        m_177412_();
    }

    /** succeedWhen: retried every tick until it stops throwing, then the test succeeds. */
    public void m_177361_(Runnable check)
    {
        run.succeedWhen(check);
    }

    /** onEachTick: runs every tick; a throw fails the test. */
    public void m_177423_(Runnable task)
    {
        run.onEachTick(task);
    }

    /** runAtTickTime: runs when the test has ticked the given number of times. */
    public void m_177127_(long tick, Runnable task)
    {
        run.runAt(tick, task);
    }

    /** runAfterDelay */
    public void m_177306_(long delay, Runnable task)
    {
        run.runAt(run.tick + delay, task);
    }
}
