/*
 * Builds the forge with MultiblockFormationTest's shared helpers and runs one transmutation
 * through its ports. Actions first choose the mode and start the machine. The machine reports a
 * missing singularity until the black hole is inserted, and a loop then tops up energy before
 * every tick until the output port gives an item back. The remaining singularity mass is compared
 * with the configured starting mass minus the recipe's massMilli. A second part adds an Escrow
 * list to the machine's saved tag, loads that tag into a fresh entity and counts the escrowed
 * stacks across the input slots.
 */
package net.soltatra.chaosmod;

import static net.soltatra.chaosmod.MultiblockFormationTest.assertFormed;
import static net.soltatra.chaosmod.MultiblockFormationTest.build;
import static net.soltatra.chaosmod.MultiblockFormationTest.port;
import static net.soltatra.chaosmod.MultiblockFormationTest.settled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.horizon.HorizonConfig;
import net.soltatra.chaosmod.horizon.HorizonMachineEntity;
import net.soltatra.chaosmod.horizon.HorizonProcessRecipe;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.stellar.StellarContent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built Event Horizon Forge in transmutation mode takes a black hole, a darklight bar and darklight liquid through its ports, turns the bar into a nova fragment and draws the recipe's mass from the installed singularity. */
class EventHorizonForgeTest
{
    @Test
    void transmutationDrawsMassFromTheSingularity()
    {
        // build uses the offset 9800; the absolute port coordinates passed to port below only
        // match ports of a structure built at that offset.
        HorizonMachineEntity machine = build("event_horizon_forge", 9800, HorizonMachineEntity.class);
        assertFormed(machine::snapshot);
        // The recipe is fetched by id only for duration(0) and massMilli(0), so the loop bound and
        // the mass check follow the recipe data instead of fixed numbers.
        HorizonProcessRecipe recipe = (HorizonProcessRecipe) machine.m_58904_().m_7465_().m_44043_(new ResourceLocation("chaosmod", "event_horizon/event_horizon_transmutation")).orElseThrow();
        // && short-circuits, so start (action 0) is attempted only if choosing transmutation
        // (action 2) returned true.
        assertTrue(machine.action(2) && machine.action(0), "transmutation, start");
        // Starting before any black hole is inserted is expected to report missing_singularity
        // rather than refuse the start.
        assertEquals("missing_singularity", settled(machine::snapshot, "State"), "no black hole yet");
        IItemHandler input = port(9802, 81, 30, ForgeCapabilities.ITEM_HANDLER);
        assertTrue(input.insertItem(0, new ItemStack(ModItems.BLACKHOLE.get()), false).m_41619_());
        assertTrue(input.insertItem(1, new ItemStack(ModItems.DARKLIGHT_BAR.get()), false).m_41619_());
        assertTrue(input.insertItem(9, new ItemStack(ModItems.FLUX_CRYSTAL.get(), 64), false).m_41619_());
        IFluidHandler fluid = port(9803, 81, 31, ForgeCapabilities.FLUID_HANDLER);
        assertEquals(250, fluid.fill(new FluidStack(StellarContent.DARKLIGHT_LIQUID.get(), 250), IFluidHandler.FluidAction.EXECUTE));
        IEnergyStorage power = port(9804, 81, 30, ForgeCapabilities.ENERGY);
        IItemHandler output = port(9803, 80, 30, ForgeCapabilities.ITEM_HANDLER);
        ItemStack made = ItemStack.f_41583_;
        // The loop is bounded by the recipe's duration plus 20 spare ticks and ends as soon as the
        // output slot gives something back.
        for (int t = 0; t < recipe.duration(0) + 20 && made.m_41619_(); t++)
        {
            // Integer.MAX_VALUE is offered before each tick so power never limits progress; the
            // port takes only what it can accept.
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
            made = output.extractItem(0, 64, false);
        }
        assertTrue(made.m_150930_(ModItems.NOVA_FRAGMENT.get()), String.valueOf(machine.snapshot()));
        // Mass is kept in thousandths: if SINGULARITY_MASS were 5, the singularity would start at
        // 5,000 and, after one craft, hold 5,000 - massMilli(0).
        assertEquals(HorizonConfig.SINGULARITY_MASS.get() * 1000 - recipe.massMilli(0), HorizonMachineEntity.mass(machine.items.getStackInSlot(HorizonMachineEntity.SINGULARITY_SLOT)));
        assertTrue(machine.tank.isEmpty() && input.getStackInSlot(1).m_41619_(), "the bar and the liquid are used up");

        // An older save's escrowed stacks go to a free input slot when the first one is taken.
        machine.items.setStackInSlot(0, new ItemStack(Items.f_42594_, 64));
        // The escrow list is added to this machine's own saved tag and then loaded into a new
        // entity with the same position and state.
        CompoundTag saved = machine.m_187482_();
        ListTag escrow = new ListTag();
        escrow.add(new ItemStack(Items.f_42415_, 3).m_41739_(new CompoundTag()));
        saved.m_128365_("Escrow", escrow);
        HorizonMachineEntity loaded = new HorizonMachineEntity(machine.m_58899_(), machine.m_58900_());
        loaded.m_142466_(saved);
        int diamonds = 0;
        // The count covers INPUT_START up to but not including INPUT_END, so it passes whichever
        // free input slot receives the 3 diamonds.
        for (int s = HorizonMachineEntity.INPUT_START; s < HorizonMachineEntity.INPUT_END; s++) if (loaded.items.getStackInSlot(s).m_150930_(Items.f_42415_)) diamonds += loaded.items.getStackInSlot(s).m_41613_();
        assertEquals(3, diamonds, "no escrowed item is lost");
    }
}
