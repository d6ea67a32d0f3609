// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb, written from chaosmod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Experience points lying in the world; a touching player takes them. */
public class ExperienceOrb extends Entity
{
    public int f_20770_;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level)
    {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value)
    {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.f_20770_ = value;
    }

    /** Splits the amount into orbs of vanilla sizes at the position. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount)
    {
        // Each orb is spawned on its own here, while Minecraft first tries to merge the value into
        // nearby orbs.
        while (amount > 0)
        {
            int value = m_20782_(amount);
            amount -= value;
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, value));
        }
    }

    public static int m_20782_(int value)
    {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int s : sizes)
        {
            if (value >= s) return s;
        }
        return 1;
    }

    public void m_6123_(Player player)
    {
        // Gives all the points at once, with no Mending repair and no Forge pickup event, unlike
        // Minecraft.
        if (m_9236_().f_46443_ || player.f_36101_ != 0) return;
        player.f_36101_ = 2;
        player.m_6749_(this.f_20770_);
        m_146870_();
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.03, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        if (++this.age >= 6000) m_146870_();
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        tag.m_128376_("Age", (short) this.age);
        tag.m_128405_("Value", this.f_20770_);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        this.age = tag.m_128448_("Age");
        this.f_20770_ = tag.m_128451_("Value");
    }
}
