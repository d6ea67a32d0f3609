/*
 * Places a basic refiner two blocks east of the player and uses its top face through the client.
 * It then checks that the server player's open menu is the refiner menu, that the client shows the
 * refiner screen, and that rendering that screen produces some text.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.screen.BasicRefinerMenu;
import net.soltatra.chaosmod.screen.BasicRefinerScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** Using a placed refiner opens its menu on the server and its screen on the client, which renders. */
class MachineScreenTest
{
    @Test
    void useOpensRefinerMenuAndScreen()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        BlockPos pos = mc.hostServerPlayer().m_20183_().m_7918_(2, 0, 0);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_REFINER.get().m_49966_(), 3);
        // This tick lets the host process the placement before the client uses the block.
        host.tick(1);
        assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
        // This tick lets the menu opening reach the client before the screen is checked.
        host.tick(1);
        assertInstanceOf(BasicRefinerMenu.class, mc.hostServerPlayer().f_36096_);
        assertInstanceOf(BasicRefinerScreen.class, mc.f_91080_);
        assertFalse(ClientBoot.renderScreen(0, 0).hostTexts().isEmpty());
        ClientBoot.closeScreen();
    }
}
