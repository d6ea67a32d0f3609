package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.ProcessingMachineEntity;
import net.soltatra.chaosmod.machine.ProcessingMachineMenu;
import net.soltatra.chaosmod.machine.ProcessingMachineScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** J10: using a lathe opens its menu and screen; two steel bars shift-clicked in and powered become two steel rods. */
class ProcessingMachineTest
{
    @Test
    void latheTurnsShiftClickedBarsIntoRods()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        Vec3 home = player.m_20182_();
        BlockPos pos = new BlockPos(6160, 64, 6000);
        host.overworld().m_7731_(pos, ModBlocks.LATHE.get().m_49966_(), 3);
        ProcessingMachineEntity lathe = (ProcessingMachineEntity) host.overworld().m_7702_(pos);
        player.m_6021_(6160.5, 64, 6002.5);
        player.m_150109_().m_6836_(9, new ItemStack(ModItems.STEEL_BAR.get(), 2));
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            ProcessingMachineMenu menu = assertInstanceOf(ProcessingMachineMenu.class, player.f_36096_);
            assertInstanceOf(ProcessingMachineScreen.class, mc.f_91080_);
            mc.f_91072_.m_171799_(menu.f_38840_, 0, 0, ClickType.QUICK_MOVE, mc.f_91074_); // menu slot 0 = inventory slot 9
            assertEquals(2, lathe.getItemHandler().getStackInSlot(0).m_41613_(), "the bars went into the first input");
            IEnergyStorage energy = lathe.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new);
            for (int tick = 0; tick < 300 && lathe.getItemHandler().getStackInSlot(3).m_41619_(); tick++)
            {
                energy.receiveEnergy(1_000, false);
                host.tick(1);
            }
            ItemStack out = lathe.getItemHandler().getStackInSlot(3);
            assertTrue(out.m_150930_(ModItems.STEEL_ROD.get()) && out.m_41613_() == 2, "two steel rods out: " + out);
            assertTrue(lathe.getItemHandler().getStackInSlot(0).m_41619_());
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
