package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.entity.ConnectionType;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.transport.ITransporterCable;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A transporter cable whose chest arm a player set to input (configurator) moves coal from the chest into a coal generator on the server tick; before that, with every arm OUTPUT, nothing moves. */
class ItemCableTest
{
    @Test
    void cableMovesItemsFromChestIntoMachine()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos chest = new BlockPos(200, 80, 40);
        BlockPos cable = chest.m_122029_();
        BlockPos generator = cable.m_122029_();
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        level.m_7731_(generator, ModBlocks.BASIC_COAL_GENERATOR.get().m_49966_(), 3);
        level.m_7731_(cable, ModBlocks.BASIC_TRANSPORTER_CABLE.get().m_49966_(), 3);
        ((Container) level.m_7702_(chest)).m_6836_(0, new ItemStack(Items.f_42413_, 16));
        host.tick(10);
        assertEquals(16, ((Container) level.m_7702_(chest)).m_8020_(0).m_41613_(), "an output-only arm pulls nothing");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        try
        {
            // Placed arms start as OUTPUT; three clicks cycle OUTPUT -> NONE -> INPUT_OUTPUT -> INPUT.
            for (int i = 0; i < 3; i++) assertTrue(ClientBoot.useBlock(cable, Direction.WEST).m_19077_());
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        assertEquals(ConnectionType.INPUT, ((ITransporterCable) level.m_7702_(cable)).getConnection(Direction.WEST));
        host.tick(10);
        assertTrue(((Container) level.m_7702_(chest)).m_7983_(), "the chest was emptied through the cable");
        IItemHandler machine = level.m_7702_(generator).getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElseThrow(AssertionError::new);
        // All 16 arrived; the generator burns 4 at once to fill its empty 128000 FE store (32000 each).
        assertTrue(machine.getStackInSlot(0).m_150930_(Items.f_42413_));
        assertEquals(12, machine.getStackInSlot(0).m_41613_());
    }
}
