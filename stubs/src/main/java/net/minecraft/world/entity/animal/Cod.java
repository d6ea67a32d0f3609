// Stand-in for Minecraft's net.minecraft.world.entity.animal.Cod, written from chaosmod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Cod extends AbstractFish
{
    public Cod(EntityType<? extends Cod> type, Level level)
    {
        super(type, level);
    }
}
