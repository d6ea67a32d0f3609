// Stand-in for Minecraft's net.minecraft.world.entity.boss.EnderDragonPart, written from chaosmod's calls.
package net.minecraft.world.entity.boss;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** A hit box of the dragon; damage to it goes to the dragon. */
public class EnderDragonPart extends net.minecraft.world.entity.Entity
{
    public final EnderDragon f_31010_;
    public final String f_31011_;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height)
    {
        super(parent.m_6095_(), parent.m_9236_());
        this.f_31010_ = parent;
        this.f_31011_ = name;
    }

    @Override
    public boolean m_6087_()
    {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // Minecraft hands the part that was hit on to the dragon and cuts damage on any part but
        // the head; this stub passes no part.
        return !m_6673_(source) && this.f_31010_.m_6469_(source, amount);
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }
}
