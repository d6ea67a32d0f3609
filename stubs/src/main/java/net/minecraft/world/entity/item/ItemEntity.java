// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity, written from chaosmod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, can be picked up by players after its delay, despawns after 6000 ticks. */
public class ItemEntity extends Entity
{
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    private int age;
    private int pickupDelay;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level)
    {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack)
    {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2, level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz)
    {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_()
    {
        this.f_19804_.m_135372_(DATA_ITEM, ItemStack.f_41583_);
    }

    public ItemStack m_32055_()
    {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public ItemStack getItem()
    {
        return m_32055_();
    }

    public void m_32045_(ItemStack stack)
    {
        this.f_19804_.m_135381_(DATA_ITEM, stack);
    }

    public void m_32060_()
    {
        this.pickupDelay = 10;
    }

    public void m_32061_()
    {
        this.pickupDelay = 0;
    }

    public void setNoPickUpDelay()
    {
        m_32061_();
    }

    public void m_32010_(int ticks)
    {
        this.pickupDelay = ticks;
    }

    @Override
    public void m_8119_()
    {
        if (m_32055_().m_41720_().onEntityItemUpdate(m_32055_(), this)) return;
        if (m_32055_().m_41619_())
        {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (this.pickupDelay > 0 && this.pickupDelay != 32767) this.pickupDelay--;
        // This stub only applies gravity, while Minecraft's items also rise in water and lava and
        // merge with matching stacks nearby.
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double f = m_20096_() ? 0.58 : 0.98;
        m_20256_(new Vec3(v.f_82479_ * f, v.f_82480_ * 0.98, v.f_82481_ * f));
        if (this.age != -32768) this.age++;
        if (!m_9236_().f_46443_ && this.age >= 6000) m_146870_();
    }

    /** A player touching the item picks up what fits once the delay is over. */
    public void m_6123_(Player player)
    {
        if (m_9236_().f_46443_ || this.pickupDelay > 0) return;
        ItemStack stack = m_32055_();
        int before = stack.m_41613_();
        // Minecraft also checks the item's owner, plays the pickup animation and awards the pickup
        // stat here; this stub only moves the stack into the inventory.
        if (player.m_150109_().m_36054_(stack))
        {
            if (stack.m_41619_()) m_146870_();
        }
        if (stack.m_41613_() != before) m_32045_(stack);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        if (m_6673_(source) || m_9236_().f_46443_) return false;
        this.health = (int) (this.health - amount);
        if (this.health <= 0) m_146870_();
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        tag.m_128376_("Health", (short) this.health);
        tag.m_128376_("Age", (short) this.age);
        tag.m_128376_("PickupDelay", (short) this.pickupDelay);
        if (!m_32055_().m_41619_()) tag.m_128365_("Item", m_32055_().m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        this.health = tag.m_128448_("Health");
        this.age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) this.pickupDelay = tag.m_128448_("PickupDelay");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (m_32055_().m_41619_()) m_146870_();
    }
}
