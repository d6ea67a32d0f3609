/*
 * Puts a liquefier controller and a reactor controller on either side of a basic fluid cable and
 * sets 4,000 mB of stellar liquid straight into the liquefier's tank. The server is then ticked
 * twice. The first run leaves the arms as placed and expects the reactor tank to stay empty. The
 * second run follows three configurator clicks on the cable's west face and expects fluid in the
 * reactor tank. The last check sums both tanks to show that the transfer only moves fluid.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.fluidtransport.FluidCableContent;
import net.soltatra.chaosmod.fluidtransport.FluidCableEntity;
import net.soltatra.chaosmod.fluidtransport.FluidCableTier;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.soltatra.chaosmod.stellar.StellarPart;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A fluid cable whose source arm a player set to input (configurator) moves stellar liquid from a liquefier's tank into a reactor's tank on the server tick; before that, with every arm OUTPUT, nothing moves. */
class FluidCableTest
{
    @Test
    void cableMovesFluidBetweenTanks()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos source = new BlockPos(230, 80, 40);
        BlockPos cable = source.m_122029_();
        BlockPos target = cable.m_122029_();
        level.m_7731_(source, StellarContent.block(StellarPart.LIQUEFIER_CONTROLLER).m_49966_(), 3);
        level.m_7731_(target, StellarContent.block(StellarPart.REACTOR_CONTROLLER).m_49966_(), 3);
        // The cable is placed last, so both tank blocks already exist when it is placed.
        level.m_7731_(cable, FluidCableContent.block(FluidCableTier.BASIC).get().m_49966_(), 3);
        StellarMachineEntity from = (StellarMachineEntity) level.m_7702_(source);
        StellarMachineEntity to = (StellarMachineEntity) level.m_7702_(target);
        // The fluid is set directly into the tank, bypassing any machine input.
        from.tank.setFluid(new FluidStack(StellarContent.STELLAR_LIQUID.get(), 4000));
        // Twenty ticks with the arms unchanged must move nothing.
        host.tick(20);
        assertEquals(0, to.tank.getFluidAmount(), "an output-only arm drains nothing");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        try
        {
            // Arms toward a tank start as OUTPUT; three clicks cycle OUTPUT -> NONE -> INPUT_OUTPUT -> INPUT.
            for (int i = 0; i < 3; i++) assertTrue(ClientBoot.useBlock(cable, Direction.WEST).m_19077_());
        }
        finally
        {
            // The hand is cleared in finally, so a failing click still leaves it empty.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        // The WEST arm is the one facing the liquefier, and it must read INPUT before any ticks
        // pass.
        assertEquals(ConnectionType.INPUT, ((FluidCableEntity) level.m_7702_(cable)).getConnection(Direction.WEST));
        host.tick(20);
        assertTrue(to.tank.getFluidAmount() > 0, "the reactor's tank filled through the cable");
        // Whatever the reactor gained must equal what the liquefier lost, for example 1,000 +
        // 3,000 = 4,000.
        assertEquals(4000, from.tank.getFluidAmount() + to.tank.getFluidAmount(), "no fluid made or lost");
    }
}
