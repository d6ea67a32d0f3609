// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory, written from chaosmod's calls.
package net.minecraftforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

/** Posts the Forge events of game actions. */
public class ForgeEventFactory
{
    private ForgeEventFactory()
    {
    }

    /** Posts BlockEvent.EntityPlaceEvent for a placed block; true when a listener cancelled it. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot snapshot, Direction direction)
    {
        BlockState placedAgainst = snapshot.getLevel().m_8055_(snapshot.getPos().m_121945_(direction.m_122424_()));
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, placedAgainst, entity));
    }

    /**
     * Forge posts PlayerEvent.ItemCraftedEvent here; nothing in chaosmod listens to that event, so
     * the stand-in has no such event class and there is nothing to notify.
     */
    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix)
    {
    }
}
