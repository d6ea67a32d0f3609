/*
 * Exercises the Nova reactor multiblock on a running host. A shared build helper places a complete
 * structure and returns the controller position, and each test reads the controller's block entity
 * from that position. The tests feed fuel through the port's item-handler capability, tick the
 * host, and then check fuel, waste, energy, scram and run state. One test works through the
 * client: it opens the controller screen, presses menu buttons by container id, and restores the
 * screen and player position in a finally block. Each test builds at its own centre coordinates.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.NovaReactorControllerEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.reactor.ReactorExpansionContent;
import net.soltatra.chaosmod.screen.NovaReactorMenu;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A 5x5x5 Nova reactor laid out as EnergyRebalanceGameTests.buildAt does (4 fuel rods, chamber shell) takes blackholes and nova bars through its port, starts and generates FE. */
class NovaReactorTest
{
    /** Lays the 5x5x5 reactor around c with an item port below the south face and the controller in the north face; returns the controller. */
    private static BlockPos build(ServerLevel level, BlockPos c)
    {
        // Walks every offset from -2 to 2 on all three axes, 125 positions in all, and chooses one
        // block for each.
        for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) for (int z = -2; z <= 2; z++)
        {
            // shell is any cell on the outer layer. rod marks the four columns where x and z are
            // both ±1, and these columns run the full height. Example: (1, 0, -1) is inside and a
            // rod, so it gets a fuel rod, while (1, 2, -1) is shell and a rod at the top, so it
            // gets a control rod.
            boolean shell = Math.abs(x) == 2 || Math.abs(y) == 2 || Math.abs(z) == 2, rod = Math.abs(x) == 1 && Math.abs(z) == 1;
            // On the shell, rod columns at y == 2 take control rods, the one cell (-1, -2, -1) in
            // the bottom face takes an item port, and the rest is chamber. Inside, the centre is
            // the core and rod columns are fuel rods, which makes 12 of the 27 interior cells. The
            // remaining 14 are coolant channels.
            Block block = shell ? (rod && y == 2 ? ModBlocks.NOVA_CONTROL_ROD.get() : x == -1 && y == -2 && z == -1 ? ModBlocks.NOVA_REACTOR_ITEM_PORT.get() : ReactorExpansionContent.CHAMBER.get())
                    : x == 0 && y == 0 && z == 0 ? ModBlocks.NOVA_REACTOR_CORE.get() : rod ? ModBlocks.NOVA_FUEL_ROD.get() : ModBlocks.NOVA_COOLANT_CHANNEL.get();
            level.m_7731_(c.m_7918_(x, y, z), block.m_49966_(), 2);
        }
        // Overwrites one shell cell two blocks from the centre with a second item port. The tests
        // look up this port with c.m_122020_(2).
        level.m_7731_(c.m_122020_(2), ModBlocks.NOVA_REACTOR_ITEM_PORT.get().m_49966_(), 2);
        // The controller takes another shell cell two blocks from the centre and is placed after
        // the loop, so it replaces the chamber block there.
        BlockPos controllerPos = c.m_122013_(2);
        // Its facing property is set to NORTH, which is also the face the client test uses on it.
        level.m_7731_(controllerPos, ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH), 2);
        return controllerPos;
    }

    @Test
    void builtReactorFuelledThroughPortGeneratesEnergy()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos c = new BlockPos(7300, 100, 7300);
        BlockPos controllerPos = build(level, c);
        NovaReactorControllerEntity reactor = (NovaReactorControllerEntity) level.m_7702_(controllerPos);
        // Forces the structure check, so isAssembled reflects the freshly placed shell before any
        // tick has run.
        reactor.forceStructureCheck();
        assertTrue(reactor.isAssembled());
        // requestToggle is called with null and must refuse while the internal fuel is zero.
        assertFalse(reactor.requestToggle(null), "no fuel, no start");
        host.tick(2);
        // orElseThrow turns a missing capability into a test failure instead of a null
        // dereference.
        IItemHandler port = level.m_7702_(c.m_122020_(2)).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).orElseThrow(AssertionError::new);
        // Each insert must be taken whole, with a remainder count of zero. Slot 0 takes blackholes
        // and slot 1 takes nova bars.
        assertEquals(0, port.insertItem(0, new ItemStack(ModItems.BLACKHOLE.get(), 2), false).m_41613_());
        assertEquals(0, port.insertItem(1, new ItemStack(ModItems.NOVA_BAR.get(), 4), false).m_41613_());
        // Two blackholes and four nova bars together must come to exactly 20,000 internal fuel,
        // the value the later checks compare against.
        assertEquals(20_000, reactor.getInternalFuel());
        assertTrue(reactor.requestToggle(null));
        // After ten running ticks, fuel must be below that start value, and waste and stored
        // energy must be above zero.
        host.tick(10);
        assertTrue(reactor.getInternalFuel() < 20_000, "fuel burns");
        assertTrue(reactor.getInternalWaste() > 0, "waste builds up");
        assertTrue(reactor.getLongEnergyStored() > 0, "the reactor generates FE");
    }

    @Test
    void controllerScreenRefusesIncompleteShellAndStartWhileScrammed()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        ServerLevel level = host.overworld();
        // The player's position is saved so the finally block can put them back.
        Vec3 home = player.m_20182_();
        // At first only the controller is placed, with no shell around it.
        BlockPos c = new BlockPos(13300, 100, 300), controllerPos = c.m_122013_(2);
        level.m_7731_(controllerPos, ModBlocks.NOVA_REACTOR_CONTROLLER.get().m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH), 2);
        // Moves the player next to the controller so the client's use reaches it.
        player.m_6021_(13300.5, 100, 295.5);
        try
        {
            // Counts the chat lines already present, so that only messages produced by this use
            // are searched.
            int seen = mc.hostChat().size();
            ClientBoot.useBlock(controllerPos, Direction.NORTH);
            assertFalse(player.f_36096_ instanceof NovaReactorMenu, "no screen without the shell");
            assertTrue(mc.hostChat().stream().skip(seen).anyMatch(m -> m.getString().contains("incomplete or incorrect structure")));
            build(level, c);
            NovaReactorControllerEntity reactor = (NovaReactorControllerEntity) level.m_7702_(controllerPos);
            ClientBoot.useBlock(controllerPos, Direction.NORTH);
            // Keeps the open menu's container id, which every button press below addresses.
            int id = assertInstanceOf(NovaReactorMenu.class, player.f_36096_).f_38840_;
            host.tick(2);
            // Two blackholes go in, so the start attempts that follow are not refused for lack of
            // fuel.
            level.m_7702_(c.m_122020_(2)).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).orElseThrow(AssertionError::new)
                    .insertItem(0, new ItemStack(ModItems.BLACKHOLE.get(), 2), false);
            // Button 2 scrams the reactor, and status then reports 3.
            mc.f_91072_.m_105208_(id, 2);
            assertEquals(3, reactor.status(), "scrammed");
            // Button 7 asks to start. While scrammed, the reactor must refuse and the action bar
            // must show the start_blocked_scram text.
            mc.f_91072_.m_105208_(id, 7);
            assertFalse(reactor.isControlActive(), "a scrammed reactor does not start");
            assertEquals(Component.m_237115_("gui.chaosmod.nova.start_blocked_scram").getString(), mc.hostActionBar().getString());
            // Button 3 clears the scram on this reactor, which has never run and so is cold.
            mc.f_91072_.m_105208_(id, 3);
            assertFalse(reactor.isScrammed(), "a cold reactor's scram resets");
            // With the scram cleared, the same start button now activates the reactor.
            mc.f_91072_.m_105208_(id, 7);
            assertTrue(reactor.isControlActive(), "then it starts");
        }
        finally
        {
            // Runs even when an assertion fails, so the client is left with no screen open and the
            // player back at home.
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void saveAndLoadKeepsFuelAndRunStateButRechecksShell()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos c = new BlockPos(13400, 100, 400);
        BlockPos controllerPos = build(level, c);
        NovaReactorControllerEntity reactor = (NovaReactorControllerEntity) level.m_7702_(controllerPos);
        reactor.forceStructureCheck();
        host.tick(2);
        level.m_7702_(c.m_122020_(2)).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.SOUTH).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(ModItems.BLACKHOLE.get(), 2), false);
        assertTrue(reactor.requestToggle(null));
        host.tick(5);
        // A second entity at the same position and block state loads the running reactor's saved
        // tag, which models a reload.
        NovaReactorControllerEntity running = new NovaReactorControllerEntity(controllerPos, reactor.m_58900_());
        running.m_142466_(reactor.m_187482_());
        assertTrue(running.isControlActive(), "a fuelled running reactor loads running");
        assertEquals(reactor.getInternalFuel(), running.getInternalFuel());
        assertEquals(reactor.getInternalWaste(), running.getInternalWaste());
        // Assembly is not taken from the tag, so the loaded copy reports unassembled until its own
        // structure check.
        assertFalse(running.isAssembled(), "assembly is never trusted from the tag");
        // The order is scram, then save, then set isActive back to true in the tag. The load must
        // therefore rely on the scram state to come up stopped.
        reactor.scram();
        CompoundTag tag = reactor.m_187482_();
        tag.m_128379_("isActive", true); // as written by a save that still had the run flag set
        NovaReactorControllerEntity scrammed = new NovaReactorControllerEntity(controllerPos, reactor.m_58900_());
        scrammed.m_142466_(tag);
        assertTrue(scrammed.isScrammed());
        assertFalse(scrammed.isControlActive(), "a scrammed reactor loads stopped");
    }
}
