// Stand-in for Minecraft's net.minecraft.client.renderer.item.ClampedItemPropertyFunction, written from chaosmod's calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction extends ItemPropertyFunction
{
    /** call: the value clamped to 0..1 */
    @Override
    default float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed)
    {
        return Mth.m_14036_(m_142187_(stack, level, entity, seed), 0.0F, 1.0F);
    }

    /** unclampedCall */
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
