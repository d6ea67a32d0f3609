// Stand-in for Minecraft's net.minecraft.world.entity.monster.Zombie, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class Zombie extends Monster
{
    public Zombie(EntityType<? extends Zombie> type, Level level)
    {
        super(type, level);
    }

    /** The attributes a zombie has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_34328_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, 35.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.23)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 3.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22284_, 2.0)
                .m_22266_(net.minecraft.world.entity.ai.attributes.Attributes.f_22287_);
    }
}
