// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl, written from chaosmod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the mob's head (and pitch) towards the wanted point. */
public class LookControl
{
    protected final Mob f_24937_;
    protected double f_24941_, f_24942_, f_24943_;
    private boolean lookAtWanted;

    public LookControl(Mob mob)
    {
        this.f_24937_ = mob;
    }

    /**
     * yMax and xMax are ignored and the head snaps to the point at once; Minecraft turns it at
     * most that many degrees per tick.
     */
    public void m_24960_(Entity entity, float yMax, float xMax)
    {
        m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    public void m_24946_(double x, double y, double z)
    {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.lookAtWanted = true;
    }

    public void m_8128_()
    {
        if (!this.lookAtWanted) return;
        this.lookAtWanted = false;
        double dx = this.f_24941_ - this.f_24937_.m_20185_();
        double dy = this.f_24942_ - this.f_24937_.m_20188_();
        double dz = this.f_24943_ - this.f_24937_.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        this.f_24937_.m_5616_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        this.f_24937_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
    }
}
