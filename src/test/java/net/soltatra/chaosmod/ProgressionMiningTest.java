/*
 * Checks two mining rules for the host server's player in survival. A darklight ore resists a
 * stable pickaxe but gives way to a duality pickaxe. A crystal block and a cable mined with a nova
 * pickaxe each leave exactly one item of themselves nearby. Both tests save the player's game type
 * first, then restore it and clear the main hand in a finally block, because both act on the same
 * host player.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Darklight ore needs a chaosmod pickaxe of duality tier or better; a lower one gets no speed, no harvest and cannot break it in survival. A mined block drops through its loot table. */
class ProgressionMiningTest
{
    @Test
    void tooLowPickaxeCannotMineGatedOre()
    {
        Host host = Host.start(true);
        ServerPlayer player = host.client().hostServerPlayer();
        // Saved so the finally block can return the player to whatever mode it had before this
        // test switched it to survival.
        GameType before = player.f_8941_.m_9290_();
        player.m_143403_(GameType.SURVIVAL);
        try
        {
            // A position far from the spawn area and from the other test's blocks, so earlier
            // placements cannot interfere.
            BlockPos pos = new BlockPos(7350, 80, 7350);
            BlockState ore = ModBlocks.DARKLIGHT_ORE.get().m_49966_();
            player.m_284548_().m_7731_(pos, ore, 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STABLE_PICKAXE.get()));
            // The stable pickaxe is ranked below duality, so speed, harvest and the break itself
            // must each be denied; the messages name the event behind each denial.
            assertEquals(-1.0F, player.m_36281_(ore), "BreakSpeed is cancelled");
            assertFalse(player.m_36298_(ore), "HarvestCheck denies drops");
            assertFalse(player.f_8941_.m_9280_(pos), "BreakEvent is cancelled");
            // A refused break must leave the ore untouched, which lets the same block be reused
            // for the duality pickaxe just below.
            assertEquals(ore, player.m_284548_().m_8055_(pos));
            // Same ore, duality tier: speed is positive, harvest is allowed, the break succeeds
            // and the position becomes air.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DUALITY_PICKAXE.get()));
            assertTrue(player.m_36281_(ore) > 0.0F);
            assertTrue(player.m_36298_(ore));
            assertTrue(player.f_8941_.m_9280_(pos));
            assertTrue(player.m_284548_().m_8055_(pos).m_60795_());
            // a creative player is exempt from the gate
            player.m_284548_().m_7731_(pos, ore, 3);
            player.m_143403_(GameType.CREATIVE);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STABLE_PICKAXE.get()));
            assertTrue(player.f_8941_.m_9280_(pos));
            assertTrue(player.m_284548_().m_8055_(pos).m_60795_());
        }
        finally
        {
            // Runs even when an assertion fails, so a failed check does not leave the shared
            // player in survival or holding a pickaxe.
            player.m_143403_(before);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void minedBlocksDropThemselves()
    {
        Host host = Host.start(true);
        ServerPlayer player = host.client().hostServerPlayer();
        ServerLevel level = player.m_284548_();
        GameType before = player.f_8941_.m_9290_();
        player.m_143403_(GameType.SURVIVAL);
        try
        {
            // The cable is four blocks east of the crystal; dropped() searches a small box around
            // each position, and both assertions expect exactly one item, so the gap keeps the two
            // counts apart.
            BlockPos crystal = new BlockPos(7380, 80, 7350);
            BlockPos cable = crystal.m_7918_(4, 0, 0);
            level.m_7731_(crystal, ModBlocks.ZENITH_CRYSTAL_BLOCK.get().m_49966_(), 3);
            level.m_7731_(cable, ModBlocks.BASIC_CABLE.get().m_49966_(), 3);
            // One pickaxe breaks both blocks in turn, and each break must succeed before the drops
            // are counted.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NOVA_PICKAXE.get()));
            assertTrue(player.f_8941_.m_9280_(crystal));
            assertTrue(player.f_8941_.m_9280_(cable));
            assertEquals(1, dropped(level, crystal, ModBlocks.ZENITH_CRYSTAL_BLOCK.get()), "the zenith crystal block drops one of itself");
            assertEquals(1, dropped(level, cable, ModBlocks.BASIC_CABLE.get()), "the cable drops itself");
        }
        finally
        {
            player.m_143403_(before);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    /**
     * Adds up the stack sizes of every item entity in a box around pos that holds the block's own
     * item, so two separate single drops would count 2 and fail the callers' assertEquals(1, ...).
     */
    private static int dropped(ServerLevel level, BlockPos pos, Block block)
    {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).m_82400_(1), e -> e.m_32055_().m_150930_(block.m_5456_()))
                .stream().mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }
}
