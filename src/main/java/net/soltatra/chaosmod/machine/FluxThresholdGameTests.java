/*
 * Checks RefinerStability's crystal refill rules in GameTests. Each case builds a fresh
 * RefinerStability and an ItemStackHandler and sets the stored level through load with the
 * "refinerStability" key. It then calls refill, process, save or display and checks the results
 * and the crystal count. Slot indices 2 and 27 both run through every case.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

/** Forge GameTests for exhaustive Flux progression thresholds. */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class FluxThresholdGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void exactThresholdsForEveryTier(GameTestHelper helper) {
        // Per-tier gains of a plain Flux crystal. An empowered crystal counts eight times as much,
        // capped at 40000, the level these tests treat as full.
        int[] gains = {10000, 6000, 4000, 2000, 800, 400, 200};
        for (int slot : new int[]{2, 27}) {
            for (int tier = 0; tier < gains.length; tier++) {
                for (boolean empowered : new boolean[]{false, true}) {
                    RefinerStability stability = new RefinerStability(slot);
                    // A size of slot + 4 keeps the stabilizer index inside the handler for both 2
                    // and 27.
                    ItemStackHandler inventory = new ItemStackHandler(slot + 4);
                    inventory.setStackInSlot(slot, new ItemStack(empowered
                            ? ModItems.EMPOWERED_FLUX_CRYSTAL.get() : ModItems.FLUX_CRYSTAL.get(), 2));
                    // Tier 0 plain gives 10000, so the level is 30001 below and 30000 at the
                    // threshold. Tier 0 empowered gives 80000, capped to 40000, so 1 and 0. Tier 6
                    // empowered gives 1600.
                    int threshold = Math.min(40000, gains[tier] * (empowered ? 8 : 1));

                    CompoundTag belowNbt = new CompoundTag();
                    // The missing amount is one short of the crystal's gain, so refill must return
                    // false and leave both crystals.
                    belowNbt.m_128405_("refinerStability", 40000 - threshold + 1);
                    stability.load(belowNbt);
                    helper.m_246336_(!stability.refill(tier, inventory) && inventory.getStackInSlot(slot).m_41613_() == 2,
                            "Never consume above exact recovery threshold");

                    CompoundTag thresholdNbt = new CompoundTag();
                    // Here exactly the gain is missing, so one crystal must bring the bar to full,
                    // read as 10000 by display().
                    thresholdNbt.m_128405_("refinerStability", 40000 - threshold);
                    stability.load(thresholdNbt);
                    helper.m_246336_(stability.refill(tier, inventory) && stability.display() == 10000
                            && inventory.getStackInSlot(slot).m_41613_() == 1,
                            "Consume exactly one at threshold and fill to 100%");
                    // This runs on the same object right after the fill, with one crystal still in
                    // the slot.
                    helper.m_246336_(!stability.refill(tier, inventory), "Full bar cannot consume another crystal");
                }
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void lastMomentRecoveryAndFailure(GameTestHelper helper) {
        for (int slot : new int[]{2, 27}) {
            for (int tier = 0; tier <= 1; tier++) {
                RefinerStability stability = new RefinerStability(slot);
                ItemStackHandler inventory = new ItemStackHandler(slot + 4);
                CompoundTag nearZero = new CompoundTag();
                // Level 1 is the lowest nonzero value; without a crystal, process(tier, inventory,
                // 100) is expected to leave it depleted.
                nearZero.m_128405_("refinerStability", 1);
                stability.load(nearZero);
                inventory.setStackInSlot(slot, new ItemStack(ModItems.EMPOWERED_FLUX_CRYSTAL.get()));
                stability.process(tier, inventory, 100);
                helper.m_246336_(!stability.depleted() && stability.display() == 10000
                        && inventory.getStackInSlot(slot).m_41619_(),
                        "Empowered saves Basic/Void at zero in both machine inventories");

                // Reloading the same tag resets the level to 1, while the single crystal was used
                // up by the first call.
                stability.load(nearZero);
                stability.process(tier, inventory, 100);
                helper.m_246336_(stability.depleted(), "Without a crystal the existing failure condition remains");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void condensateRecoveryAndPersistence(GameTestHelper helper) {
        // Tiers 0 to 3 restore the whole 40000 and later tiers less, so the level is set to 40000
        // minus the gain: 0 for tier 0, 32000 for tier 6.
        int[] gains = {40000, 40000, 40000, 40000, 32000, 16000, 8000};
        for (int tier = 0; tier < gains.length; tier++) {
            for (int slot : new int[]{2, 27}) {
                RefinerStability stability = new RefinerStability(slot);
                ItemStackHandler inventory = new ItemStackHandler(slot + 4);
                inventory.setStackInSlot(slot, new ItemStack(ModItems.REALITY_CONDENSATE.get(), 2));
                helper.m_246336_(RefinerStability.isFlux(inventory.getStackInSlot(slot)), "Existing stabilizer accepts condensate");
                helper.m_246336_(!stability.refill(tier, inventory), "No consumption at full stability");
                CompoundTag nbt = new CompoundTag();
                nbt.m_128405_("refinerStability", 40000 - gains[tier]);
                stability.load(nbt);
                helper.m_246336_(stability.refill(tier, inventory) && stability.display() == 10000
                        && inventory.getStackInSlot(slot).m_41613_() == 1, "Exact tier recovery consumes one");
                CompoundTag persisted = new CompoundTag();
                // The save and load round trip into a new instance must keep the full level, so
                // the remaining condensate is not taken again.
                stability.save(persisted);
                RefinerStability reloaded = new RefinerStability(slot);
                reloaded.load(persisted);
                helper.m_246336_(reloaded.display() == 10000 && !reloaded.refill(tier, inventory),
                        "Saved recovery does not repeat");
            }
        }
        helper.m_177412_();
    }
}
