// Stand-in for Minecraft's net.minecraft.world.entity.Mob, written from chaosmod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public abstract class Mob extends LivingEntity
{
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected int f_21364_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level)
    {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        if (level != null && !level.f_46443_) m_8099_();
    }

    /** The attributes every mob has. */
    public static AttributeSupplier.Builder m_21552_()
    {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random)
    {
        BlockPos below = pos.m_7495_();
        return reason == MobSpawnType.SPAWNER || level.m_8055_(below).m_60643_(level, below, type);
    }

    protected void m_8099_()
    {
    }

    protected PathNavigation m_6037_(Level level)
    {
        return new PathNavigation(this, level);
    }

    public PathNavigation m_21573_()
    {
        return this.f_21344_;
    }

    public LookControl m_21563_()
    {
        return this.f_21365_;
    }

    public MoveControl m_21566_()
    {
        return this.f_21342_;
    }

    public LivingEntity m_5448_()
    {
        return this.target;
    }

    public void m_6710_(LivingEntity target)
    {
        this.target = target;
    }

    public void m_21557_(boolean noAi)
    {
        this.noAi = noAi;
    }

    public void setNoAi(boolean noAi)
    {
        m_21557_(noAi);
    }

    public boolean m_21525_()
    {
        return this.noAi;
    }

    /**
     * Replaces this mob by a new one of the type at the same place (name, AI flag, invulnerability,
     * persistence and, when asked, equipment carry over); this one is discarded.
     */
    @SuppressWarnings("unchecked")
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment)
    {
        if (m_213877_()) return null;
        T next = type.m_20615_(m_9236_());
        if (next == null) return null;
        next.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        // Vanilla's conversion also carries over the baby flag, silence, name visibility and the
        // equipment drop chances; this stub copies only the values shown.
        if (m_8077_()) next.m_6593_(m_7770_());
        next.m_21557_(m_21525_());
        next.m_20331_(m_20147_());
        if (m_21532_()) next.m_21530_();
        if (keepEquipment)
        {
            for (EquipmentSlot slot : EquipmentSlot.values())
            {
                ItemStack stack = m_6844_(slot);
                if (!stack.m_41619_())
                {
                    next.m_8061_(slot, stack.m_41777_());
                    m_8061_(slot, ItemStack.f_41583_);
                }
            }
        }
        m_9236_().m_7967_(next);
        m_146870_();
        return next;
    }

    @Override
    public int m_213860_()
    {
        // Vanilla adds one to three random points for each droppable equipped item when this
        // reward is above zero; this stub returns the base value.
        return this.f_21364_;
    }

    public boolean m_21523_()
    {
        return false;
    }

    public void m_21530_()
    {
        this.persistenceRequired = true;
    }

    public boolean m_21532_()
    {
        return this.persistenceRequired;
    }

    public boolean m_6785_(double distanceToClosestPlayer)
    {
        return true;
    }

    /**
     * Vanilla despawning: in peaceful, monsters go away; otherwise a mob that is not persistent
     * goes away when the nearest player is more than 128 blocks off and m_6785_ allows it.
     */
    @Override
    public void m_6043_()
    {
        if (this instanceof net.minecraft.world.entity.monster.Enemy && m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL
                && !this.persistenceRequired && m_6095_().m_20674_() == MobCategory.MONSTER)
        {
            m_146870_();
            return;
        }
        if (this.persistenceRequired) return;
        double nearest = -1.0;
        for (net.minecraft.world.entity.player.Player player : m_9236_().m_6907_())
        {
            if (player.m_5833_()) continue;
            double d = m_20280_(player);
            if (nearest < 0.0 || d < nearest) nearest = d;
        }
        // Only the 128-block rule applies here. Vanilla also randomly despawns a mob that has been
        // idle for a while and is farther than 32 blocks, and it takes both distances from the mob
        // category.
        if (nearest >= 0.0 && nearest > 128.0 * 128.0 && m_6785_(nearest)) m_146870_();
    }

    public void m_21446_(BlockPos center, int radius)
    {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public boolean m_21444_(BlockPos pos)
    {
        return this.restrictRadius == -1.0F || this.restrictCenter.m_123331_(pos) < (double) (this.restrictRadius * this.restrictRadius);
    }

    public boolean m_21533_()
    {
        return m_21444_(m_20183_());
    }

    public BlockPos m_21534_()
    {
        return this.restrictCenter;
    }

    /** Hits the target with this mob's attack damage. */
    public boolean m_7327_(Entity target)
    {
        // Vanilla also adds enchantment damage and knockback from the held item; this stub uses
        // only the attack attributes.
        float damage = m_21204_().m_22171_(Attributes.f_22281_) ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit)
        {
            m_21335_(target);
            double knock = m_21204_().m_22171_(Attributes.f_22282_) ? m_21133_(Attributes.f_22282_) : 0.0;
            if (knock > 0.0 && target instanceof LivingEntity living)
            {
                living.m_147240_(knock * 0.5, Math.sin(Math.toRadians(m_146908_())), -Math.cos(Math.toRadians(m_146908_())));
            }
        }
        return hit;
    }

    /**
     * Called once when the mob is spawned by a spawner, command, event or natural spawn; Forge's
     * MobSpawnEvent.FinalizeSpawn runs first (cancelling skips it).
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag)
    {
        // Vanilla adds a random permanent follow-range bonus and makes about one mob in twenty
        // left-handed; this stub only returns the data.
        return data;
    }

    /** Host-internal: what EntityType#spawn and natural spawning call, posting FinalizeSpawn before m_6518_. */
    public SpawnGroupData standinFinalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag)
    {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(this, level, m_20185_(), m_20186_(), m_20189_(), difficulty, reason);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        return m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    public boolean m_21515_()
    {
        return super.m_21515_() && !this.noAi;
    }

    @Override
    protected void m_6140_()
    {
        if (this.f_19797_ % 2 != 0 && this.f_19797_ > 1)
        {
            this.f_21346_.m_186081_(false);
            this.f_21345_.m_186081_(false);
        }
        else
        {
            this.f_21346_.m_25373_();
            this.f_21345_.m_25373_();
        }
        this.f_21344_.m_7638_();
        this.f_21342_.m_8126_();
        this.f_21365_.m_8128_();
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit)
    {
        super.m_7472_(source, looting, recentlyHit);
    }

    @Override
    protected void m_5907_()
    {
        for (EquipmentSlot slot : EquipmentSlot.values())
        {
            ItemStack stack = m_6844_(slot);
            // Every default chance is 0.085, so standinDropChance returns zero and nothing drops.
            // Vanilla drops each slot at death with a random chance, 0.085 by default, which
            // looting raises.
            if (!stack.m_41619_() && this.standinDropChance(slot) > 0.0F) m_19983_(stack);
        }
    }

    private final float[] dropChances = {0.085F, 0.085F, 0.085F, 0.085F, 0.085F, 0.085F};

    private float standinDropChance(EquipmentSlot slot)
    {
        return this.dropChances[slot.ordinal()] > 1.0F ? 1.0F : 0.0F;
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // Vanilla also saves loot pickup, left-handedness, drop chances and the leash; this stub
        // writes only these keys.
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
        if (this.noAi) tag.m_128379_("NoAI", true);
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD})
        {
            armor.add(m_6844_(slot).m_41739_(new CompoundTag()));
        }
        tag.m_128365_("ArmorItems", armor);
        ListTag hands = new ListTag();
        hands.add(m_6844_(EquipmentSlot.MAINHAND).m_41739_(new CompoundTag()));
        hands.add(m_6844_(EquipmentSlot.OFFHAND).m_41739_(new CompoundTag()));
        tag.m_128365_("HandItems", hands);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.noAi = tag.m_128471_("NoAI");
        EquipmentSlot[] armorSlots = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
        if (tag.m_128425_("ArmorItems", 9))
        {
            ListTag armor = tag.m_128437_("ArmorItems", 10);
            for (int i = 0; i < Math.min(4, armor.size()); i++) m_8061_(armorSlots[i], ItemStack.m_41712_(armor.m_128728_(i)));
        }
        if (tag.m_128425_("HandItems", 9))
        {
            ListTag hands = tag.m_128437_("HandItems", 10);
            if (hands.size() > 0) m_8061_(EquipmentSlot.MAINHAND, ItemStack.m_41712_(hands.m_128728_(0)));
            if (hands.size() > 1) m_8061_(EquipmentSlot.OFFHAND, ItemStack.m_41712_(hands.m_128728_(1)));
        }
    }
}
