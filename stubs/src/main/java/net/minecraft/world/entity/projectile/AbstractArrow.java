// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow, written from chaosmod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An arrow: flies with gravity, damages what it hits by speed x base damage, sticks in blocks. */
public abstract class AbstractArrow extends Projectile
{
    public enum Pickup
    {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level)
    {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level)
    {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level)
    {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) this.f_36705_ = Pickup.ALLOWED;
    }

    public void m_36781_(double damage)
    {
        this.baseDamage = damage;
    }

    public double m_36789_()
    {
        return this.baseDamage;
    }

    /**
     * Defines no synced data here, whereas Minecraft's arrow registers its flags and pierce level
     * at this point.
     */
    @Override
    protected void m_8097_()
    {
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Once stuck, the arrow never comes loose here, whereas in Minecraft it falls again when
        // the block it is in is removed.
        if (this.inGround)
        {
            if (!m_9236_().f_46443_ && ++this.life >= 1200) m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        HitResult hit = m_9236_().f_46443_ ? null : standinTrace(motion);
        if (hit != null)
        {
            m_6532_(hit);
            if (m_213877_()) return;
        }
        if (!this.inGround) m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        Vec3 v = m_20184_().m_82490_(m_20069_() ? 0.6 : 0.99);
        if (!m_20068_() && !this.inGround) v = new Vec3(v.f_82479_, v.f_82480_ - 0.05, v.f_82481_);
        m_20256_(v);
    }

    @Override
    protected void m_5790_(EntityHitResult result)
    {
        Entity target = result.m_82443_();
        double speed = m_20184_().m_82553_();
        // There is no critical bonus, piercing, knockback or fire here, all of which Minecraft's
        // arrow applies on an entity hit.
        int damage = (int) Math.ceil(Math.max(speed * this.baseDamage, 0.0));
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().m_269418_(this, owner == null ? this : owner), damage))
        {
            m_146870_();
        }
        else
        {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result)
    {
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        this.inGround = true;
    }


    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128347_("damage", this.baseDamage);
        tag.m_128379_("inGround", this.inGround);
        tag.m_128344_("pickup", (byte) this.f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        if (tag.m_128425_("damage", 99)) this.baseDamage = tag.m_128459_("damage");
        this.inGround = tag.m_128471_("inGround");
        this.f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128445_("pickup")))];
    }
}
