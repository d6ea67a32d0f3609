/*
 * Game tests for the shared power budget of machine upgrade slots. The first test runs the same
 * steps on an extractor and a refiner inventory built with tier 1, then checks that a save round
 * trip keeps the result. The second test checks that, for each tier from 0 to 6, a refiner's three
 * slots starting at slot 3 accept that tier's SPEED module. Each assertion fails the test with its
 * message when false. succeed runs only if every assertion held.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.entity.ExtractorInventory;
import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.RefinerInventory;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.items.ItemStackHandler;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ModuleBudgetGameTests {
    @GameTest(m_177046_ = "control_test")
    public static void sharedBudgetRejectsExcessPower(GameTestHelper helper) {
        for (boolean extractor : new boolean[]{false, true}) {
            ItemStackHandler inventory = extractor ? new ExtractorInventory(() -> 1) : new RefinerInventory(() -> 1);
            // The test takes slot 28 as the extractor's first upgrade slot and slot 3 as the
            // refiner's. SPEED index 2 is used twice and STABILITY index 1 is the module that
            // should overflow.
            int firstUpgrade = extractor ? 28 : 3; ItemStack stellar = new ItemStack((ItemLike) ModMachineModules.SPEED.get(2).get()); ItemStack extra = new ItemStack((ItemLike) ModMachineModules.STABILITY.get(1).get());
            helper.m_246336_(inventory.insertItem(firstUpgrade, stellar.m_41777_(), false).m_41619_(), "First Stellar module fits");
            helper.m_246336_(inventory.insertItem(firstUpgrade + 1, stellar.m_41777_(), false).m_41619_(), "Second Stellar reaches six power");
            // The check passes only if the third slot refuses a module from a different category
            // once two SPEED modules are in.
            helper.m_246336_(!inventory.isItemValid(firstUpgrade + 2, extra), "Shared budget blocks another category too");
            helper.m_246336_(!inventory.insertItem(firstUpgrade + 2, extra.m_41777_(), true).m_41619_(), "Automation simulation rejects excess power");
            // A real insert must also hand the stack back and leave the slot empty.
            helper.m_246336_(!inventory.insertItem(firstUpgrade + 2, extra.m_41777_(), false).m_41619_() && inventory.getStackInSlot(firstUpgrade + 2).m_41619_(), "Actual insertion preserves rejected item");
            inventory.extractItem(firstUpgrade + 1, 1, false);
            // The original extra stack is inserted here, not a copy, into the slot just emptied.
            helper.m_246336_(inventory.insertItem(firstUpgrade + 1, extra, false).m_41619_(), "Removing module immediately frees power");
            // ENERGY index 0 must then fit in the third slot beside the other two modules.
            helper.m_246336_(inventory.insertItem(firstUpgrade + 2, new ItemStack((ItemLike) ModMachineModules.ENERGY.get(0).get()), false).m_41619_(), "Mixed tiers and categories fit at 3+2+1");
            // Swapping in SPEED index 1 at the first slot must be accepted while every slot is
            // full.
            helper.m_246336_(MachineUpgrades.accepts(inventory, firstUpgrade, firstUpgrade, new ItemStack((ItemLike) ModMachineModules.SPEED.get(1).get()), 1), "Replacement excludes the module being replaced");

            ItemStackHandler restored = extractor ? new ExtractorInventory(() -> 1) : new RefinerInventory(() -> 1);
            // Slot contents are copied through serializeNBT into a fresh inventory of the same
            // kind.
            restored.deserializeNBT(inventory.serializeNBT());
            helper.m_246336_(restored.getStackInSlot(firstUpgrade + 2).m_41613_() == 1, "Installed modules survive saves");
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void threeMatchingTierModulesFit(GameTestHelper helper) {
        for (int tier = 0; tier < 7; tier++) {
            int fixedTier = tier;
            // The tier supplier reads the loop's final copy, which stays fixed for each inventory.
            RefinerInventory inventory = new RefinerInventory(() -> fixedTier);
            for (int slot = 3; slot < 6; slot++)
                helper.m_246336_(inventory.insertItem(slot, new ItemStack((ItemLike) ModMachineModules.SPEED.get(fixedTier).get()), false).m_41619_(), "Three own-tier modules fit exactly");
        }
        helper.m_177412_();
    }
}
