// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl, written from chaosmod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob towards the wanted position and sets its forward input at attribute speed. */
public class MoveControl
{
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_;
    protected double f_24978_;
    private boolean wanted;

    public MoveControl(Mob mob)
    {
        this.f_24974_ = mob;
    }

    public void m_6849_(double x, double y, double z, double speed)
    {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.wanted = true;
    }

    public void m_8126_()
    {
        if (!this.wanted)
        {
            this.f_24974_.f_20902_ = 0.0F;
            return;
        }
        this.wanted = false;
        double dx = this.f_24975_ - this.f_24974_.m_20185_();
        double dy = this.f_24976_ - this.f_24974_.m_20186_();
        double dz = this.f_24977_ - this.f_24974_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7)
        {
            this.f_24974_.f_20902_ = 0.0F;
            return;
        }
        // Yaw is set at once; Minecraft turns at most 90 degrees per tick.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0F;
        this.f_24974_.m_146922_(yaw);
        this.f_24974_.m_5618_(yaw);
        // Falls back to 0.25 when the attribute is missing; Minecraft reads it with no fallback.
        double attr = this.f_24974_.m_21204_().m_22171_(Attributes.f_22279_) ? this.f_24974_.m_21133_(Attributes.f_22279_) : 0.25;
        this.f_24974_.m_7910_((float) (this.f_24978_ * attr));
        this.f_24974_.f_20902_ = 1.0F;
        if (dy > 0.5 && dx * dx + dz * dz < 1.0) this.f_24974_.m_6862_(true);
        else this.f_24974_.m_6862_(false);
    }
}
