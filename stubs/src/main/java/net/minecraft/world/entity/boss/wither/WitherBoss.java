// Stand-in for Minecraft's net.minecraft.world.entity.boss.wither.WitherBoss, written from chaosmod's calls.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.monster.Monster;
public class WitherBoss extends Monster
{
    /**
     * None of Minecraft's wither attacks or boss bar here.
     */
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level)
    {
        super(type, level);
    }
}
