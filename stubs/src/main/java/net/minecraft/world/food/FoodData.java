// Stand-in for Minecraft's net.minecraft.world.food.FoodData, written from chaosmod's calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

/**
 * Only food level and saturation are kept, with no exhaustion, tick timer or starvation as in
 * Minecraft.
 */
public class FoodData
{
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void m_38707_(int food, float saturationModifier)
    {
        this.foodLevel = Math.min(food + this.foodLevel, 20);
        this.saturationLevel = Math.min(this.saturationLevel + food * saturationModifier * 2.0F, this.foodLevel);
    }

    public int m_38702_()
    {
        return this.foodLevel;
    }

    public void m_38715_(CompoundTag tag)
    {
        if (tag.m_128425_("foodLevel", 99))
        {
            this.foodLevel = tag.m_128451_("foodLevel");
            this.saturationLevel = tag.m_128457_("foodSaturationLevel");
        }
    }

    public void m_38719_(CompoundTag tag)
    {
        tag.m_128405_("foodLevel", this.foodLevel);
        tag.m_128350_("foodSaturationLevel", this.saturationLevel);
    }
}
