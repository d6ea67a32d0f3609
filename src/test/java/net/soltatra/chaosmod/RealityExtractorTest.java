/*
 * Checks reality extractors placed in the rift dimension and in the overworld. place() sets the
 * extractor block and pushes a core into slot 0 through the top face; the tests then feed energy,
 * tick the host, and read slot 0 as input and slot 1 as output. In the rift, a core holding two
 * cores of the local tier gains a third and lands in slot 1 completed, while an overworld copy
 * keeps its two cores and its energy. A core of another tier is left alone and draws no energy.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.RealityExtractorEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.custom.RealityCoreItem;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import org.junit.jupiter.api.Test;
import standin.Host;

/** In the rift dimension a powered reality extractor adds the local reality's core to a core holding two, completing it; in the overworld it does nothing. */
class RealityExtractorTest
{
    /**
     * The insert must return an empty remainder, so a refused core fails the test at placement
     * rather than later.
     */
    private static RealityExtractorEntity place(ServerLevel level, BlockPos pos, ItemStack core)
    {
        level.m_7731_(pos, ModBlocks.REALITY_EXTRACTOR.get().m_49966_(), 3);
        RealityExtractorEntity extractor = (RealityExtractorEntity) level.m_7702_(pos);
        assertTrue(extractor.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new).insertItem(0, core, false).m_41619_());
        return extractor;
    }

    @Test
    void riftExtractorCompletesCoreAndOverworldOneRefuses()
    {
        Host host = Host.start(true);
        BlockPos pos = new BlockPos(7210, 120, -7210);
        // The tier is resolved for this very position, so the core built below matches the reality
        // the rift extractor sits in.
        int tier = RealityRegionResolver.resolve(pos).tier;
        // Two addCollectedCore calls give a core holding two cores of that tier; a third is what
        // completes it.
        ItemStack core = RealityCoreItem.addCollectedCore(RealityCoreItem.addCollectedCore(new ItemStack(ModItems.REALITY_CORE.get()), tier), tier);
        // Each machine gets its own copy of the core, so changes in one cannot show up in the
        // other.
        RealityExtractorEntity rift = place(host.level(Host.RIFT_REALITIES), pos, core.m_41777_());
        RealityExtractorEntity overworld = place(host.overworld(), new BlockPos(7210, 90, 7210), core.m_41777_());
        IEnergyStorage riftEnergy = rift.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
        // The overworld machine gets its energy once, up front; a later check expects the same
        // 2,000,000 still stored.
        overworld.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(2_000_000, false);
        // 1200 paced steps of 2M FE; a machine's random calibration slows pacing to 85% and raises the cost by up to 12%.
        for (int i = 0; i < 1500 && rift.getItemHandler().getStackInSlot(1).m_41619_(); i++)
        {
            // 2,300,000 per tick is above the 2,240,000 a step costs at the full 12% rise, so
            // energy never limits pacing; 1500 ticks leaves room over 1200 steps at 85% pace,
            // about 1412 ticks.
            riftEnergy.receiveEnergy(2_300_000, false);
            host.tick(1);
        }
        ItemStack out = rift.getItemHandler().getStackInSlot(1);
        assertTrue(rift.getItemHandler().getStackInSlot(0).m_41619_());
        assertTrue(RealityCoreItem.isCompleted(out), "third core completes it");
        assertEquals(tier, RealityCoreItem.getCoreTier(out));
        // Completing the core uses up this reality's extraction, so the rift machine has nothing
        // more to extract here.
        assertFalse(rift.canExtractCurrentReality(), "this reality's core is spent");
        assertFalse(overworld.canExtractCurrentReality());
        assertEquals(2_000_000L, overworld.getLongEnergyStored(), "no energy spent outside the rift");
        assertEquals(2, RealityCoreItem.getCoreCount(overworld.getItemHandler().getStackInSlot(0)));
        var input = rift.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
        // Each refused insert hands back the single item as its remainder, hence a count of 1.
        assertEquals(1, input.insertItem(0, out.m_41777_(), false).m_41613_(), "a completed core is refused");
        assertEquals(1, input.insertItem(0, new ItemStack(Items.f_42410_), false).m_41613_(), "so is anything but a reality core");
    }

    @Test
    void coreOfAnotherTierIsNotFilledAndCostsNothing()
    {
        Host host = Host.start(true);
        BlockPos pos = new BlockPos(12210, 120, -12210);
        // Adding one and taking the result mod 9 picks a different tier in 0..8; tier 8, for
        // example, wraps to 0.
        int other = (RealityRegionResolver.resolve(pos).tier + 1) % 9;
        ItemStack core = RealityCoreItem.addCollectedCore(new ItemStack(ModItems.REALITY_CORE.get()), other);
        RealityExtractorEntity rift = place(host.level(Host.RIFT_REALITIES), pos, core);
        rift.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(2_000_000, false);
        // Energy is present for these 20 ticks, so any work started would show as stored energy
        // below 2,000,000.
        host.tick(20);
        assertFalse(rift.canExtractCurrentReality(), "a core holding tier " + other + " takes no other tier");
        assertEquals(2_000_000L, rift.getLongEnergyStored(), "so no energy is spent");
        assertEquals(1, RealityCoreItem.getCoreCount(rift.getItemHandler().getStackInSlot(0)));
        assertTrue(rift.getItemHandler().getStackInSlot(1).m_41619_());
    }
}
