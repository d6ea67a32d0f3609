// Stand-in for Minecraft's net.minecraft.world.damagesource.CombatRules, written from chaosmod's calls.
package net.minecraft.world.damagesource;

public class CombatRules
{
    /** Damage left after armour points and toughness. */
    public static float m_19272_(float damage, float armor, float toughness)
    {
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(armor - damage / f, armor * 0.2F);
        g = Math.max(0.0F, Math.min(20.0F, g));
        return damage * (1.0F - g / 25.0F);
    }

    public static float getDamageAfterAbsorb(float damage, float armor, float toughness)
    {
        return m_19272_(damage, armor, toughness);
    }
}
