/*
 * Tests the basic chest's storage along three paths. Breaking it must drop a single item whose tag
 * holds StoredCount, and placing that item restores the contents. On the client screen, the sort
 * button and the search box must reorder and filter the entries. Sneak-using a chest one tier up
 * must replace the block while keeping its contents. Items go in through the top face's item
 * capability, and finally blocks reset the hand, sneak state, screen and position.
 */
package net.soltatra.chaosmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.storage.DimensionalChestMenu;
import net.soltatra.chaosmod.storage.DimensionalChestScreen;
import org.junit.jupiter.api.Test;
import standin.ClientBoot;
import standin.Host;

/** A broken dimensional chest drops itself carrying its storage; placing that item again gives the same contents back. */
class DimensionalChestTest
{
    /**
     * Adds up diamonds over every slot, so the result does not depend on which slot holds them
     * after the chest is rebuilt.
     */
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
        // Drops are searched within one block of the chest, and only stacks of the chest's own
        // item count, so exactly one such drop must exist.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).m_82400_(1), e -> e.m_32055_().m_150930_(ModBlocks.BASIC_CHEST.get().m_5456_()));
        assertEquals(1, drops.size());
        // The stack is copied and the drop entity removed. The chest placed next then comes only
        // from the copy in the player's hand, with no second one left lying in the world.
        ItemStack packed = drops.get(0).m_32055_().m_41777_();
        drops.get(0).m_146870_();
        assertEquals(10L, packed.m_41783_().m_128454_("StoredCount"));
        player.m_21008_(InteractionHand.MAIN_HAND, packed);
        try
        {
            // Using the top face of the block below places the held chest at pos, the spot just
            // emptied.
            ClientBoot.useBlock(pos.m_7495_(), Direction.UP);
            assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.BASIC_CHEST.get()), "placed again");
            assertEquals(10, diamonds(level, pos));
        }
        finally
        {
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Test
    void screenSortButtonAndSearchBoxReshapeThePage()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        Vec3 home = player.m_20182_();
        player.m_6021_(15020.5, 80, 15012.5);
        BlockPos pos = new BlockPos(15020, 80, 15010);
        level.m_7731_(pos, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);
        IItemHandler items = level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new);
        items.insertItem(0, new ItemStack(Items.f_42415_, 30), false);
        items.insertItem(0, new ItemStack(Items.f_42416_, 20), false);
        // Three different items go in with counts 30, 20 and 10, all distinct, so the order after
        // each sort can be read off the counts.
        items.insertItem(0, new ItemStack(Items.f_42417_, 10), false);
        try
        {
            host.tick(1);
            assertTrue(ClientBoot.useBlock(pos, Direction.UP).m_19077_());
            host.tick(1);
            DimensionalChestScreen screen = assertInstanceOf(DimensionalChestScreen.class, host.client().f_91080_);
            DimensionalChestMenu menu = screen.m_6262_();
            assertEquals(List.of(30L, 20L, 10L), menu.clientEntries.stream().map(e -> e.count()).toList(), "largest first");
            // The sort button sits 150 across and 33 down from the screen's left and top edges.
            // One click flips the order to 10, 20, 30.
            ClientBoot.click(screen.getGuiLeft() + 150, screen.getGuiTop() + 33, 0);
            host.tick(1);
            assertEquals(List.of(10L, 20L, 30L), menu.clientEntries.stream().map(e -> e.count()).toList(), "sort button: smallest first");
            // A click at 20 across on the same row focuses the search box before the text is
            // typed. After the next tick only the entry matching the search remains.
            ClientBoot.click(screen.getGuiLeft() + 20, screen.getGuiTop() + 33, 0);
            ClientBoot.type("iron");
            host.tick(1);
            assertEquals(1, menu.clientEntries.size(), "search keeps only iron");
            assertTrue(menu.clientEntries.get(0).stack().m_150930_(Items.f_42416_));
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_6021_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void sneakUseWithTheNextTierUpgradesInPlace()
    {
        Host host = Host.start(true);
        ServerLevel level = host.overworld();
        ServerPlayer player = LivePlayer.of(host);
        BlockPos pos = player.m_20183_().m_7918_(-3, 0, 3);
        level.m_7731_(pos, ModBlocks.BASIC_CHEST.get().m_49966_(), 3);
        level.m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElseThrow(AssertionError::new)
                .insertItem(0, new ItemStack(Items.f_42415_, 7), false);
        player.m_20260_(true);
        try
        {
            // A stellar chest is two tiers above basic, so the sneak-use must leave the basic
            // chest in place.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.STELLAR_CHEST.get(), 2));
            ClientBoot.useBlock(pos, Direction.UP);
            assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.BASIC_CHEST.get()), "a chest two tiers up does not upgrade");
            // The void chest is the next tier: the block is swapped in place, the seven diamonds
            // stay, and one of the two held chests is used.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.VOID_CHEST.get(), 2));
            ClientBoot.useBlock(pos, Direction.UP);
            assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.VOID_CHEST.get()), "the next tier upgrades the chest in place");
            assertEquals(7, diamonds(level, pos));
            assertEquals(1, player.m_21205_().m_41613_(), "one chest is used");
        }
        finally
        {
            ClientBoot.closeScreen();
            player.m_20260_(false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
