package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.soltatra.chaosmod.block.ModBlocks;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J18: a splitter pulls from the chest at its front (north) and deals 4 items per 10 ticks round robin to the chests on its other faces. */
class ItemSplitterTest
{
    private static Container chest(ServerLevel level, BlockPos pos)
    {
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        return (Container) level.m_7702_(pos);
    }

    private static int count(Container c)
    {
        int n = 0;
        for (int i = 0; i < c.m_6643_(); i++) n += c.m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void splitterDealsRoundRobin()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(64, 80, 40);
        Container source = chest(level, pos.m_122012_());
        Container east = chest(level, pos.m_122029_());
        Container west = chest(level, pos.m_122024_());
        source.m_6836_(0, new ItemStack(Items.f_42416_, 64));
        level.m_7731_(pos, ModBlocks.ITEM_SPLITTER.get().m_49966_(), 3);
        host.tick(50);
        assertEquals(44, count(source), "five pulls of 4 in 50 ticks");
        assertEquals(20, count(east) + count(west));
        assertEquals(4, Math.abs(count(east) - count(west)), "round robin: 12 and 8");
    }
}
