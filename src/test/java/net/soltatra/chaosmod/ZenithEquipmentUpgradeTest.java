/*
 * Runs three equipment tests with the host's player. Sneak-using the bow from BOWS entry 7 with 10
 * zenith bars in inventory slot 9 leaves its level at 0 and ends with the cost message; with 20
 * bars it buys level 1 and leaves 4. The next test fits a full nova set and then a full zenith
 * set, and checks that the armour value does not drop. The last aims a sneaking chaos pickaxe
 * straight up at a charged viewer block and checks that the mined item keeps its data. Each
 * finally clears what the test changed on the player.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.item.ZenithEquipmentUpgrades;
import net.soltatra.chaosmod.viewer.ViewerContent;
import net.soltatra.chaosmod.viewer.ViewerEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Sneak-using a zenith bow pays its level's zenith bars from the inventory and raises its level; too few bars take nothing and say the cost. */
class ZenithEquipmentUpgradeTest
{
    @Test
    void sneakUseBuysTheNextLevelOnlyWithEnoughBars()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        ItemStack bow = new ItemStack(ModTierEquipment.BOWS.get(7).get());
        player.m_21008_(InteractionHand.MAIN_HAND, bow);
        player.m_150109_().f_35974_.set(9, new ItemStack(ModItems.ZENITH_BAR.get(), 10));
        player.m_20260_(true);
        try
        {
            // The use is routed through the server player's game mode while sneaking is set, which
            // is the same path a real right-click takes.
            player.f_8941_.m_6261_(player, player.m_9236_(), bow, InteractionHand.MAIN_HAND);
            assertEquals(0, ZenithEquipmentUpgrades.level(bow), "10 bars are short of the first level's 16");
            assertEquals(10, player.m_150109_().f_35974_.get(9).m_41613_());
            // The newest message is compared with the cost tooltip's translation key.
            assertEquals("tooltip.chaosmod.zenith_equipment_cost", player.standinMessages().get(player.standinMessages().size() - 1).getString());
            // The same stack is raised to 20 in place, so after the 16-bar cost it holds 20 - 16 =
            // 4.
            player.m_150109_().f_35974_.get(9).m_41764_(20);
            player.f_8941_.m_6261_(player, player.m_9236_(), bow, InteractionHand.MAIN_HAND);
            assertEquals(1, ZenithEquipmentUpgrades.level(bow));
            assertEquals(4, player.m_150109_().f_35974_.get(9).m_41613_(), "16 bars paid");
        }
        finally
        {
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_150109_().f_35974_.set(9, ItemStack.f_41583_);
        }
    }

    @Test
    void fullZenithSetArmoursNoWorseThanNova()
    {
        Host host = Host.start(true);
        ServerPlayer player = LivePlayer.of(host);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        Item[] nova = {ModItems.NOVA_HELMET.get(), ModItems.NOVA_CHESTPLATE.get(), ModItems.NOVA_LEGGINGS.get(), ModItems.NOVA_BOOTS.get()};
        Item[] zenith = {ModItems.ZENITH_HELMET.get(), ModItems.ZENITH_CHESTPLATE.get(), ModItems.ZENITH_LEGGINGS.get(), ModItems.ZENITH_BOOTS.get()};
        try
        {
            for (int i = 0; i < 4; i++) player.m_8061_(slots[i], new ItemStack(nova[i]));
            // A tick lets the armour attribute update from the new equipment before it is read.
            host.tick(1);
            int novaArmor = player.m_21230_();
            for (int i = 0; i < 4; i++) player.m_8061_(slots[i], new ItemStack(zenith[i]));
            host.tick(1);
            // The armour attribute stops at 30, which a full nova set already reaches.
            assertTrue(player.m_21230_() >= novaArmor, "zenith at level 0 gives " + player.m_21230_() + ", nova " + novaArmor);
        }
        finally
        {
            for (EquipmentSlot slot : slots) player.m_8061_(slot, ItemStack.f_41583_);
            host.tick(1);
        }
    }

    @Test
    void chaosPickaxeAreaUseKeepsATaggedDrop()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        BlockPos viewer = new BlockPos(17700, 203, -17700);
        level.m_7731_(viewer, ViewerContent.BLOCK.get().m_49966_(), 3);
        ((ViewerEntity) level.m_7702_(viewer)).energy.setEnergy(5000L);
        ItemStack pickaxe = new ItemStack(ModItems.CHAOS_PICKAXE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, pickaxe);
        player.m_6021_(17700.5, 200, -17699.5);
        // Pitch -90 points straight up, and the viewer sits just above the player's column, so it
        // is the looked-at block.
        player.m_146926_(-90.0F);
        player.m_20260_(true);
        try
        {
            player.f_8941_.m_6261_(player, level, pickaxe, InteractionHand.MAIN_HAND);
            assertTrue(level.m_8055_(viewer).m_60795_(), "the looked-at viewer is mined");
            // The mined viewer is searched for in the inventory's main stacks; an empty stack
            // stands in when none is there, and that fails the tag check.
            ItemStack mined = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ViewerContent.BLOCK.get().m_5456_())).findFirst().orElse(ItemStack.f_41583_);
            assertTrue(mined.m_41782_(), "the viewer item keeps its stored energy and token");
            // Setting the count to 0 empties that inventory stack so later tests don't see the
            // viewer.
            mined.m_41764_(0);
        }
        finally
        {
            player.m_20260_(false);
            player.m_146926_(0.0F);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            player.m_36335_().m_41527_(pickaxe.m_41720_());
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }
}
