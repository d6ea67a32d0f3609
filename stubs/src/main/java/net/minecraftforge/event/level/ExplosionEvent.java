// Stand-in for Forge's net.minecraftforge.event.level.ExplosionEvent, written from chaosmod's calls.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted by Level#explode: Start before anything happens, Detonate with the blocks and entities hit. */
public class ExplosionEvent extends Event
{
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion)
    {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }
    public Explosion getExplosion() { return explosion; }

    @Cancelable
    public static class Start extends ExplosionEvent
    {
        public Start(Level level, Explosion explosion)
        {
            super(level, explosion);
        }
    }

    public static class Detonate extends ExplosionEvent
    {
        private final List<Entity> entityList;

        public Detonate(Level level, Explosion explosion, List<Entity> entityList)
        {
            super(level, explosion);
            this.entityList = entityList;
        }

        /** The live list of positions to destroy; listeners may remove entries. */
        public List<BlockPos> getAffectedBlocks() { return getExplosion().getToBlow(); }

        public List<Entity> getAffectedEntities() { return entityList; }
    }
}
