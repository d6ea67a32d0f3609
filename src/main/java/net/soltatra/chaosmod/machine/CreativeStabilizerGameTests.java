/*
 * Game tests showing that a Creative Stabilizer keeps machine stability at 10000 and is never used
 * up. The stability helper builds a save tag with a chosen stability and non-zero remainders, so a
 * test can tell when loading or protection clears them. The tests cover: RefinerStability
 * directly, across two slot positions and tiers 0 to 6, including a save and reload; refill order
 * in dense handlers and in the grown stabilizer handlers of RefineryEntity and
 * IndustrialExtractorEntity; a placed ChaoticExtractorEntity running with speed modules for 200
 * ticks; and a machine without protection at zero stability, which must leave its position.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ChaoticExtractorEntity;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.extractor.ExtractorContent;
import net.soltatra.chaosmod.extractor.ExtractorPart;
import net.soltatra.chaosmod.extractor.IndustrialExtractorEntity;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class CreativeStabilizerGameTests {
    /**
     * Uses the key names the machines read on load. The remainders 0.75 and 7 are deliberately
     * non-zero, so a later save showing machineLossRemainder 0.0 proves protection cleared the
     * loss debt rather than keeping it.
     */
    private static CompoundTag stability(int value) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("refinerStability", value);
        tag.m_128347_("machineLossRemainder", 0.75D);
        tag.m_128405_("machineRecoveryRemainder", 7);
        return tag;
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "creative_stabilizer")
    public static void creativeIsPermanentAtAllTiersAndAfterReload(GameTestHelper helper) {
        // Tries the stabilizer at slot 2 and at slot 27. The handler is sized slot + 4 (6 or 31
        // slots), so each slot index is always in range.
        for (int slot : new int[] {2, 27}) {
            for (int tier = 0; tier < 7; tier++) {
                ItemStackHandler inventory = new ItemStackHandler(slot + 4);
                inventory.setStackInSlot(slot, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));

                // The constructor receives the slot holding the Creative Stabilizer, and this
                // RefinerStability reads that slot from the handler.
                RefinerStability state = new RefinerStability(slot);
                state.load(stability(0));
                // State is loaded at zero stability. protectCreative must succeed and raise
                // display to 10000 at once, before any process call could hit the zero-stability
                // failure.
                helper.m_246336_(state.protectCreative(inventory) && state.display() == 10000,
                        "A zero-stability save is protected before the failure guard");
                // One hundred refill and process rounds with work 10000 at each tier. After every
                // round, display must stay 10000 and the stabilizer stack must still count 1.
                for (int step = 0; step < 100; step++) {
                    state.refill(tier, inventory);
                    state.process(tier, inventory, 10000);
                    helper.m_246336_(state.display() == 10000
                                    && inventory.getStackInSlot(slot).m_41613_() == 1,
                            "Creative remains installed at 100% under high work");
                }

                CompoundTag saved = new CompoundTag();
                state.save(saved);
                RefinerStability restored = new RefinerStability(slot);
                restored.load(saved);
                // A fresh object loads the saved tag and processes once. It must stay at 10000,
                // and the tag written by the protected state must hold a 0.0 loss remainder
                // instead of the 0.75 it was loaded with.
                restored.process(tier, inventory, 10000);
                helper.m_246336_(restored.display() == 10000
                                && saved.m_128459_("machineLossRemainder") == 0.0D,
                        "Reload preserves protection without accumulated loss debt");

                // Clearing the slot and loading stability 1 shows that, without Creative, the same
                // heavy process call still leaves the state depleted.
                inventory.setStackInSlot(slot, ItemStack.f_41583_);
                restored.load(stability(1));
                restored.process(tier, inventory, 10000);
                helper.m_246336_(restored.depleted(),
                        "Removing Creative restores the existing zero-stability failure condition");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "creative_stabilizer")
    public static void creativeTakesPriorityAcrossDenseAndSparseInventories(GameTestHelper helper) {
        // Dense three-slot layout: four crystals in slot 0, an empty slot 1 and Creative in slot
        // 2. The crystals come first in slot order, so consuming one would reveal a scan that
        // stops at the first consumable.
        ItemStackHandler inventory = new ItemStackHandler(3);
        inventory.setStackInSlot(0, new ItemStack(ModItems.EMPOWERED_FLUX_CRYSTAL.get(), 4));
        inventory.setStackInSlot(2, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        RefinerStability state = new RefinerStability();
        state.load(stability(0));
        // With 3 as the last argument (the handler size), the refill must reach slot 2 and use
        // Creative while leaving all four crystals.
        state.refillFrom(6, inventory, 3);
        helper.m_246336_(state.display() == 10000
                        && inventory.getStackInSlot(0).m_41613_() == 4
                        && inventory.getStackInSlot(2).m_41613_() == 1,
                "A later Creative slot prevents consumption of an earlier crystal");
        // Once the bar is full, a second refill must report false and still not touch the
        // crystals.
        helper.m_246336_(!state.refillFrom(6, inventory, 3)
                        && inventory.getStackInSlot(0).m_41613_() == 4,
                "A full bar does not fall through to other consumables");

        // A fresh object with no save loaded, processing heavy work across the same handler, must
        // find Creative before using the first crystal.
        RefinerStability processing = new RefinerStability(0);
        processing.processFrom(6, inventory, 10000, inventory, 3);
        helper.m_246336_(processing.display() == 10000
                        && inventory.getStackInSlot(0).m_41613_() == 4,
                "Very high multi-slot work cannot auto-consume the first crystal "
                        + "before finding Creative");

        RefineryEntity refinery = new RefineryEntity(BlockPos.f_121853_,
                ModBlocks.INDUSTRIAL_REFINERY_TERMINAL.get().m_49966_());
        // grow(4) gives the Refinery four stabilizer slots. Only slots 0 and 3 are filled, so
        // slots 1 and 2 are empty gaps that the refill must pass over.
        refinery.stabilizers.grow(4);
        refinery.stabilizers.setStackInSlot(0, new ItemStack(ModItems.EMPOWERED_FLUX_CRYSTAL.get(), 4));
        refinery.stabilizers.setStackInSlot(3, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        refinery.stability.load(stability(0));
        refinery.stabilizers.refill(refinery.stability, 6, 4);
        helper.m_246336_(refinery.getMachineStability() == 10000
                        && refinery.stabilizers.getStackInSlot(0).m_41613_() == 4,
                "Sparse Refinery slots prioritize Creative without scanning empty capacity");

        IndustrialExtractorEntity extractor = new IndustrialExtractorEntity(BlockPos.f_121853_,
                ExtractorContent.block(ExtractorPart.TERMINAL).m_49966_());
        // Same sparse layout as the Refinery check, but with plain FLUX_CRYSTAL, to show the
        // extractor handler gives Creative the same priority.
        extractor.stabilizers.grow(4);
        extractor.stabilizers.setStackInSlot(0, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 4));
        extractor.stabilizers.setStackInSlot(3, new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        extractor.stability.load(stability(0));
        extractor.stabilizers.refill(extractor.stability, 6, 4);
        helper.m_246336_(extractor.getMachineStability() == 10000
                        && extractor.stabilizers.getStackInSlot(0).m_41613_() == 4,
                "Sparse Extractor slots share the same permanent priority");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test",
            m_177043_ = "creative_stabilizer")
    public static void chaoticExtractorRunsAtMaximumSpeedWithoutConsumingCreative(
            GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(2, 150, 2));
        // A real placed machine is used here, because this test depends on its tick, energy and
        // output handling.
        level.m_7731_(pos, ModBlocks.CHAOTIC_EXTRACTOR.get().m_49966_(), 2);
        ChaoticExtractorEntity machine = (ChaoticExtractorEntity) level.m_7702_(pos);
        ItemStackHandler inventory = (ItemStackHandler) machine.getItemHandler();
        // Slot 27 holds Creative, and slots 28 to 30 each take the SPEED entry at index 6.
        inventory.setStackInSlot(27,
                new ItemStack(ModItems.CREATIVE_STABILIZER.get()));
        for (int slot = 28;
                slot < 31; slot++) {
            inventory.setStackInSlot(slot,
                    new ItemStack(ModMachineModules.SPEED.get(6).get()));
        }
        // Copies Target into Dial in the machine's control state, and enables every extraction
        // option, so the machine has work to do on every tick.
        CompoundTag control = MachineControl.state(machine);
        control.m_128385_("Dial", control.m_128465_("Target"));
        for (Item option : machine.extractionOptions()) {
            machine.setExtractionEnabled(option, true);
        }
        // Saves the machine, forces refinerStability to 0 and reloads it. The machine starts at
        // zero, so only the Creative slot can keep it stable.
        CompoundTag saved = machine.m_187482_();
        saved.m_128405_("refinerStability", 0);
        machine.m_142466_(saved);
        // The upgrade slots starting at 28 must add up to 300, which the message calls the maximum
        // 3x speed.
        helper.m_246336_(MachineUpgrades.work(inventory,
                        28, 6) == 300,
                "The regression uses maximum 3x processing speed");

        int produced = 0;
        // Each of the 200 ticks refills energy to the maximum before ticking. The checks then
        // require the same block entity object to remain at pos with stability 10000, and the
        // Creative stack to keep a count of 1.
        for (int tick = 0; tick < 200; tick++) {
            machine.setEnergyFromItem(machine.getLongMaxEnergyStored());
            machine.tick(level, pos, machine.m_58900_());
            helper.m_246336_(level.m_7702_(pos) == machine
                            && machine.getMachineStability() == 10000,
                    "Paid Chaotic extraction never detonates or loses creative stability");
            helper.m_246336_(inventory.getStackInSlot(27)
                            .m_41613_() == 1,
                    "Creative is never consumed");
            // Empties up to 64 items from each of the 27 output slots every tick, so full outputs
            // never stall production, and adds the amounts to produced.
            for (int slot = 0; slot < 27; slot++) {
                produced += inventory.extractItem(slot, 64, false).m_41613_();
            }
            // At tick 100 the zero-stability reload is repeated, so protection is tested again
            // mid-run as well as at the start.
            if (tick == 100) {
                saved = machine.m_187482_();
                saved.m_128405_("refinerStability", 0);
                machine.m_142466_(saved);
            }
        }
        helper.m_246336_(produced > 0,
                "The machine actually processes and produces items throughout the test");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "creative_stabilizer")
    public static void unprotectedExtractorStillFailsAtZero(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos pos = helper.m_177449_(new BlockPos(2, 190, 2));
        level.m_7731_(pos, ModBlocks.CHAOTIC_EXTRACTOR.get().m_49966_(), 2);
        ChaoticExtractorEntity machine = (ChaoticExtractorEntity) level.m_7702_(pos);
        // Same zero-stability reload as above, but with no Creative slot filled. After one tick
        // the block entity at pos must be a different one, and the block must no longer be the
        // Chaotic Extractor.
        CompoundTag saved = machine.m_187482_();
        saved.m_128405_("refinerStability", 0);
        machine.m_142466_(saved);
        machine.tick(level, pos, machine.m_58900_());
        helper.m_246336_(level.m_7702_(pos) != machine
                        && !level.m_8055_(pos).m_60713_(ModBlocks.CHAOTIC_EXTRACTOR.get()),
                "An unprotected zero-stability machine still follows its explosion path");
        helper.m_177412_();
    }
}
