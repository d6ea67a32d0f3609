/*
 * Game tests for cable waterlogging and for the basic extractor's item filter. The first test
 * places twelve cable variants in a grid and waterlogs each one. After a 30-tick delay it checks
 * that the cable, its fluid source and its block entity are still there, and that taking the water
 * out leaves the cable in place. The second test drives a BasicExtractorEntity by calling tick
 * directly. It checks that energy use pauses when every item is filtered out, that the filter
 * survives a save and load, that only the chosen item is produced, and that disabling that item
 * clears the saved pending output.
 */
package net.soltatra.chaosmod.machine;

import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.WaterloggedCableBlock;
import net.soltatra.chaosmod.block.entity.BasicExtractorEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class CableExtractorGameTests {
    @GameTest(m_177046_ = "control_test", m_177042_ = 100)
    public static void cablesSurviveWater(GameTestHelper helper) {
        // Every entry is later cast to SimpleWaterloggedBlock, so each cable block must implement
        // that interface or the cast throws ClassCastException.
        Block[] cables = {
                ModBlocks.BASIC_CABLE.get(),ModBlocks.VOID_CABLE.get(),
                ModBlocks.DARKLIGHT_CABLE.get(),ModBlocks.NOVA_CABLE.get(),
                ModBlocks.ZENITH_CABLE.get(),ModBlocks.CHAOS_CABLE.get(),
                ModBlocks.BASIC_TRANSPORTER_CABLE.get(),ModBlocks.VOID_TRANSPORTER_CABLE.get(),
                ModBlocks.DARKLIGHT_TRANSPORTER_CABLE.get(),ModBlocks.NOVA_TRANSPORTER_CABLE.get(),
                ModBlocks.ZENITH_TRANSPORTER_CABLE.get(),ModBlocks.CHAOS_TRANSPORTER_CABLE.get()
        };
        for (int i = 0; i < cables.length; i++) {
            // Lays the cables out four to a row: i % 4 picks x 1..4 and i / 4 picks y 2..4, with z
            // fixed at 2. For example, i = 5 maps to (2, 3, 2), and twelve entries fill three
            // rows.
            BlockPos pos = helper.m_177449_(new BlockPos(1 + i % 4, 2 + i / 4, 2));
            Block block = cables[i];
            // The block's default state must have WATERLOGGED false, so a newly placed cable
            // starts dry.
            helper.m_246336_(!block.m_49966_().m_61143_(WaterloggedCableBlock.WATERLOGGED),
                    "Existing dry cables remain dry");
            helper.m_177100_().m_7731_(pos, block.m_49966_(), 3);
            // The cable is placed first because this call reads the state currently at pos; it
            // must return true when given the fluid state built from Fluids.f_76193_.
            helper.m_246336_(((SimpleWaterloggedBlock) block).m_7361_(
                            helper.m_177100_(), pos, helper.m_177100_().m_8055_(pos),
                            Fluids.f_76193_.m_76068_(false)),
                    "Cable accepts water");
        }
        // Checks are deferred with 30 as the delay so that fluid updates can run against the
        // waterlogged cables first.
        helper.m_177306_(30, () -> {
            for (int i = 0; i < cables.length; i++) {
                // Must use the same formula as the placement loop, or the checks would look at the
                // wrong positions.
                BlockPos pos = helper.m_177449_(new BlockPos(1 + i % 4, 2 + i / 4, 2));
                BlockState state = helper.m_177100_().m_8055_(pos);
                // The message carries the index, state and position so a failure points to the
                // exact cable variant.
                helper.m_246336_(state.m_60713_(cables[i]) && state.m_60819_().m_76170_(),
                        "Water ticks preserve cable and source: " + i + " / " + state + " at " + pos);
                helper.m_246336_(helper.m_177100_().m_7702_(pos) != null,
                        "Block entity survives");
                // The ItemStack returned by the interface must be non-empty, and the block at pos
                // must still be the same cable afterwards.
                ItemStack fluid = ((SimpleWaterloggedBlock) cables[i]).m_142598_(
                        helper.m_177100_(), pos, state);
                helper.m_246336_(!fluid.m_41619_()
                                && helper.m_177100_().m_8055_(pos).m_60713_(cables[i]),
                         "Bucket removes water without breaking cable");
            }
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "control_test")
    public static void extractorFilterPersistsAndSelects(GameTestHelper helper) {
        BlockPos pos = helper.m_177449_(new BlockPos(2, 2, 2));
        helper.m_177100_().m_7731_(pos, ModBlocks.BASIC_EXTRACTOR.get().m_49966_(), 3);
        // The cast relies on placing BASIC_EXTRACTOR having created a BasicExtractorEntity at pos.
        BasicExtractorEntity be =
                (BasicExtractorEntity) helper.m_177100_().m_7702_(pos);

        List<Item> options = be.extractionOptions();
        // Each option must start enabled, which is the default for data without filter entries;
        // each is then switched off, so after the loop no item is allowed.
        for (Item item : options) {
            helper.m_246336_(be.extractionEnabled(item), "Legacy/default enables every item");
            be.setExtractionEnabled(item, false);
        }
        // The entity is stocked with energy so that an unchanged reading after 20 ticks can only
        // come from the empty filter, not from a lack of power.
        be.setClientEnergy(128000);
        long before = be.getLongEnergyStored();
        for (int i = 0; i < 20; i++) be.tick(helper.m_177100_(), pos, be.m_58900_());
        helper.m_246336_(be.getLongEnergyStored() == before,
                "All disabled pauses energy consumption");

        Item chosen = options.get(0);
        be.setExtractionEnabled(chosen, true);
        // Round-trips the filter through a saved tag into a fresh entity. Each item must come back
        // enabled only if it is the same Item instance as chosen.
        CompoundTag saved = be.m_187482_();
        BasicExtractorEntity copy = new BasicExtractorEntity(pos, be.m_58900_());
        copy.m_142466_(saved);
        for (Item item : options) {
            helper.m_246336_(copy.extractionEnabled(item) == (item == chosen),
                    "Filter persists per item ID");
        }

        // Energy is topped back up to 128000 before every one of the 6000 ticks, so power never
        // limits production.
        for (int i = 0; i < 6000; i++) {
            be.setClientEnergy(128000);
            be.tick(helper.m_177100_(), pos, be.m_58900_());
        }
        int produced = 0;
        // Scans slots 0 to 26. Every non-empty stack must be the chosen item, and their counts are
        // added into produced.
        for (int i = 0; i < 27; i++) {
            ItemStack stack = be.getItemHandler().getStackInSlot(i);
            if (!stack.m_41619_()) {
                helper.m_246336_(stack.m_150930_(chosen), "Only selected item is produced");
                produced += stack.m_41613_();
            }
        }
        helper.m_246336_(produced > 0, "Enabled output is produced");

        be.setExtractionEnabled(chosen, false);
        CompoundTag disabled = be.m_187482_();
        // Either an empty pendingOutput compound or one that decodes to an empty stack counts as
        // cancelled.
        helper.m_246336_(disabled.m_128469_("pendingOutput").m_128456_()
                        || ItemStack.m_41712_(disabled.m_128469_("pendingOutput")).m_41619_(),
                "Disabling pending item cancels it");
        helper.m_177412_();
    }
}
