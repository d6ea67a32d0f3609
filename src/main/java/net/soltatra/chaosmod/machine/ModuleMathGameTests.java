/*
 * Runs two Forge game tests on the refiner's upgrade math, each filling a RefinerInventory with
 * module stacks and comparing MachineUpgrades, RefinerStability and EnergyDisplay results against
 * fixed expected numbers. Each check passes a condition and a message to helper.m_246336_, and
 * each test calls helper.m_177412_ after its last check. The tests share no state and both use the
 * control_test template.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.entity.MachineUpgrades;
import net.soltatra.chaosmod.block.entity.RefinerInventory;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.energy.EnergyDisplay;
import net.soltatra.chaosmod.item.ModMachineModules;
import net.soltatra.chaosmod.item.custom.MachineModuleItem;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public class ModuleMathGameTests {

    @GameTest(m_177046_ = "control_test")
    public static void independentModuleEfficiencies(GameTestHelper helper) {
        RefinerInventory inv = new RefinerInventory(() -> 4);
        // Slots 3, 4 and 5 get one speed, energy and stability module, each looked up with 6 in
        // its ModMachineModules list; every MachineUpgrades call below is passed the same 3 and 4.
        inv.setStackInSlot(3, new ItemStack(ModMachineModules.SPEED.get(6).get()));
        inv.setStackInSlot(4, new ItemStack(ModMachineModules.ENERGY.get(6).get()));
        inv.setStackInSlot(5, new ItemStack(ModMachineModules.STABILITY.get(6).get()));
        for (MachineModuleItem.Kind kind : MachineModuleItem.Kind.values())
            helper.m_246336_(MachineUpgrades.coverage(inv, 3, 4, kind) == 1.0D, "Each category independently caps at demand");
        helper.m_246336_(MachineUpgrades.work(inv, 3, 4) == 300, "Maximum speed is 3x");
        // The expected 1300 fits a quarter of 1000 × 3^1.5 ≈ 5196.2, rounded up.
        helper.m_246336_(MachineUpgrades.energyCost(1000L, inv, 3, 4) == 1300L,
                "Energy includes speed to power 1.5 and 75 percent reduction");
        inv.extractItem(4, 1, false);
        // With only speed left, the expected 5197 is that same product 5196.2 rounded up.
        helper.m_246336_(MachineUpgrades.energyCost(1000L, inv, 3, 4) == 5197L,
                "Removing energy module recalculates immediately");
        helper.m_246336_(MachineUpgrades.coverage(inv, 3, 4,
                MachineModuleItem.Kind.STABILITY) == 1.0D, "Other category unchanged");
        // With both modules gone, cost and work must fall back to the plain 1000 and 100.
        inv.extractItem(3, 1, false);
        helper.m_246336_(MachineUpgrades.energyCost(1000L, inv, 3, 4) == 1000L
                && MachineUpgrades.work(inv, 3, 4) == 100, "Removing speed restores baseline");
        // 12 of 24 gives 12 / 24 = 0.5.
        helper.m_246336_(MachineUpgrades.efficiency(12, 24) == 0.5D,
                "Half demand gives half efficiency");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "control_test")
    public static void stabilityAndLongEnergy(GameTestHelper helper) {
        RefinerInventory inv = new RefinerInventory();
        inv.setStackInSlot(3, new ItemStack(ModMachineModules.STABILITY.get(6).get()));
        RefinerStability stability =
                new RefinerStability();
        // The 300 passed here matches the work value a full speed module produced in the first
        // test.
        for (int i = 0; i < 100; i++) stability.process(0, inv, 300);
        CompoundTag saved = new CompoundTag();
        stability.save(saved);
        // The saved value may differ from 39970 by 1 either way.
        helper.m_246336_(Math.abs(saved.m_128451_("refinerStability") - 39970) <= 1,
                "90 percent reduction and speed applied only once");
        RefinerStability copy =
                new RefinerStability();
        copy.load(saved);
        // Both run identical calls from the same saved state, so equal tags mean load restored
        // everything save wrote.
        for (int i = 0; i < 100; i++) {
            stability.process(0, inv, 300);
            copy.process(0, inv, 300);
        }
        CompoundTag originalTag = new CompoundTag();
        CompoundTag copyTag = new CompoundTag();
        stability.save(originalTag); copy.save(copyTag);
        helper.m_246336_(originalTag.equals(copyTag), "Fractional loss survives saves");
        // With the stored value forced to 1, twenty more calls must deplete it even with the
        // stability module present.
        originalTag.m_128405_("refinerStability", 1); copy.load(originalTag);
        for (int i = 0; i < 20; i++) copy.process(0, inv, 300);
        helper.m_246336_(copy.depleted(), "Stability still reaches zero with full modules");
        ItemStack item =
                new ItemStack(Items.f_41905_);
        // 100,000,000,000 exceeds the int maximum of 2,147,483,647, so it only reads back whole if
        // kept as a long.
        item.m_41784_().m_128356_("energy", 100_000_000_000L);
        helper.m_246336_(EnergyDisplay.stored(item) == 100_000_000_000L,
                "Legacy energy tooltip preserves long precision");
        helper.m_177412_();
    }
}
