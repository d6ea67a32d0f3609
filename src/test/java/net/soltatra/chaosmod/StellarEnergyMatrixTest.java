/*
 * Builds the Stellar Energy Matrix multiblock and checks energy flow through one of its ports. The
 * first test places the catalog plan by hand, waits for a valid structure, pushes 1,000,000 in
 * through an input port, switches the port with cycleMode and pulls 400,000 back out. The second
 * builds through MultiblockFormationTest.build and acts as a player on the terminal's menu
 * buttons. It switches the machine off and steps its redstone mode, checking that the port refuses
 * energy until both allow it.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.matrix.MatrixEntity;
import net.soltatra.chaosmod.matrix.MatrixMenu;
import net.soltatra.chaosmod.matrix.MatrixPortEntity;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The viewer-built Stellar Energy Matrix stores FE received through its port and gives it back. */
class StellarEnergyMatrixTest
{
    @Test
    void storesEnergyThroughItsPortAndGivesItBack()
    {
        ServerLevel level = Host.start(true).overworld();
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", "stellar_energy_matrix")).create(new CompoundTag());
        // x 8000..8010 all falls in chunk 500, so only that chunk at z 0 is passed before placing.
        for (int cx = 8000 >> 4; cx <= 8010 >> 4; cx++) level.m_8602_(cx, 0, true);
        MatrixEntity matrix = null;
        MatrixPortEntity port = null;
        // Each non-air cell is placed at its offset from (8000, 80, 0), keeping the last matrix
        // and port entity met.
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            if (cell.rule().display().m_60795_()) continue;
            BlockPos pos = new BlockPos(8000, 80, 0).m_121955_(cell.local());
            level.m_7731_(pos, cell.rule().display(), 3);
            if (level.m_7702_(pos) instanceof MatrixEntity m) matrix = m;
            if (level.m_7702_(pos) instanceof MatrixPortEntity p) port = p;
        }
        // Polls in 10-tick steps for at most 3000 ticks until the structure reports valid; its
        // message explains a failure.
        for (int t = 0; t < 3000 && !matrix.structure().valid(); t += 10) Host.current().tick(10);
        assertTrue(matrix.structure().valid(), matrix.structure().message());

        IEnergyStorage energy = port.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElseThrow(IllegalStateException::new);
        assertEquals(1_000_000, energy.receiveEnergy(1_000_000, false));
        assertEquals(1_000_000L, matrix.storedEnergy());
        // A port starts as input, so it accepts energy but gives none back.
        assertEquals(0, energy.extractEnergy(1, false), "an input port gives nothing back");

        port.cycleMode();
        // The capability is fetched again after cycleMode; the stored energy must drop from
        // 1,000,000 to 600,000.
        energy = port.getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElseThrow(IllegalStateException::new);
        assertEquals(400_000, energy.extractEnergy(400_000, false));
        assertEquals(600_000L, matrix.storedEnergy());
    }

    @Test
    void terminalButtonsStopThePort()
    {
        MatrixEntity matrix = MultiblockFormationTest.build("stellar_energy_matrix", 14200, MatrixEntity.class);
        for (int t = 0; t < 3000 && !matrix.structure().valid(); t += 10) Host.current().tick(10);
        assertTrue(matrix.structure().valid(), matrix.structure().message());
        // The west energy handler of the first port the formed structure lists.
        IEnergyStorage energy = matrix.m_58904_().m_7702_(matrix.structure().ports().get(0)).getCapability(ForgeCapabilities.ENERGY, Direction.WEST).orElseThrow(IllegalStateException::new);
        Host host = Host.current();
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        // The player stands half a block into x and one and a half blocks toward negative z of the
        // terminal, so it can use the terminal's north face.
        player.m_6021_(matrix.m_58899_().m_123341_() + 0.5, matrix.m_58899_().m_123342_(), matrix.m_58899_().m_123343_() - 1.5);
        try
        {
            // As a player presses the terminal's buttons: off, then on with redstone HIGH and no signal.
            assertTrue(ClientBoot.useBlock(matrix.m_58899_(), Direction.NORTH).m_19077_());
            // The open MatrixMenu's f_38840_ is sent with each button press below.
            int menu = assertInstanceOf(MatrixMenu.class, player.f_36096_).f_38840_;
            // Button 0 turns the machine off here; pressed again below, it turns it back on.
            host.client().f_91072_.m_105208_(menu, 0);
            assertEquals(0, energy.receiveEnergy(1000, false), "switched off");
            host.client().f_91072_.m_105208_(menu, 0);
            // Each press of button 2 steps the redstone mode: one press gives REDSTONE_HIGH, which
            // refuses energy without a signal, and two more reach a mode that ignores redstone.
            host.client().f_91072_.m_105208_(menu, 2);
            assertEquals(MatrixEntity.REDSTONE_HIGH, matrix.redstoneMode());
            assertEquals(0, energy.receiveEnergy(1000, false), "redstone HIGH without a signal");
            host.client().f_91072_.m_105208_(menu, 2);
            host.client().f_91072_.m_105208_(menu, 2);
            assertEquals(1000, energy.receiveEnergy(1000, false), "on, redstone ignored");
            // Only the 1,000 from the last receive is stored, so the refused attempts added
            // nothing.
            assertEquals(1000L, matrix.storedEnergy());
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
