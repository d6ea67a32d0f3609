/*
 * Runs MeteorGenerator.generate against a surface spot and checks the outcome. With no deflector,
 * the ticks after impact leave a crater with zenith crystals beneath it. With a deflector, the
 * generate call itself decides the case. At 1,000,000 FE with the upgrade it pays the cost and
 * fills the salvage. Without the upgrade it pays, announces a redirect in chat and leaves no
 * crater. At 100,000 FE it pays nothing and the meteor lands. deflector places one and optionally
 * loads the upgrade and energy.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.OrbitalDeflectorEntity;
import net.soltatra.chaosmod.event.MeteorGenerator;
import net.soltatra.chaosmod.item.ModItems;
import org.junit.jupiter.api.Test;
import standin.Host;

/** An incoming meteor flies for 120 ticks and lands as a crater, or a charged deflector with the upgrade captures it; without the upgrade it redirects the meteor, below 250,000 FE it lets it fall. */
class MeteorTest
{
    @Test
    void meteorFallsAndLeavesZenithCrystals()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // The impact point is the world-surface height at (2000, 2000).
        BlockPos impact = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(2000, 0, 2000));
        MeteorGenerator.generate(level, impact);
        // 121 ticks is just past the 120-tick flight.
        host.tick(121);
        int crystals = 0;
        // The search box spans 3 blocks each way on x and z, and 2 to 8 blocks below the impact.
        for (BlockPos pos : BlockPos.m_121940_(impact.m_7918_(-3, -8, -3), impact.m_7918_(3, -2, 3)))
            if (level.m_8055_(pos).m_60713_(ModBlocks.ZENITH_CRYSTAL_BLOCK.get())) crystals++;
        assertTrue(crystals > 0, "the meteor's zenith crystals lie below the impact");
        assertTrue(level.m_8055_(impact.m_6625_(1)).m_60795_(), "the crater is dug");
    }

    @Test
    void chargedDeflectorWithUpgradeCapturesMeteor()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(3000, 64, 3000);
        level.m_7731_(pos, ModBlocks.ORBITAL_DEFLECTOR.get().m_49966_(), 3);
        OrbitalDeflectorEntity deflector = (OrbitalDeflectorEntity) level.m_7702_(pos);
        deflector.getUpgradeContainer().m_6836_(0, new ItemStack(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get()));
        // 1,000,000 FE is well over the 250,000 a deflection costs.
        deflector.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(1_000_000, false);
        long before = deflector.getLongEnergyStored();
        // The meteor is aimed 30 blocks off on x and z, near enough for the deflector to act.
        BlockPos impact = level.m_5452_(Heightmap.Types.WORLD_SURFACE, pos.m_7918_(30, 0, 30));
        MeteorGenerator.generate(level, impact);
        // The cost is taken inside generate, before any tick runs.
        assertEquals(before - OrbitalDeflectorEntity.ENERGY_COST_PER_DEFLECTION, deflector.getLongEnergyStored());
        // All 27 salvage slots are scanned for a zenith crystal block.
        assertTrue(IntStream.range(0, 27).anyMatch(i -> deflector.getSalvageContainer().m_8020_(i).m_150930_(ModBlocks.ZENITH_CRYSTAL_BLOCK.get().m_5456_())), "the meteor's zenith crystal blocks are in the salvage");
        host.tick(121);
        // After the flight time, the block under the impact point is still not air.
        assertFalse(level.m_8055_(impact.m_6625_(1)).m_60795_(), "no crater where the meteor was captured");
    }

    private static OrbitalDeflectorEntity deflector(ServerLevel level, BlockPos pos, boolean upgrade, int energy)
    {
        level.m_7731_(pos, ModBlocks.ORBITAL_DEFLECTOR.get().m_49966_(), 3);
        OrbitalDeflectorEntity deflector = (OrbitalDeflectorEntity) level.m_7702_(pos);
        if (upgrade) deflector.getUpgradeContainer().m_6836_(0, new ItemStack(ModItems.ORBITAL_DEFLECTOR_UPGRADE.get()));
        deflector.getCapability(ForgeCapabilities.ENERGY).orElseThrow().receiveEnergy(energy, false);
        return deflector;
    }

    @Test
    void underchargedDeflectorLetsMeteorFall()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // 100,000 FE is below the 250,000 FE cost.
        OrbitalDeflectorEntity deflector = deflector(level, new BlockPos(13200, 64, 200), true, 100_000);
        BlockPos impact = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(13230, 0, 230));
        MeteorGenerator.generate(level, impact);
        assertEquals(100_000L, deflector.getLongEnergyStored(), "below the 250,000 FE a deflection costs, nothing is paid");
        assertTrue(deflector.getSalvageContainer().m_7983_(), "nothing captured");
        host.tick(121);
        assertTrue(level.m_8055_(impact.m_6625_(1)).m_60795_(), "the meteor digs its crater where it was aimed");
    }

    @Test
    void deflectorWithoutUpgradeRedirectsMeteor()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerLevel level = host.overworld();
        OrbitalDeflectorEntity deflector = deflector(level, new BlockPos(13500, 64, 600), false, 1_000_000);
        BlockPos impact = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(13530, 0, 630));
        // Only chat lines added after this count are searched, so older messages cannot satisfy
        // the check.
        int seen = mc.hostChat().size();
        MeteorGenerator.generate(level, impact);
        assertEquals(1_000_000L - OrbitalDeflectorEntity.ENERGY_COST_PER_DEFLECTION, deflector.getLongEnergyStored());
        assertTrue(deflector.getSalvageContainer().m_7983_(), "without the upgrade nothing is captured");
        List<Component> chat = mc.hostChat();
        assertTrue(chat.subList(seen, chat.size()).stream().anyMatch(c -> c.getString().contains("redirected an incoming anomaly")), "players are told");
        host.tick(121);
        assertFalse(level.m_8055_(impact.m_6625_(1)).m_60795_(), "no crater at the protected spot");
    }
}
