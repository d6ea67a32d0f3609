/*
 * Drives the realityrift command and two item mechanics against the live server's rift saved data.
 * Each test finds its rift by centre position in RiftSavedData, ticks the host, and checks the
 * rift record's fields or the blocks around it. Tests that change the player's game mode, held
 * item or position restore them in finally blocks. Each test works at its own distant spot.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.world.rift.RiftRecord;
import net.soltatra.chaosmod.world.rift.RiftSavedData;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A creative player's /realityrift create makes a rift that converts terrain; list shows it; bad affinity refused; a dropped ritual opens one. */
class OverworldRiftTest
{
    @Test
    void creativePlayerCreatesRiftThatConvertsTerrain() throws CommandSyntaxException
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        // Saved so the finally block can restore the game mode.
        GameType mode = player.f_8941_.m_9290_();
        player.m_143403_(GameType.CREATIVE);
        try
        {
            // The command source is the player's source moved to (11500.5, 64, 500.5), so the rift
            // centre comes out as block (11500, 64, 500).
            CommandSourceStack source = player.m_20203_().m_81348_(new Vec3(11500.5, 64, 500.5));
            level.m_8055_(new BlockPos(11500, 63, 500));
            var dispatcher = host.server().m_129892_().m_82094_();
            // An unknown affinity makes the command return 0, and the first feedback line is the
            // refusal text. A valid affinity returns 1.
            assertEquals(0, dispatcher.execute("realityrift create glass minor", source));
            assertEquals("Unknown Rift affinity.", source.standinFeedback().get(0).message().getString());
            assertEquals(1, dispatcher.execute("realityrift create void minor", source));
            RiftRecord rift = RiftSavedData.get(level).rifts.values().stream()
                .filter(r -> r.center.equals(new BlockPos(11500, 64, 500))).findFirst().orElseThrow();
            // 200 ticks give the rift time to fill its affected set.
            host.tick(200);
            assertTrue(!rift.affected.isEmpty(), "terrain around the rift converts");
            // Turns the first affected entry back into a position and checks that the block there
            // has a registry path starting with void_.
            BlockPos converted = BlockPos.m_122022_(rift.affected.iterator().next());
            assertTrue(ForgeRegistries.BLOCKS.getKey(level.m_8055_(converted).m_60734_()).m_135815_().startsWith("void_"));
            // list returns the number of all rifts in the saved data, not only this test's. Its
            // feedback holds a line for this rift in the form affinity / size / state @ centre.
            int rifts = dispatcher.execute("realityrift list", source);
            assertEquals(RiftSavedData.get(level).rifts.size(), rifts);
            assertTrue(source.standinFeedback().stream().anyMatch(f -> f.message().getString().startsWith("void / MINOR / ACTIVE @ 11500, 64, 500")));
        }
        finally
        {
            player.m_143403_(mode);
        }
    }

    @Test
    void stableOrbHeldAtARiftSealsIt() throws CommandSyntaxException
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        GameType mode = player.f_8941_.m_9290_();
        Vec3 home = player.m_20182_();
        ItemStack orbs = new ItemStack(ModItems.STABLE_ORB.get(), 2);
        // The stack object put in the hand is the one whose count is checked later.
        player.m_21008_(InteractionHand.MAIN_HAND, orbs);
        player.m_143403_(GameType.CREATIVE);
        player.m_6021_(15400.5, 64, 15400.5);
        level.m_8055_(new BlockPos(15400, 63, 15400));
        try
        {
            // Using the orb with no rift nearby must not start channelling.
            player.f_8941_.m_6261_(player, level, orbs, InteractionHand.MAIN_HAND);
            assertFalse(player.m_6117_(), "no rift nearby: the orb does not start channelling");
            assertEquals(1, host.server().m_129892_().m_82094_().execute("realityrift create void minor", player.m_20203_()));
            RiftRecord rift = RiftSavedData.get(level).rifts.values().stream()
                .filter(r -> r.center.equals(new BlockPos(15400, 64, 15400))).findFirst().orElseThrow();
            player.f_8941_.m_6261_(player, level, orbs, InteractionHand.MAIN_HAND);
            assertTrue(player.m_6117_());
            // Ticks one past the rift's sealingTicks, so channelling completes and the rift ends
            // CLOSED and sealed.
            host.tick(rift.sealingTicks() + 1);
            assertEquals(RiftRecord.State.CLOSED, rift.state);
            assertTrue(rift.sealed);
            assertEquals(2, orbs.m_41613_(), "a creative player keeps the orb");
            assertFalse(player.m_6117_());
        }
        finally
        {
            // Stops the use, empties the hand, and restores the game mode and position.
            player.m_5810_();
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_143403_(mode);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void blackholeDroppedWithRiftCoreAndOrbOpensARift()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos spot = new BlockPos(16600, 64, 16600);
        level.m_8055_(spot.m_7495_());
        // Four rituals in a row, 20 ticks apart: each one fails only one time in ten.
        for (var item : List.of(ModItems.BLACKHOLE, ModItems.RIFT_CORE, ModItems.VOID_ORB))
            level.m_7967_(new ItemEntity(level, 16600.5, 64, 16600.5, new ItemStack(item.get(), 4), 0, 0, 0));
        // 80 ticks give four ritual rounds 20 ticks apart. With a one-in-ten failure each, all
        // four fail only one time in 10,000.
        host.tick(80);
        // The opened rift must be centred on the block position the items were dropped at.
        assertTrue(RiftSavedData.get(level).rifts.values().stream().anyMatch(r -> r.center.equals(spot)));
    }
}
