// Stand-in for Minecraft's net.minecraft.world.entity.monster.Spider, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class Spider extends Monster
{
    public Spider(EntityType<? extends Spider> type, Level level)
    {
        super(type, level);
    }

    /** The attributes a spider has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_33815_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 16.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.3);
    }
}
