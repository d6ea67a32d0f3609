// Stand-in for Minecraft's net.minecraft.world.entity.monster.warden.Warden, written from chaosmod's calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.monster.Monster;
/**
 * This stub adds no warden behaviour such as anger, vibration sensing or sonic boom, only
 * vanilla's attributes.
 */
public class Warden extends Monster
{
    public Warden(EntityType<? extends Warden> type, Level level)
    {
        super(type, level);
    }

    /** The attributes a warden has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder m_219461_()
    {
        return Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, 500.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.3)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, 1.0)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22282_, 1.5)
                .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 30.0);
    }
}
