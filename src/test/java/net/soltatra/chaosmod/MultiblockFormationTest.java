package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.devourer.DevourerMachineEntity;
import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.soltatra.chaosmod.inversion.InversionMachineEntity;
import net.soltatra.chaosmod.plasma.PlasmaMachineEntity;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.soltatra.chaosmod.zenith.ZenithMachineEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Each multiblock, built block by block from the Multiblock Viewer's plan of its template, forms and says so. */
class MultiblockFormationTest
{
    /**
     * Places every non-air cell of the catalog plan at (x, 80, 0), as the viewer's creative build does, and returns the
     * controller found among them.
     */
    static <T extends BlockEntity> T build(String id, int x, Class<T> machine)
    {
        ServerLevel level = Host.start(true).overworld();
        BlockPos origin = new BlockPos(x, 80, 0);
        StructurePlan plan = MultiblockCatalog.get(new ResourceLocation("chaosmod", id)).create(new CompoundTag());
        assertTrue(plan.error().isEmpty(), plan.error());
        // Like the game tests' chunk tickets: the machines validate only over loaded chunks.
        for (int cx = (x - plan.width()) >> 4; cx <= (x + 2 * plan.width()) >> 4; cx++)
            for (int cz = -plan.depth() >> 4; cz <= (2 * plan.depth()) >> 4; cz++) level.m_8602_(cx, cz, true);
        T controller = null;
        for (long i = 0; i < plan.cellCount(); i++)
        {
            StructurePlan.Cell cell = plan.cell(i);
            if (cell.rule().display().m_60795_()) continue;
            BlockPos pos = origin.m_121955_(cell.local());
            level.m_7731_(pos, cell.rule().display(), 3);
            if (machine.isInstance(level.m_7702_(pos))) controller = machine.cast(level.m_7702_(pos));
        }
        assertTrue(controller != null, "the plan holds the controller");
        return controller;
    }

    /** The capability the block at (x, y, z) of the overworld offers to automation beside it (a port's). */
    static <T> T port(int x, int y, int z, Capability<T> capability)
    {
        return Host.current().overworld().m_7702_(new BlockPos(x, y, z)).getCapability(capability).orElseThrow(IllegalStateException::new);
    }

    /** Ticks the host until the machine's own snapshot reports Valid (at most 3000 ticks). */
    static void assertFormed(Supplier<CompoundTag> snapshot)
    {
        CompoundTag tag = snapshot.get();
        for (int t = 0; t < 3000 && !tag.m_128471_("Valid"); t += 10)
        {
            Host.current().tick(10);
            tag = snapshot.get();
        }
        assertTrue(tag.m_128471_("Valid"), String.valueOf(tag));
    }

    /** Ticks the host once, then while the machine's own snapshot reports {@code key} as "validating" (at most 3000 ticks); returns its value. */
    static String settled(Supplier<CompoundTag> snapshot, String key)
    {
        Host.current().tick(1);
        for (int t = 0; t < 3000 && "validating".equals(snapshot.get().m_128461_(key)); t++) Host.current().tick(1);
        return snapshot.get().m_128461_(key);
    }

    @Test
    void chaosForgeForms()
    {
        assertFormed(build("chaos_forge", 2000, ForgeMachineEntity.class)::snapshot);
    }

    @Test
    void realityDevourerForms()
    {
        DevourerMachineEntity terminal = build("reality_devourer", 2250, DevourerMachineEntity.class);
        assertFormed(terminal::snapshot);
    }

    @Test
    void eventHorizonForgeForms()
    {
        assertFormed(build("event_horizon_forge", 2500, HorizonMachineEntity.class)::snapshot);
    }

    @Test
    void zenithAcceleratorForms()
    {
        assertFormed(build("zenith_accelerator", 2750, ZenithMachineEntity.class)::snapshot);
    }

    @Test
    void plasmaGeneratorForms()
    {
        assertFormed(build("darklight_plasma_generator", 3000, PlasmaMachineEntity.class)::snapshot);
    }

    @Test
    void matterInversionChamberForms()
    {
        assertFormed(build("matter_inversion_chamber", 3250, InversionMachineEntity.class)::snapshot);
    }

    @Test
    void stellarLiquefierForms()
    {
        assertFormed(build("stellar_liquefier", 3500, StellarMachineEntity.class)::snapshot);
    }

    @Test
    void stellarReactorForms()
    {
        assertFormed(build("stellar_reactor", 3750, StellarMachineEntity.class)::snapshot);
    }

    @Test
    void brokenPlasmaGeneratorNamesTheGap()
    {
        PlasmaMachineEntity machine = build("darklight_plasma_generator", 14400, PlasmaMachineEntity.class);
        assertFormed(machine::snapshot);
        BlockPos port = new BlockPos(14415, 82, 0);
        Host.current().overworld().m_7731_(port, Blocks.f_50493_.m_49966_(), 3);
        for (int t = 0; t < 100 && machine.snapshot().m_128471_("Valid"); t++) Host.current().tick(1);
        CompoundTag tag = machine.snapshot();
        assertEquals("invalid_port_slot", tag.m_128461_("StatusState"), String.valueOf(tag));
        assertEquals(port.m_121878_(), tag.m_128454_("Problem"));
        assertEquals("minecraft:dirt", tag.m_128461_("ProblemFound"));
    }
}
