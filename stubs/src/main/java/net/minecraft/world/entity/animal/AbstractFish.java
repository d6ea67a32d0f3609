// Stand-in for Minecraft's net.minecraft.world.entity.animal.AbstractFish, written from chaosmod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractFish extends PathfinderMob
{
    public AbstractFish(EntityType<? extends AbstractFish> type, Level level)
    {
        super(type, level);
    }

    /** Keeps the fish's name and flags on the bucket it is caught in. */
    public void m_6872_(ItemStack bucket)
    {
        if (m_8077_()) bucket.m_41714_(m_7770_());
        net.minecraft.nbt.CompoundTag tag = bucket.m_41784_();
        if (m_21525_()) tag.m_128379_("NoAI", true);
        if (m_20067_()) tag.m_128379_("Silent", true);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (m_142038_()) tag.m_128379_("Glowing", true);
        if (m_20147_()) tag.m_128379_("Invulnerable", true);
        tag.m_128350_("Health", m_21223_());
    }
}
