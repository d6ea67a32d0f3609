// Stand-in for Forge's net.minecraftforge.event.entity.living.MobSpawnEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class MobSpawnEvent extends EntityEvent
{
    private final ServerLevelAccessor level;
    private final double x, y, z;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z)
    {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity()
    {
        return (Mob) super.getEntity();
    }

    public ServerLevelAccessor getLevel()
    {
        return this.level;
    }

    public double getX()
    {
        return this.x;
    }

    public double getY()
    {
        return this.y;
    }

    public double getZ()
    {
        return this.z;
    }

    /** Posted before Mob#m_6518_ (finalizeSpawn) runs; cancelling skips it. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent
    {
        /**
         * Forge's FinalizeSpawn returns these from getDifficulty and getSpawnType; this stub
         * stores them without any getter.
         */
        private final DifficultyInstance difficulty;
        private final MobSpawnType spawnType;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty, MobSpawnType spawnType)
        {
            super(mob, level, x, y, z);
            this.difficulty = difficulty;
            this.spawnType = spawnType;
        }
    }
}
