// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class Creeper extends Monster
{
    public Creeper(EntityType<? extends Creeper> type, Level level)
    {
        super(type, level);
    }

    /** The attributes a creeper has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_32318_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.25);
    }
}
