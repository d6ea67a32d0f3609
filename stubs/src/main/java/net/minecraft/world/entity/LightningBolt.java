// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt, written from chaosmod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity
{
    private boolean visualOnly;
    private int life = 2;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level)
    {
        super(type, level);
        this.f_19794_ = true;
    }

    public void m_20874_(boolean visualOnly)
    {
        this.visualOnly = visualOnly;
    }

    public boolean standinVisualOnly()
    {
        return this.visualOnly;
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // Strikes once and lights no fire, while Minecraft also sets fire and lets Forge cancel
        // the hit on each entity.
        if (!this.struck && !this.visualOnly && m_9236_() instanceof ServerLevel server)
        {
            this.struck = true;
            for (Entity e : server.m_6249_(this, m_20191_().m_82377_(3.0, 3.0, 3.0), x -> x.m_6084_()))
            {
                e.m_8038_(server, this);
            }
        }
        if (--this.life < 0) m_146870_();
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
