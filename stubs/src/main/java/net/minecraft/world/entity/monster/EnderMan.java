// Stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class EnderMan extends Monster
{
    public EnderMan(EntityType<? extends EnderMan> type, Level level)
    {
        super(type, level);
    }

    /** The attributes an enderman has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_32543_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 40.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.3)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 7.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22277_, 64.0);
    }
}
