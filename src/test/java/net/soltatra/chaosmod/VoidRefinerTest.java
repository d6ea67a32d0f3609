/*
 * Runs three tests on the void refiner block entity, fed through the Forge energy and item
 * capabilities on its top face. The first shows that an output slot holding another item stops
 * work without drawing energy, and that clearing it brings the 4000 FE draw back. The second
 * breaks a charged refiner, checks it drops as its own item, and places that item again to see the
 * stored energy return. The third feeds one void dust and tops up energy each tick until a void
 * bar comes out.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.VoidRefinerEntity;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A calibrated void refiner draws its 4000 FE base per working tick and turns void dust into a void bar. */
class VoidRefinerTest
{
    /**
     * Places a fresh refiner with update flag 3 and sets its control tag so that it will work; the
     * first two tests build their refiner this way.
     */
    private static VoidRefinerEntity calibrated(ServerLevel level, BlockPos pos)
    {
        level.m_7731_(pos, ModBlocks.VOID_REFINER.get().m_49966_(), 3);
        VoidRefinerEntity refiner = (VoidRefinerEntity) level.m_7702_(pos);
        CompoundTag control = MachineControl.state(refiner);
        control.m_128385_("Dial", control.m_128465_("Target")); // calibrated, as the mod's game tests set it
        return refiner;
    }

    @Test
    void outputHoldingAnotherItemStopsWorkWithoutDrawingEnergy()
    {
        Host host = Host.start(true);
        VoidRefinerEntity refiner = calibrated(host.overworld(), new BlockPos(12000, 64, 12000));
        // The handler is cast to its modifiable form so that the output slot can be set directly;
        // slot 0 is the input and slot 1 the output.
        IItemHandlerModifiable items = (IItemHandlerModifiable) refiner.getItemHandler();
        items.insertItem(0, new ItemStack(ModItems.VOID_DUST.get()), false);
        // An unrelated vanilla item in the output slot leaves no room for the bar.
        items.setStackInSlot(1, new ItemStack(Items.f_42410_));
        refiner.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(24_000, false);
        host.tick(5);
        // The buffer still holds 24000 after five ticks with dust and power, so nothing was drawn.
        assertEquals(24_000L, refiner.getLongEnergyStored(), "a blocked output draws nothing");
        assertEquals(1, items.getStackInSlot(0).m_41613_(), "and keeps the input");
        items.setStackInSlot(1, ItemStack.f_41583_);
        host.tick(1);
        // One working tick takes 4000 FE: 24000 - 4000 = 20000.
        assertEquals(20_000L, refiner.getLongEnergyStored(), "once the output is cleared it works again");
    }

    @Test
    void brokenRefinerDropsItselfWithItsEnergyAndPlacingRestoresIt()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = new BlockPos(12010, 65, 12000);
        // A block is placed underneath so the player later has a top face to click when placing
        // the refiner back.
        level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        VoidRefinerEntity refiner = calibrated(level, pos);
        refiner.getCapability(ForgeCapabilities.ENERGY, Direction.UP).orElseThrow(AssertionError::new).receiveEnergy(24_000, false);
        // The drop list is worked out from the block's state and its entity while the block is
        // still in place; exactly one stack is expected.
        List<ItemStack> drops = Block.m_49869_(level.m_8055_(pos), level, pos, refiner);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).m_150930_(ModItems.VOID_REFINER.get()), "the refiner drops itself: " + drops);
        // The spot is cleared to air so the placement further down has room.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        Vec3 home = player.m_20182_();
        player.m_6021_(12010.5, 65, 12002.5);
        host.tick(1);
        player.m_21008_(InteractionHand.MAIN_HAND, drops.get(0));
        try
        {
            // Using the top face of the block below places the held refiner at pos, and its entity
            // is read from there.
            ClientBoot.useBlock(pos.m_7495_(), Direction.UP);
            VoidRefinerEntity placed = (VoidRefinerEntity) level.m_7702_(pos);
            assertEquals(24_000L, placed.getLongEnergyStored(), "the energy came back with the block");
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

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
        // receiveEnergy returns the amount accepted, so 24000 shows the empty buffer had room for
        // it all.
        assertEquals(24_000, energy.receiveEnergy(24_000, false));
        host.tick(1);
        assertEquals(20_000L, refiner.getLongEnergyStored(), "one working tick draws 4000 FE");
        // Each pass adds 4000 FE to cover one tick's draw, and the loop stops once the output slot
        // holds something or 400 ticks have passed.
        for (int tick = 0; tick < 400 && refiner.getItemHandler().getStackInSlot(1).m_41619_(); tick++)
        {
            energy.receiveEnergy(4_000, false);
            host.tick(1);
        }
        assertTrue(refiner.getItemHandler().getStackInSlot(1).m_150930_(ModItems.VOID_BAR.get()), "void bar out: " + refiner.getItemHandler().getStackInSlot(1));
        assertTrue(refiner.getItemHandler().getStackInSlot(0).m_41619_(), "the dust is used up");
    }
}
