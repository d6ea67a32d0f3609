// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities, written from chaosmod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities
{
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float m_35942_()
    {
        return this.flyingSpeed;
    }

    public void m_35943_(float speed)
    {
        this.flyingSpeed = speed;
    }

    public void m_35945_(CompoundTag tag)
    {
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", this.f_35934_);
        a.m_128379_("flying", this.f_35935_);
        a.m_128379_("mayfly", this.f_35936_);
        a.m_128379_("instabuild", this.f_35937_);
        a.m_128379_("mayBuild", this.f_35938_);
        a.m_128350_("flySpeed", this.flyingSpeed);
        a.m_128350_("walkSpeed", this.walkingSpeed);
        tag.m_128365_("abilities", a);
    }

    public void m_35950_(CompoundTag tag)
    {
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag a = tag.m_128469_("abilities");
        this.f_35934_ = a.m_128471_("invulnerable");
        this.f_35935_ = a.m_128471_("flying");
        this.f_35936_ = a.m_128471_("mayfly");
        this.f_35937_ = a.m_128471_("instabuild");
        if (a.m_128441_("mayBuild")) this.f_35938_ = a.m_128471_("mayBuild");
        // Each key is read here on its own and with no type check, while Minecraft reads walkSpeed
        // only together with a numeric flySpeed and reads mayBuild only when it is a byte tag.
        if (a.m_128441_("flySpeed")) this.flyingSpeed = a.m_128457_("flySpeed");
        if (a.m_128441_("walkSpeed")) this.walkingSpeed = a.m_128457_("walkSpeed");
    }
}
