/*
 * Opens an augmentor placed beside the player, with two tier-1 cores in its first slot. The client
 * selects Health by sending its ordinal as a button id, then presses button 100 to apply, twice:
 * once with no energy and once after 50,000 FE are added. Data slot 4 of the client's menu carries
 * the status the screen shows. The finally block closes the screen, removes the Health entry from
 * the player's augment data and syncs the player.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.soltatra.chaosmod.augmentation.Augment;
import net.soltatra.chaosmod.augmentation.AugmentData;
import net.soltatra.chaosmod.augmentation.AugmentEvents;
import net.soltatra.chaosmod.augmentation.AugmentorEntity;
import net.soltatra.chaosmod.augmentation.AugmentorMenu;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModGuardianCores;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** In the augmentor's screen a player picks Health (tier 1) and applies it: one tier-1 core and 2*10,000 FE are taken and max health rises by 2; without the FE nothing is taken. */
class DimensionalAugmentorTest
{
    @Test
    void applyingHealthSpendsCoreAndEnergyAndRaisesMaxHealth()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        BlockPos pos = player.m_20183_().m_7918_(-3, 1, 4);
        host.overworld().m_7731_(pos, ModBlocks.DIMENSIONAL_AUGMENTOR.get().m_49966_(), 3);
        AugmentorEntity augmentor = (AugmentorEntity) host.overworld().m_7702_(pos);
        augmentor.items.insertItem(0, new ItemStack(ModGuardianCores.CORES.get(1).get(), 2), false);
        float health = player.m_21233_();
        ClientBoot.useBlock(pos, Direction.UP);
        host.tick(1);
        int id = assertInstanceOf(AugmentorMenu.class, player.f_36096_).f_38840_;
        try
        {
            mc.f_91072_.m_105208_(id, Augment.HEALTH.ordinal());
            // With no energy stored the apply is refused: the level stays 0, both cores stay in
            // the slot, and the client sees status 6.
            mc.f_91072_.m_105208_(id, 100);
            host.tick(1);
            assertEquals(0, AugmentData.level(player, Augment.HEALTH), "too little energy");
            AugmentorMenu view = assertInstanceOf(AugmentorMenu.class, mc.f_91074_.f_36096_);
            assertEquals(6, view.data.m_6413_(4), "the screen's status: too little energy");
            assertEquals(2, augmentor.items.getStackInSlot(0).m_41613_());
            // 50,000 FE covers the 20,000 cost, leaving the 30,000 asserted below.
            augmentor.power.receiveEnergy(50_000, false);
            mc.f_91072_.m_105208_(id, 100);
            host.tick(1);
            assertEquals(1, AugmentData.level(player, Augment.HEALTH));
            assertEquals(1, augmentor.items.getStackInSlot(0).m_41613_());
            assertEquals(30_000L, augmentor.getLongEnergyStored());
            // Exact float equality holds because one Health level adds exactly 2.0 to the max
            // health read before the screen opened.
            assertEquals(health + 2.0F, player.m_21233_());
            assertEquals(1, view.data.m_6413_(4), "the screen's status: done");
        }
        finally
        {
            ClientBoot.closeScreen();
            AugmentData.data(player).m_128473_(Augment.HEALTH.key());
            AugmentEvents.sync(player);
        }
    }
}
