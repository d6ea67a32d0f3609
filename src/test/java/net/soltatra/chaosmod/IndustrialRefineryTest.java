/*
 * One test builds the refinery's plan, opens its terminal before the structure has formed, and
 * waits until the snapshot reports it valid and the client screen shows the formed text. It then
 * takes the first refiner recipe with a single ingredient and feeds that ingredient through the
 * input port. Energy is pushed in each tick until the output port gives out a stack, which must
 * match the refinery's own output for the recipe. Last, an item no recipe takes is fed in and must
 * stay in the input slot with the output left empty.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.industrial.RefineryEntity;
import net.soltatra.chaosmod.recipe.StellarRefinerRecipe;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** The viewer-built 5x5x5 Industrial Refinery refines an ingredient fed through its ports into the recipe's result. */
class IndustrialRefineryTest
{
    @Test
    void refinesThroughItsPorts()
    {
        ServerLevel level = Host.start(true).overworld();
        RefineryEntity refinery = MultiblockFormationTest.build("industrial_refinery", 9200, RefineryEntity.class);
        // The port offsets below are added to this corner, at the x passed to build.
        BlockPos origin = new BlockPos(9200, 80, 0);
        // The player opens the terminal before it has formed; the screen follows the server's view.
        ServerPlayer player = LivePlayer.of(Host.current());
        Vec3 home = player.m_20182_();
        BlockPos terminal = refinery.m_58899_();
        // Puts the player 3 blocks above the terminal and 2.5 blocks back along z, centred on its
        // x, for the block use below.
        player.m_6021_(terminal.m_123341_() + 0.5, terminal.m_123342_() + 3, terminal.m_123343_() - 2.5);
        try
        {
            assertTrue(ClientBoot.useBlock(terminal, Direction.UP).m_19077_());
            // Ticks ten at a time for up to 3000 ticks until the snapshot's View reports Valid,
            // with the screen already open.
            for (int t = 0; t < 3000 && !refinery.snapshot(0).m_128469_("View").m_128471_("Valid"); t += 10) Host.current().tick(10);
            assertTrue(refinery.snapshot(0).m_128469_("View").m_128471_("Valid"), String.valueOf(refinery.snapshot(0)));
            // Ten more ticks give the screen time to receive the formed state before it is drawn.
            Host.current().tick(10);
            List<String> texts = ClientBoot.renderScreen(0, 0).hostTexts();
            // The formed line appears as its key, beside the size and tier line.
            assertTrue(texts.contains("gui.chaosmod.refinery.formed") && texts.contains("5 x 5 x 5  |  Stellar"), String.valueOf(texts));
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }

        // As RefineryGameTests pick it: the first single-ingredient refiner recipe.
        StellarRefinerRecipe recipe = level.m_7465_().m_44013_(StellarRefinerRecipe.Type.INSTANCE).stream()
                .filter(r -> r.m_7527_().size() == 1 && r.m_7527_().get(0).m_43908_().length > 0).findFirst().orElseThrow();
        ItemStack ingredient = recipe.m_7527_().get(0).m_43908_()[0].m_255036_(1);
        // Plan ports: input west (0,2,2), output east (4,2,2), energy bottom (2,0,2).
        IItemHandler input = level.m_7702_(origin.m_7918_(0, 2, 2)).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        IItemHandler output = level.m_7702_(origin.m_7918_(4, 2, 2)).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        IEnergyStorage power = level.m_7702_(origin.m_7918_(2, 0, 2)).getCapability(ForgeCapabilities.ENERGY).orElseThrow(IllegalStateException::new);
        // The single ingredient must go into the input port whole.
        assertTrue(input.insertItem(0, ingredient, false).m_41619_());
        ItemStack made = ItemStack.f_41583_;
        // Tops up energy and drains every output slot each tick, stopping at the first non-empty
        // stack or after 2000 ticks.
        for (int t = 0; t < 2000 && made.m_41619_(); t++)
        {
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
            for (int s = 0; s < output.getSlots() && made.m_41619_(); s++) made = output.extractItem(s, 64, false);
        }
        ItemStack expected = refinery.getRecipeOutput(recipe);
        // made must match the refinery's own result for the recipe, and the next assertion also
        // checks its count.
        assertTrue(ItemStack.m_150942_(made, expected), made + " vs " + expected);
        assertEquals(expected.m_41613_(), made.m_41613_());
        assertTrue(refinery.items.getStackInSlot(0).m_41619_(), "the ingredient was used");

        // An input no refiner recipe takes waits in the input slot; nothing is made of it.
        assertTrue(input.insertItem(0, new ItemStack(Items.f_42329_), false).m_41619_());
        // A hundred powered ticks give the refinery time to act on the unused item if it were
        // going to.
        for (int t = 0; t < 100; t++)
        {
            power.receiveEnergy(Integer.MAX_VALUE, false);
            Host.current().tick(1);
        }
        assertEquals(Items.f_42329_, refinery.items.getStackInSlot(0).m_41720_());
        for (int s = 0; s < output.getSlots(); s++) assertTrue(output.getStackInSlot(s).m_41619_(), "nothing refined from dirt");
    }
}
