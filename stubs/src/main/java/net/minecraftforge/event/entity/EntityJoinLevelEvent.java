// Stand-in for Forge's net.minecraftforge.event.entity.EntityJoinLevelEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted by the level before an entity is added; cancelling keeps it out of the level. */
@Cancelable
public class EntityJoinLevelEvent extends EntityEvent
{
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level)
    {
        this(entity, level, false);
    }

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk)
    {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Level getLevel()
    {
        return this.level;
    }

    public boolean loadedFromDisk()
    {
        return this.loadedFromDisk;
    }
}
