// Stand-in for Minecraft's net.minecraft.world.entity.npc.AbstractVillager, written from chaosmod's calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.PathfinderMob;
/**
 * No trades or merchant logic, unlike vanilla.
 */
public abstract class AbstractVillager extends PathfinderMob
{
    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level)
    {
        super(type, level);
    }
}
