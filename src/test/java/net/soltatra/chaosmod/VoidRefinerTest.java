package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidRefinerEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J4: a calibrated void refiner draws its 4000 FE base per working tick and turns void dust into a void bar. */
class VoidRefinerTest
{
    @Test
    void refinesVoidDustAtItsBaseDraw()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        BlockPos pos = new BlockPos(6080, 64, 6000);
        level.m_7731_(pos, ModBlocks.VOID_REFINER.get().m_49966_(), 3);
        VoidRefinerEntity refiner = (VoidRefinerEntity) level.m_7702_(pos);
        CompoundTag control = MachineControl.state(refiner);
        control.m_128385_("Dial", control.m_128465_("Target")); // calibrated, as the mod's game tests set it
        IEnergyStorage energy = refiner.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
        refiner.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(ModItems.VOID_DUST.get()), false);
        assertEquals(24_000, energy.receiveEnergy(24_000, false));
        host.tick(1);
        assertEquals(20_000L, refiner.getLongEnergyStored(), "one working tick draws 4000 FE");
        for (int tick = 0; tick < 400 && refiner.getItemHandler().getStackInSlot(1).m_41619_(); tick++)
        {
            energy.receiveEnergy(4_000, false);
            host.tick(1);
        }
        assertTrue(refiner.getItemHandler().getStackInSlot(1).m_150930_(ModItems.VOID_BAR.get()), "void bar out: " + refiner.getItemHandler().getStackInSlot(1));
        assertTrue(refiner.getItemHandler().getStackInSlot(0).m_41619_(), "the dust is used up");
    }
}
