/*
 * Builds a Chaos Forge, waits until it forms and takes one chaos_sword craft through its request
 * states. The request starts with nothing supplied and reports MISSING_INGREDIENTS until the items
 * are in the input port, then INSUFFICIENT_ENERGY until FE arrives. It ends with one finished
 * craft, the sword in the output port and the energy store back at zero.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.chaosforge.ForgeMachineEntity;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The viewer-built Chaos Forge crafts a chaos_anvil recipe from items and FE fed through its ports. */
class ChaosForgeTest
{
    @Test
    void craftsTheChaosSwordForItsEnergyCost()
    {
        ServerLevel level = Host.start(true).overworld();
        ForgeMachineEntity forge = MultiblockFormationTest.build("chaos_forge", 8250, ForgeMachineEntity.class);
        // Up to 3,000 ticks in steps of 10, stopping as soon as the forge reports formed; the
        // assertion prints the snapshot if it never does.
        for (int t = 0; t < 3000 && !forge.formed(); t += 10) Host.current().tick(10);
        assertTrue(forge.formed(), String.valueOf(forge.snapshot()));

        ChaosAnvilRecipe sword = (ChaosAnvilRecipe) level.m_7465_().m_44043_(new ResourceLocation("chaosmod", "chaos_sword")).orElseThrow();
        IItemHandler input = level.m_7702_(forge.structure.itemInputPos()).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH).orElseThrow(IllegalStateException::new);
        List<ChaosAnvilRecipe> recipes = forge.recipes();
        // The recipe list is searched by id, so the selection does not depend on list order.
        for (int i = 0; i < recipes.size(); i++) if (recipes.get(i).m_6423_().equals(sword.m_6423_())) forge.select(i);
        assertTrue(forge.start());
        assertFalse(forge.start(), "a running request is not started twice");
        Host.current().tick(5);
        assertEquals("MISSING_INGREDIENTS", forge.snapshot().m_128461_("State"));
        int slot = 0;
        // Each requirement goes in as stacks of at most 64, one slot each: a count of 130 fills
        // three slots with 64, 64 and 2, using the first item the ingredient lists.
        for (ChaosAnvilRecipe.Requirement need : sword.requirements())
            for (int left = need.count(); left > 0; left -= 64)
                input.insertItem(slot++, need.ingredient().m_43908_()[0].m_255036_(Math.min(64, left)), false);
        Host.current().tick(5);
        assertEquals(0, forge.crafts(), "a request without FE waits");
        assertEquals("INSUFFICIENT_ENERGY", forge.snapshot().m_128461_("State"));

        // 5e18 FE, the amount the loop below tops the forge up to.
        BigInteger cost = new BigInteger("5000000000000000000");
        // The first energy-port slot, (13,2,2), takes casing or a port and the plan builds casing; the second is a real port.
        BlockPos port = forge.structure.energyPorts().get(1);
        IChaosEnergyStorage power = (IChaosEnergyStorage) level.m_7702_(port).getCapability(ForgeCapabilities.ENERGY, Direction.NORTH).orElseThrow(IllegalStateException::new);
        // Each tick offers only the shortfall, cost minus stored, as a BigInteger amount; up to
        // 200 ticks wait for the first craft.
        for (int t = 0; t < 200 && forge.crafts() == 0; t++)
        {
            power.receiveEnergyBig(cost.subtract(forge.getBigEnergyStored()), false);
            Host.current().tick(1);
        }
        assertEquals(1, forge.crafts());
        // The craft spends the whole 5e18, leaving nothing.
        assertEquals(BigInteger.ZERO, forge.getBigEnergyStored());
        ItemStack out = level.m_7702_(forge.structure.itemOutputPos()).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH).orElseThrow(IllegalStateException::new).extractItem(0, 64, false);
        assertEquals(ModItems.CHAOS_SWORD.get(), out.m_41720_());
    }
}
