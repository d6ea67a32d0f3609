// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, written from chaosmod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity
{
    /** Forge: the key inside getPersistentData() whose compound survives death (PlayerEvent.Clone copies it). */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** Mojang name of f_36096_; the two are kept equal (see standinMenu / standinSetMenu). */
    public AbstractContainerMenu containerMenu;
    private AbstractContainerMenu syncedMenu;
    public int f_36101_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    /** Host-internal: what was shown with m_5661_ / sent with m_213846_, in order (read by tests and the client). */
    private final List<Component> messages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile)
    {
        super(EntityType.f_20532_, level);
        this.m_20084_(profile.getId());
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(this.inventory, level == null || !level.f_46443_, this);
        standinSetMenu(this.f_36095_);
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** The attributes a player has. */
    public static AttributeSupplier.Builder m_36340_()
    {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_)
                .m_22266_(Attributes.f_22286_).m_22266_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get())
                .m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
    }

    public GameProfile m_36316_()
    {
        return this.gameProfile;
    }

    /** A player's name is its profile name. */
    @Override
    public Component m_7755_()
    {
        return Component.m_237113_(this.gameProfile.getName());
    }

    public Inventory m_150109_()
    {
        return this.inventory;
    }

    public Inventory getInventory()
    {
        return m_150109_();
    }

    public Abilities m_150110_()
    {
        return this.abilities;
    }

    public FoodData m_36324_()
    {
        return this.foodData;
    }

    public ItemCooldowns m_36335_()
    {
        return this.cooldowns;
    }

    public abstract boolean m_7500_();

    /** Mojang name for callers; the host asks m_7500_ (override that one). */
    public boolean isCreative()
    {
        return m_7500_();
    }

    @Override
    public abstract boolean m_5833_();

    public boolean m_36326_()
    {
        return this.abilities.f_35938_;
    }

    public boolean mayBuild()
    {
        return m_36326_();
    }

    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack)
    {
        // Ignores the position, face and stack; vanilla also lets a player who may not build use a
        // stack whose adventure-mode placement tag allows the block there.
        return this.abilities.f_35938_;
    }

    /** Whether breaking the block gives drops with the held tool (Forge HarvestCheck may change it). */
    public boolean m_36298_(net.minecraft.world.level.block.state.BlockState state)
    {
        boolean vanilla = !state.m_60834_() || this.inventory.m_36056_().m_41735_(state);
        PlayerEvent.HarvestCheck event = new PlayerEvent.HarvestCheck(this, state, vanilla);
        MinecraftForge.EVENT_BUS.post(event);
        return event.canHarvest();
    }

    /** Mining speed on the block with the held tool (Forge BreakSpeed may change it; cancelled = -1). */
    public float m_36281_(net.minecraft.world.level.block.state.BlockState state)
    {
        float speed = this.inventory.m_36056_().m_41691_(state);
        // Only the airborne slowdown is applied; vanilla also adds Efficiency and Haste and slows
        // for Mining Fatigue and for a head under water without Aqua Affinity.
        if (!m_20096_()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, null);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    public boolean m_142265_(Level level, BlockPos pos)
    {
        return true;
    }

    public void m_6885_()
    {
    }

    public float m_36336_()
    {
        return (float) m_21133_(Attributes.f_22286_);
    }

    // ---- equipment through the inventory ----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot)
    {
        return switch (slot)
        {
            case MAINHAND -> this.inventory.m_36056_();
            case OFFHAND -> this.inventory.f_35976_.get(0);
            default -> this.inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack)
    {
        // Stores the stack only; vanilla also passes the old and new stacks to onEquipItem, which
        // plays the equip sound.
        switch (slot)
        {
            case MAINHAND -> this.inventory.f_35974_.set(this.inventory.f_35977_, stack);
            case OFFHAND -> this.inventory.f_35976_.set(0, stack);
            default -> this.inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    // ---- messages ----

    public void m_5661_(Component message, boolean actionBar)
    {
        this.messages.add(message);
    }

    @Override
    public void m_213846_(Component message)
    {
        this.messages.add(message);
    }

    @Override
    public boolean m_6999_()
    {
        return true;
    }

    @Override
    public boolean m_7028_()
    {
        return true;
    }

    /** Host-internal: the messages this player was sent. */
    public List<Component> standinMessages()
    {
        return this.messages;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch)
    {
        m_9236_().m_6263_(this, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    public net.minecraft.sounds.SoundSource m_5720_()
    {
        return net.minecraft.sounds.SoundSource.PLAYERS;
    }

    // ---- menus ----

    public OptionalInt m_5893_(MenuProvider provider)
    {
        return OptionalInt.empty();
    }

    public void m_6915_()
    {
        standinSetMenu(this.f_36095_);
    }

    /** Host-internal: the open menu, whichever of its two field names was assigned last. */
    public AbstractContainerMenu standinMenu()
    {
        if (this.containerMenu != this.syncedMenu) this.f_36096_ = this.containerMenu;
        else if (this.f_36096_ != this.syncedMenu) this.containerMenu = this.f_36096_;
        this.syncedMenu = this.f_36096_;
        return this.f_36096_;
    }

    /** Host-internal: opens a menu under both field names. */
    public void standinSetMenu(AbstractContainerMenu menu)
    {
        this.f_36096_ = menu;
        this.containerMenu = menu;
        this.syncedMenu = menu;
    }

    // ---- drops / experience ----

    public ItemEntity m_36176_(ItemStack stack, boolean traceItem)
    {
        return m_7197_(stack, false, traceItem);
    }

    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean traceItem)
    {
        if (stack.m_41619_() || m_9236_() == null) return null;
        // The item gets no motion or thrower here, whatever dropAround and traceItem say; vanilla
        // throws it along the look direction or scatters it, and records the thrower when asked.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    public void m_6756_(int levels)
    {
        // Only clamps the level at 0; vanilla also zeroes progress and total points then, and
        // plays the level-up sound on reaching a multiple of five.
        this.f_36078_ = Math.max(0, this.f_36078_ + levels);
    }

    /** Adds experience points, levelling up through the vanilla per-level costs. */
    public void m_6749_(int points)
    {
        this.f_36080_ += (float) points / m_36323_();
        this.f_36079_ = Math.max(0, Math.min(Integer.MAX_VALUE - points, this.f_36079_) + points);
        while (this.f_36080_ < 0.0F)
        {
            float f = this.f_36080_ * m_36323_();
            if (this.f_36078_ > 0)
            {
                m_6756_(-1);
                this.f_36080_ = 1.0F + f / m_36323_();
            }
            else
            {
                m_6756_(-1);
                this.f_36080_ = 0.0F;
            }
        }
        while (this.f_36080_ >= 1.0F)
        {
            this.f_36080_ = (this.f_36080_ - 1.0F) * m_36323_();
            m_6756_(1);
            this.f_36080_ /= m_36323_();
        }
    }

    public int m_36323_()
    {
        if (this.f_36078_ >= 30) return 112 + (this.f_36078_ - 30) * 9;
        return this.f_36078_ >= 15 ? 37 + (this.f_36078_ - 15) * 5 : 7 + this.f_36078_ * 2;
    }

    /** The ammunition a bow would shoot: held arrows first, then the first arrows in the inventory (creative: a free arrow). */
    public ItemStack m_6298_(ItemStack weapon)
    {
        // Only bows are served and arrows are found by an id ending in arrow; vanilla asks the
        // weapon for its supported projectiles, so crossbows also get ammunition.
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.BowItem)) return ItemStack.f_41583_;
        if (isArrow(m_21206_())) return m_21206_();
        if (isArrow(m_21205_())) return m_21205_();
        for (int i = 0; i < this.inventory.m_6643_(); i++)
        {
            ItemStack stack = this.inventory.m_8020_(i);
            if (isArrow(stack)) return stack;
        }
        return this.abilities.f_35937_ ? new ItemStack(net.minecraft.world.item.Items.f_42412_) : ItemStack.f_41583_;
    }

    private static boolean isArrow(ItemStack stack)
    {
        if (stack.m_41619_()) return false;
        if (stack.m_150930_(net.minecraft.world.item.Items.f_42412_)) return true;
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135815_().endsWith("arrow");
    }

    public boolean m_5803_()
    {
        return false;
    }

    /**
     * Attacks the entity with the held item: the item's onLeftClickEntity may take over; Forge's
     * CriticalHitEvent decides the critical hit (vanilla: falling, not on ground, not sprinting);
     * then a player_attack hit with knockback and the item's hurtEnemy.
     */
    public void m_5706_(net.minecraft.world.entity.Entity target)
    {
        ItemStack held = m_21205_();
        if (!held.m_41619_() && held.m_41720_().onLeftClickEntity(held, this, target)) return;
        if (target == null || !target.m_6097_() || target.m_213877_()) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        // Vanilla's critical hit also needs a nearly full attack charge and no climbing, water or
        // blindness, and its damage scales with charge and enchantments; this stub checks none of
        // these.
        boolean vanillaCrit = this.f_19789_ > 0.0F && !m_20096_() && !m_20159_() && target instanceof LivingEntity && !m_20142_();
        net.minecraftforge.event.entity.player.CriticalHitEvent crit =
                new net.minecraftforge.event.entity.player.CriticalHitEvent(this, target, vanillaCrit ? 1.5F : 1.0F, vanillaCrit);
        MinecraftForge.EVENT_BUS.post(crit);
        if (crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW
                || vanillaCrit && crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT)
        {
            damage *= crit.getDamageModifier();
        }
        if (!target.m_6469_(m_269291_().m_269075_(this), damage)) return;
        if (target instanceof LivingEntity living)
        {
            // Players have no attack-knockback attribute unless something adds one; sprinting adds 1.
            net.minecraft.world.entity.ai.attributes.AttributeInstance extra = m_21051_(Attributes.f_22282_);
            double knock = (extra == null ? 0.0 : extra.m_22135_()) + (m_20142_() ? 1.0 : 0.0);
            if (knock > 0.0)
            {
                living.m_147240_(knock * 0.5, Math.sin(Math.toRadians(m_146908_())), -Math.cos(Math.toRadians(m_146908_())));
            }
            if (!held.m_41619_()) held.m_41720_().m_7579_(held, living, this);
        }
        m_21335_(target);
    }

    /** A player's portal cooldown is the short player delay (10 ticks), not the 300 ticks of other entities. */
    @Override
    public void m_20091_()
    {
        this.portalCooldown = 10;
    }

    // ---- tick ----

    /** Forge posts PlayerTickEvent START/END around each player tick. */
    @Override
    public void m_8119_()
    {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (m_6084_()) this.inventory.m_36068_();
        standinMenu();
        if (m_9236_() != null && !m_9236_().f_46443_ && this.f_36096_ != null && this.f_36096_ != this.f_36095_ && !this.f_36096_.m_6875_(this))
        {
            m_6915_();
        }
        this.m_36335_().m_41518_();
        if (this.f_36101_ > 0) this.f_36101_--;
        if (m_9236_() != null && !m_9236_().f_46443_ && m_6084_() && !m_5833_())
        {
            for (net.minecraft.world.entity.Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_()))
            {
                if (e instanceof ItemEntity item) item.m_6123_(this);
                else if (e instanceof net.minecraft.world.entity.ExperienceOrb orb) orb.m_6123_(this);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // Vanilla also scales damage with difficulty for sources that do so, from nothing on
        // peaceful to half again on hard; this stub passes the amount on unchanged.
        if (this.abilities.f_35934_ && !source.standinBypassesInvulnerability()) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_5907_()
    {
        // Drops everything whatever the keepInventory rule says; vanilla checks that rule first
        // and destroys Curse of Vanishing items before dropping.
        this.inventory.m_36071_();
    }

    // ---- save / load ----

    @Override
    protected void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", this.inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", this.inventory.f_35977_);
        tag.m_128405_("XpLevel", this.f_36078_);
        tag.m_128405_("XpTotal", this.f_36079_);
        tag.m_128350_("XpP", this.f_36080_);
        this.foodData.m_38719_(tag);
        this.abilities.m_35945_(tag);
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.inventory.m_36035_(tag.m_128437_("Inventory", 10));
        this.inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36079_ = tag.m_128451_("XpTotal");
        this.f_36080_ = tag.m_128457_("XpP");
        this.foodData.m_38715_(tag);
        this.abilities.m_35950_(tag);
    }
}
