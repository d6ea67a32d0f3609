// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation, written from chaosmod's calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Plain stand-in navigation: walks in a straight line to the wanted spot (or a followed entity). */
public class PathNavigation
{
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Vec3 target;
    private Entity followed;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level)
    {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public boolean m_26519_(double x, double y, double z, double speedModifier)
    {
        this.target = new Vec3(x, y, z);
        this.followed = null;
        this.speedModifier = speedModifier;
        // Always reports success here, while Minecraft's navigation returns false when it cannot
        // build a path to the spot.
        return true;
    }

    public boolean m_5624_(Entity entity, double speedModifier)
    {
        this.followed = entity;
        this.target = entity.m_20182_();
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean m_26571_()
    {
        return this.target == null;
    }

    public void m_26573_()
    {
        this.target = null;
        this.followed = null;
    }

    public void m_7638_()
    {
        if (this.target == null) return;
        if (this.followed != null)
        {
            if (!this.followed.m_6084_())
            {
                m_26573_();
                return;
            }
            this.target = this.followed.m_20182_();
        }
        double dx = this.target.f_82479_ - this.f_26494_.m_20185_();
        double dz = this.target.f_82481_ - this.f_26494_.m_20189_();
        double reach = Math.max(0.5, this.f_26494_.m_20205_() * 0.75);
        if (dx * dx + dz * dz < reach * reach)
        {
            if (this.followed == null) m_26573_();
            return;
        }
        this.f_26494_.m_21566_().m_6849_(this.target.f_82479_, this.target.f_82480_, this.target.f_82481_, this.speedModifier);
    }
}
