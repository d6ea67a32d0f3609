package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.screen.SideConfigScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** J40: sneak-using the configurator on a machine opens its side configuration screen on the client. */
class ConfiguratorTest
{
    @Test
    void sneakUseOpensSideScreen()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 2);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        host.tick(1);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        player.m_20260_(true);
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            host.tick(1);
            assertInstanceOf(SideConfigScreen.class, mc.f_91080_);
            ClientBoot.closeScreen();
        }
        finally
        {
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
