// Stand-in for Minecraft's net.minecraft.world.entity.monster.Slime, written from chaosmod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A slime of a size; killed slimes bigger than 1 split into 2-4 slimes of half the size. */
public class Slime extends Mob implements Enemy
{
    private static final EntityDataAccessor<Integer> ID_SIZE = SynchedEntityData.m_135353_(Slime.class, EntityDataSerializers.f_135028_);

    /**
     * Minecraft's slime sets up its own hopping move control here and hurts players on contact;
     * this stub does neither.
     */
    public Slime(EntityType<? extends Slime> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        this.f_19804_.m_135372_(ID_SIZE, 1);
    }

    public void m_7839_(int size, boolean resetHealth)
    {
        int s = Math.max(1, Math.min(size, 127));
        this.f_19804_.m_135381_(ID_SIZE, s);
        m_6210_();
        m_21051_(Attributes.f_22276_).m_22100_(s * s);
        m_21051_(Attributes.f_22279_).m_22100_(0.2F + 0.1F * s);
        m_21051_(Attributes.f_22281_).m_22100_(s);
        if (resetHealth) m_21153_(m_21233_());
        this.f_21364_ = s;
    }

    public int m_33632_()
    {
        return this.f_19804_.m_135370_(ID_SIZE);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose)
    {
        return super.m_6972_(pose).m_20388_(0.255F * m_33632_());
    }

    @Override
    public void m_142687_(RemovalReason reason)
    {
        int size = m_33632_();
        if (!m_9236_().f_46443_ && size > 1 && m_21224_())
        {
            int half = size / 2;
            int count = 2 + this.f_19796_.m_188503_(3);
            for (int i = 0; i < count; i++)
            {
                float ox = ((i % 2) - 0.5F) * size / 4.0F;
                float oz = ((i / 2) - 0.5F) * size / 4.0F;
                Slime child = (Slime) m_6095_().m_20615_(m_9236_());
                if (child == null) break;
                if (m_21532_()) child.m_21530_();
                child.m_6593_(m_7770_());
                child.m_21557_(m_21525_());
                child.m_20331_(m_20147_());
                child.m_7839_(half, true);
                child.m_7678_(m_20185_() + ox, m_20186_() + 0.5, m_20189_() + oz, this.f_19796_.m_188501_() * 360.0F, 0.0F);
                m_9236_().m_7967_(child);
            }
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_("Size", m_33632_() - 1);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        m_7839_(tag.m_128451_("Size") + 1, false);
        super.m_7378_(tag);
    }
}
