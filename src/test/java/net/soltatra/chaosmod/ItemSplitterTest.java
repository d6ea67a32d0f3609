/*
 * Checks the item splitter's dealing and its menu. chest places a chest and returns its container,
 * and count adds up the item counts in all its slots. Both tests put a 64-item source chest at the
 * splitter's front with chests east and west, then place the splitter last. One checks 50 ticks of
 * round-robin output. The other first uses the menu to disable the east face and checks that only
 * the west chest fills.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.logistics.RoutingEntity;
import net.soltatra.chaosmod.logistics.RoutingMenu;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A splitter pulls from the chest at its front (north) and deals 4 items per 10 ticks round robin to the chests on its other faces. */
class ItemSplitterTest
{
    private static Container chest(ServerLevel level, BlockPos pos)
    {
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        // The container is fetched after placement because the block entity exists only once the
        // chest block is set.
        return (Container) level.m_7702_(pos);
    }

    private static int count(Container c)
    {
        int n = 0;
        // Empty slots add zero to the total.
        for (int i = 0; i < c.m_6643_(); i++) n += c.m_8020_(i).m_41613_();
        return n;
    }

    @Test
    void splitterDealsRoundRobin()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(64, 80, 40);
        // The source is the chest at the splitter's front face.
        Container source = chest(level, pos.m_122012_());
        Container east = chest(level, pos.m_122029_());
        Container west = chest(level, pos.m_122024_());
        source.m_6836_(0, new ItemStack(Items.f_42416_, 64));
        // The splitter goes in last, so it never ticks without its neighbours in place.
        level.m_7731_(pos, ModBlocks.ITEM_SPLITTER.get().m_49966_(), 3);
        host.tick(50);
        // Five pulls of 4 in 50 ticks take 20 items, so 64 − 20 = 44 stay in the source.
        assertEquals(44, count(source), "five pulls of 4 in 50 ticks");
        assertEquals(20, count(east) + count(west));
        // Twenty items dealt 4 at a time alternate as 12 and 8, but the first side is not fixed,
        // so only the absolute difference of 4 is checked.
        assertEquals(4, Math.abs(count(east) - count(west)), "round robin: 12 and 8");
    }

    @Test
    void menuDisablesFaceAndIgnoresUnknownButtons()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        ServerLevel level = host.overworld();
        Vec3 home = player.m_20182_();
        // A far x keeps this splitter clear of the first test's blocks on the shared host.
        BlockPos pos = new BlockPos(13000, 80, 40);
        Container source = chest(level, pos.m_122012_());
        Container east = chest(level, pos.m_122029_());
        Container west = chest(level, pos.m_122024_());
        source.m_6836_(0, new ItemStack(Items.f_42416_, 64));
        level.m_7731_(pos, ModBlocks.ITEM_SPLITTER.get().m_49966_(), 3);
        RoutingEntity splitter = (RoutingEntity) level.m_7702_(pos);
        // The player is moved beside the block so the client's use reaches it.
        player.m_6021_(13000.5, 81, 42.5);
        try
        {
            ClientBoot.useBlock(pos, Direction.UP);
            // The button clicks below address the open menu by this id.
            int id = assertInstanceOf(RoutingMenu.class, player.f_36096_).f_38840_;
            // Copies of the arrays keep the state from before the click to compare with.
            int[] faces = splitter.faces.clone(), weights = splitter.weights.clone();
            // 99 is not one of the menu's buttons.
            mc.f_91072_.m_105208_(id, 99);
            assertArrayEquals(faces, splitter.faces, "an unknown button changes no face");
            assertArrayEquals(weights, splitter.weights);
            assertEquals(0, splitter.mode);
            // Button 10 plus a face's ordinal toggles that face; east goes from output (1) to
            // disabled (0).
            mc.f_91072_.m_105208_(id, 10 + Direction.EAST.ordinal());
            assertEquals(0, splitter.faces[Direction.EAST.ordinal()], "output -> disabled");
            // insertItem returns what it could not place, so a leftover of 1 means neither side
            // accepts input.
            for (Direction side : new Direction[] {Direction.EAST, Direction.WEST})
                assertEquals(1, splitter.getCapability(ForgeCapabilities.ITEM_HANDLER, side).orElseThrow(AssertionError::new)
                        .insertItem(0, new ItemStack(Items.f_42416_), false).m_41613_(), side + " face is not an input");
            host.tick(50);
            assertEquals(0, count(east), "the disabled face gets nothing");
            assertEquals(20, count(west), "all pulls go to the one output left");
        }
        finally
        {
            // Closing the screen and moving the player back leaves the shared host as later tests
            // expect.
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
