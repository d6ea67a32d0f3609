package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** J37: a broken dimensional chest drops itself carrying its storage; placing that item again gives the same contents back. */
class DimensionalChestTest
{
    private static int diamonds(ServerLevel level, BlockPos pos)
    {
        IItemHandler items = level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
        int n = 0;
        for (int i = 0; i < items.getSlots(); i++) if (items.getStackInSlot(i).m_150930_(Items.f_42415_)) n += items.getStackInSlot(i).m_41613_();
        return n;
    }

    @Test
    void brokenChestKeepsContentsInItsItem()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = host.client().hostServerPlayer();
        BlockPos pos = player.m_20183_().m_7918_(3, 0, -3);
        level.m_7731_(pos, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);
        level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42415_, 10), false);
        assertTrue(player.f_8941_.m_9280_(pos), "the player breaks the chest");
        assertTrue(level.m_8055_(pos).m_60795_());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).m_82400_(1), e -> e.m_32055_().m_150930_(ModBlocks.BASIC_CHEST.get().m_5456_()));
        assertEquals(1, drops.size());
        ItemStack packed = drops.get(0).m_32055_().m_41777_();
        drops.get(0).m_146870_();
        assertEquals(10L, packed.m_41783_().m_128454_("StoredCount"));
        player.m_21008_(InteractionHand.MAIN_HAND, packed);
        try
        {
            ClientBoot.useBlock(pos.m_7495_(), Direction.UP);
            assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.BASIC_CHEST.get()), "placed again");
            assertEquals(10, diamonds(level, pos));
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
