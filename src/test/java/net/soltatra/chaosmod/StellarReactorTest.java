/*
 * Runs two tests against a live host. The first builds the liquefier multiblock at fixed
 * coordinates and feeds it a bar, flux crystals and power until liquid appears at its output port.
 * It then builds the reactor, configures one of its ports as fuel input with the configurator, and
 * pours that same liquid in. After paying the ignition FE at the controller and starting the
 * reactor, it checks that generation, stored energy and the export port agree. The second test
 * places a lone reactor controller, types a rate into its screen and checks the entity reads it
 * back in milli units.
 */
package net.soltatra.chaosmod;

import static net.soltatra.chaosmod.MultiblockFormationTest.assertFormed;
import static net.soltatra.chaosmod.MultiblockFormationTest.build;
import static net.soltatra.chaosmod.MultiblockFormationTest.port;
import static net.soltatra.chaosmod.MultiblockFormationTest.settled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarConfig;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.soltatra.chaosmod.stellar.StellarPart;
import net.soltatra.chaosmod.stellar.client.StellarScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A stellar bar fed to the viewer-built Stellar Liquefier becomes stellar liquid at its output port; poured into the viewer-built Stellar Reactor, it ignites it and generates FE at the reactor's energy port. */
class StellarReactorTest
{
    @Test
    void liquefiedStellarBarFuelsTheReactor()
    {
        StellarMachineEntity liquefier = build("stellar_liquefier", 9600, StellarMachineEntity.class);
        assertFormed(liquefier::snapshot);
        IItemHandler cell = port(9600, 81, 1, ForgeCapabilities.ITEM_HANDLER);
        assertTrue(cell.insertItem(0, new ItemStack(ModItems.STELLAR_BAR.get()), false).m_41619_());
        assertTrue(port(9601, 82, 1, ForgeCapabilities.ITEM_HANDLER).insertItem(0, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 64), false).m_41619_());
        IChaosEnergyStorage power = (IChaosEnergyStorage) port(9601, 80, 1, ForgeCapabilities.ENERGY);
        IFluidHandler output = port(9602, 81, 1, ForgeCapabilities.FLUID_HANDLER);
        assertTrue(liquefier.action(0));
        // The loop ends as soon as a simulated 1 mB drain finds liquid, or after the configured
        // run plus five spare ticks, so a stalled liquefier fails at the assertions below instead
        // of looping forever.
        for (int t = 0; t <= StellarConfig.LIQUEFIER_TICKS.get() + 5 && output.drain(1, IFluidHandler.FluidAction.SIMULATE).isEmpty(); t++)
        {
            // Offering Long.MAX_VALUE tops the buffer up to whatever it can hold before each tick,
            // so power never limits the run.
            power.receiveEnergyLong(Long.MAX_VALUE, false);
            Host.current().tick(1);
        }
        // Everything is drained in one call so that the whole batch can be checked against the
        // yield and then poured into the reactor as one stack.
        FluidStack liquid = output.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.EXECUTE);
        assertTrue(liquid.getFluid().m_6212_(StellarContent.STELLAR_LIQUID.get()) && cell.getStackInSlot(0).m_41619_(), String.valueOf(liquefier.snapshot()));
        assertEquals(StellarConfig.LIQUEFIER_YIELD.get(), liquid.getAmount());
        // The run used up the only bar, so once the state settles the liquefier reports the empty
        // cell even though it still has power.
        assertEquals("missing_bars", settled(liquefier::snapshot, "State"), "powered and running, the empty cell is named");

        StellarMachineEntity reactor = build("stellar_reactor", 9650, StellarMachineEntity.class);
        assertFormed(reactor::snapshot);
        ServerPlayer player = Host.current().client().hostServerPlayer();
        // The configurator is held only for the use on the west face of the port at 9650, 85, 5,
        // which makes that port take fuel; the hand is emptied straight after.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        ClientBoot.useBlock(new BlockPos(9650, 85, 5), Direction.WEST);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // fill returns the amount accepted, so equality means the whole batch fit in the reactor.
        assertEquals(liquid.getAmount(), port(9650, 85, 5, ForgeCapabilities.FLUID_HANDLER).fill(liquid, IFluidHandler.FluidAction.EXECUTE), "the configured fuel port takes it in");
        assertTrue(port(9655, 80, 5, ForgeCapabilities.ITEM_HANDLER).insertItem(0, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 64), false).m_41619_());
        IChaosEnergyStorage controller = (IChaosEnergyStorage) port(9655, 85, 0, ForgeCapabilities.ENERGY);
        // The controller may take less than it is offered in one call, so each pass asks only for
        // the remainder and ticks once. For example, if it took 1000 per call and ignition cost
        // 2500, the offers would be 2500, 1500 and 500.
        for (long fed = 0; fed < StellarConfig.IGNITION_FE.get(); Host.current().tick(1)) fed += controller.receiveEnergyLong(StellarConfig.IGNITION_FE.get() - fed, false);
        // Because of &&, the start action runs only if the injection setting with action 4
        // succeeded.
        assertTrue(reactor.action(4) && reactor.action(0), "highest injection, start");
        long generated = 0;
        for (int t = 0; t < 40; t++)
        {
            Host.current().tick(1);
            // Generation is read from the snapshot every tick and summed over 40 ticks.
            generated += reactor.snapshot().m_128454_("Generation");
        }
        assertTrue(generated > 0 && reactor.tank.getFluidAmount() < liquid.getAmount(), String.valueOf(reactor.snapshot()));
        // The buffer holds exactly the generated total, which shows no ignition FE was left over
        // in it.
        assertEquals(generated, reactor.energy.getLongEnergyStored(), "ignition took exactly what was fed");
        // A single extraction gives at most REACTOR_EXPORT, so the expected amount is whichever is
        // smaller, that cap or the generated total.
        assertEquals(Math.min(generated, StellarConfig.REACTOR_EXPORT.get()), ((IChaosEnergyStorage) port(9660, 85, 5, ForgeCapabilities.ENERGY)).extractEnergyLong(Long.MAX_VALUE, false));
    }

    @Test
    void rateTypedOnTheScreenReachesTheReactor()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12120, 64, 12000);
        // Only the controller block is placed, not a formed structure, because the test needs
        // nothing but its screen and rate field.
        host.overworld().m_7731_(pos, StellarContent.BLOCKS.get(StellarPart.REACTOR_CONTROLLER).get().m_49966_(), 3);
        StellarMachineEntity reactor = (StellarMachineEntity) host.overworld().m_7702_(pos);
        Vec3 home = player.m_20182_();
        // The player is moved two blocks south of the controller so that using its south face
        // reaches it; the old position is restored in finally.
        player.m_6021_(12120.5, 64, 12002.5);
        try
        {
            ClientBoot.useBlock(pos, Direction.SOUTH);
            StellarScreen screen = assertInstanceOf(StellarScreen.class, host.client().f_91080_);
            ClientBoot.click(screen.getGuiLeft() + 20, screen.getGuiTop() + 120, 0); // the rate field
            for (int i = 0; i < 5; i++) ClientBoot.pressKey(259); // clears "0.000"
            ClientBoot.type("2.5");
            host.tick(1);
            // 2.5 mB/t typed on the client arrives as 2500, because the entity keeps the rate in
            // thousandths; the one tick lets the value reach the server.
            assertEquals(2500, reactor.injectionRateMilli(), "2.5 mB/t");
        }
        finally
        {
            // The screen is closed and the player put back even if an assertion failed, so later
            // tests on the shared host start from the same state.
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
