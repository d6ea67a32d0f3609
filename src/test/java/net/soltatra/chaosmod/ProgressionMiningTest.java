package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J41: darklight ore needs a chaosmod pickaxe of duality tier or better; a lower one gets no speed, no harvest and cannot break it in survival. */
class ProgressionMiningTest
{
    @Test
    void tooLowPickaxeCannotMineGatedOre()
    {
        Host host = Host.start(true);
        ServerPlayer player = host.client().hostServerPlayer();
        GameType before = player.f_8941_.m_9290_();
        player.m_143403_(GameType.SURVIVAL);
        try
        {
            BlockPos pos = new BlockPos(7350, 80, 7350);
            BlockState ore = ModBlocks.DARKLIGHT_ORE.get().m_49966_();
            player.m_284548_().m_7731_(pos, ore, 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STABLE_PICKAXE.get()));
            assertEquals(-1.0F, player.m_36281_(ore), "BreakSpeed is cancelled");
            assertFalse(player.m_36298_(ore), "HarvestCheck denies drops");
            assertFalse(player.f_8941_.m_9280_(pos), "BreakEvent is cancelled");
            assertEquals(ore, player.m_284548_().m_8055_(pos));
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
            player.m_143403_(before);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
