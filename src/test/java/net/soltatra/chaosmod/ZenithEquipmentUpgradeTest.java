package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.item.ModTierEquipment;
import net.soltatra.chaosmod.item.ZenithEquipmentUpgrades;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J39: sneak-using a zenith bow pays its level's zenith bars from the inventory and raises its level; too few bars take nothing and say the cost. */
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
            player.f_8941_.m_6261_(player, player.m_9236_(), bow, InteractionHand.MAIN_HAND);
            assertEquals(0, ZenithEquipmentUpgrades.level(bow), "10 bars are short of the first level's 16");
            assertEquals(10, player.m_150109_().f_35974_.get(9).m_41613_());
            assertEquals("tooltip.chaosmod.zenith_equipment_cost", player.standinMessages().get(player.standinMessages().size() - 1).getString());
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
}
