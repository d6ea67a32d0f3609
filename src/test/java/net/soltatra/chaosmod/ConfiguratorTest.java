/*
 * Holds three unrelated item checks. The configurator must open a side screen on sneak-use of a
 * battery. The coordinate teleportation device must refuse to jump while no coordinates are saved,
 * then jump back to them at its full charge. A dropped blackhole must fuse nearby darklight bars
 * into a nova fragment. The first two tests change the player's hand and sneak state, and the
 * device test also changes position, and finally blocks undo each change. Chat results are read
 * through lastMessage.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.logistics.CoordinateTeleportationDevice;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.screen.SideConfigScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** Sneak-using the configurator on a machine opens its side configuration screen on the client. */
class ConfiguratorTest
{
    @Test
    void sneakUseOpensSideScreen()
    {
        Host host = Host.start(true);
        Minecraft mc = host.client();
        ServerPlayer player = mc.hostServerPlayer();
        BlockPos pos = player.m_20183_().m_7918_(2, 0, 2);
        host.overworld().m_7731_(pos, ModBlocks.BASIC_BATTERY.get().m_49966_(), 3);
        host.tick(1);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        player.m_20260_(true);
        try
        {
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            host.tick(1);
            assertInstanceOf(SideConfigScreen.class, mc.f_91080_);
            ClientBoot.closeScreen();
        }
        finally
        {
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void teleportDeviceNeedsSavedCoordinatesThenTakesThePlayerBack()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        BlockPos spot = new BlockPos(15100, 80, 15100);
        host.overworld().m_7731_(spot.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        ItemStack device = new ItemStack(ModItems.COORDINATE_TELEPORTATION_DEVICE.get());
        // The cast needs the stack's energy capability to be a BigEnergyStorage. Filling it to
        // capacity lets the final assert show that one jump drains it to zero.
        BigEnergyStorage energy = (BigEnergyStorage) device.getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        energy.setEnergy(CoordinateTeleportationDevice.capacity());
        player.m_21008_(InteractionHand.MAIN_HAND, device);
        player.m_6021_(15100.5, 80, 15100.5);
        try
        {
            // With nothing saved, the use must leave the energy untouched, so a refused jump costs
            // nothing.
            player.f_8941_.m_6261_(player, player.m_9236_(), device, InteractionHand.MAIN_HAND);
            assertEquals("teleport.chaosmod.missing", lastMessage(player), "no coordinates saved yet");
            assertEquals(CoordinateTeleportationDevice.capacity(), energy.getLongEnergyStored());
            // Sneaking while using saves the current spot, 15100.5, 80, 15100.5, as the target.
            // The sneak flag is dropped straight after so that the next use jumps instead of
            // saving again.
            player.m_20260_(true);
            player.f_8941_.m_6261_(player, player.m_9236_(), device, InteractionHand.MAIN_HAND);
            player.m_20260_(false);
            assertEquals("teleport.chaosmod.saved", lastMessage(player));
            // Moving ten blocks away makes the jump visible: success must put the player exactly
            // back on the saved coordinates.
            player.m_6021_(15110.5, 80, 15100.5);
            player.f_8941_.m_6261_(player, player.m_9236_(), device, InteractionHand.MAIN_HAND);
            assertEquals("teleport.chaosmod.success", lastMessage(player));
            assertEquals(new Vec3(15100.5, 80, 15100.5), player.m_20182_());
            assertEquals(0L, energy.getLongEnergyStored(), "a jump takes the full charge");
        }
        finally
        {
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_36335_().m_41527_(device.m_41720_());
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void droppedBlackholeFusesDarklightBarsIntoANovaFragment()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        // The returned value is discarded; the call is made only for its effect on the level at
        // the drop site, before entities are added there.
        level.m_8055_(new BlockPos(16300, 63, 16300));
        level.m_7967_(new ItemEntity(level, 16300.5, 64, 16300.5, new ItemStack(ModItems.BLACKHOLE.get()), 0, 0, 0));
        level.m_7967_(new ItemEntity(level, 16301.5, 64, 16300.5, new ItemStack(ModItems.DARKLIGHT_BAR.get(), 64), 0, 0, 0));
        // Forty ticks give the blackhole time to pull the bars one block across and fuse them. The
        // 10-block search box around both drops finds the fragment wherever it ends up.
        host.tick(40);
        assertTrue(level.m_45976_(ItemEntity.class, new AABB(16296, 60, 16296, 16306, 70, 16306)).stream()
            .anyMatch(i -> i.m_32055_().m_150930_(ModItems.NOVA_FRAGMENT.get())), "the blackhole pulls the bars in and fuses them");
    }

    /**
     * Returns the text of the newest message the player received. It throws on an empty list, so
     * each caller expects at least one message to have arrived.
     */
    private static String lastMessage(ServerPlayer player)
    {
        return player.standinMessages().get(player.standinMessages().size() - 1).getString();
    }
}
