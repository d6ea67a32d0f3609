// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written from chaosmod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps flags such as silent, glowing, sprinting and the custom name in plain fields, where
 * vanilla keeps them in synched entity data, and does far less than vanilla in movement, ticking,
 * removal and saving, as noted below.
 */
public abstract class Entity implements net.minecraft.commands.CommandSource
{
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public enum RemovalReason
    {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy)
        {
            this.destroy = destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private AABB bb;
    private EntityDimensions dimensions;
    public int f_19797_;
    /** Mojang name of f_19797_, kept equal to it at each tick (the mod reads it in game tests). */
    public int tickCount;
    public boolean blocksBuilding;
    public boolean f_19811_;
    public boolean f_19864_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_185931_;
    protected int portalCooldown;
    public int f_19802_;
    public boolean f_19794_;
    public float f_19789_;
    protected boolean f_19861_;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private Component customName;
    private boolean customNameVisible;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Pose pose = Pose.STANDING;

    public Entity(EntityType<?> type, Level level)
    {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20398_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_6034_(0.0, 0.0, 0.0);
        this.m_8097_();
    }

    // ---- identity ----

    public EntityType<?> m_6095_()
    {
        return this.type;
    }

    public EntityType<?> getType()
    {
        return m_6095_();
    }

    public int m_19879_()
    {
        return this.id;
    }

    public int getId()
    {
        return m_19879_();
    }

    public UUID m_20148_()
    {
        return this.f_19820_;
    }

    public UUID getUUID()
    {
        return m_20148_();
    }

    public void m_20084_(UUID uuid)
    {
        this.f_19820_ = uuid;
    }

    public RandomSource m_217043_()
    {
        return this.f_19796_;
    }

    /** Defines the synched data; the constructor calls this. */
    protected abstract void m_8097_();

    /** Called after a synched value changed. */
    public void m_7350_(EntityDataAccessor<?> key)
    {
    }

    // ---- level ----

    public Level m_9236_()
    {
        return this.level;
    }

    public Level level()
    {
        return m_9236_();
    }

    /** Host-internal: moves the entity's reference to another level (teleport between levels). */
    public void standinSetLevel(Level level)
    {
        this.level = level;
    }

    public MinecraftServer m_20194_()
    {
        return this.level == null ? null : this.level.m_7654_();
    }

    public MinecraftServer getServer()
    {
        return m_20194_();
    }

    public DamageSources m_269291_()
    {
        return DamageSources.of(this.level);
    }

    public DamageSources damageSources()
    {
        return m_269291_();
    }

    // ---- position ----

    public double m_20185_()
    {
        return this.x;
    }

    public double m_20186_()
    {
        return this.y;
    }

    public double m_20189_()
    {
        return this.z;
    }

    public double getX()
    {
        return m_20185_();
    }

    public double getY()
    {
        return m_20186_();
    }

    public double getZ()
    {
        return m_20189_();
    }

    public double m_20188_()
    {
        return this.y + m_20192_();
    }

    public float m_20192_()
    {
        return this.dimensions.f_20378_ * 0.85F;
    }

    public Vec3 m_146892_()
    {
        return new Vec3(this.x, m_20188_(), this.z);
    }

    public double m_20227_(double fraction)
    {
        return this.y + this.dimensions.f_20378_ * fraction;
    }

    public Vec3 m_20182_()
    {
        return new Vec3(this.x, this.y, this.z);
    }

    public Vec3 position()
    {
        return m_20182_();
    }

    public BlockPos m_20183_()
    {
        return BlockPos.m_274561_(this.x, this.y, this.z);
    }

    public BlockPos blockPosition()
    {
        return m_20183_();
    }

    public void m_6034_(double x, double y, double z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = this.dimensions.f_20377_ / 2.0F;
        this.bb = new AABB(x - w, y, z - w, x + w, y + this.dimensions.f_20378_, z + w);
    }

    public void setPos(double x, double y, double z)
    {
        m_6034_(x, y, z);
    }

    public void m_146884_(Vec3 pos)
    {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void setPos(Vec3 pos)
    {
        m_146884_(pos);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot)
    {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot)
    {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_20219_(Vec3 pos)
    {
        m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, m_146908_(), m_146909_());
    }

    public void moveTo(Vec3 pos)
    {
        m_20219_(pos);
    }

    public void m_6021_(double x, double y, double z)
    {
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    public void m_20343_(double x, double y, double z)
    {
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    public void moveTo(double x, double y, double z)
    {
        m_20343_(x, y, z);
    }

    public void m_6027_(double x, double y, double z)
    {
        m_7678_(x, y, z, m_146908_(), m_146909_());
    }

    public float m_146908_()
    {
        return this.yRot;
    }

    public float m_146909_()
    {
        return this.xRot;
    }

    public void m_146922_(float yRot)
    {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot)
    {
        this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot)
    {
    }

    public Vec3 m_20154_()
    {
        return m_20252_(1.0F);
    }

    /**
     * partialTicks is ignored and the current rotation used; vanilla blends the previous and
     * current rotation by it.
     */
    public Vec3 m_20252_(float partialTicks)
    {
        double pitch = Math.toRadians(this.xRot);
        double yaw = Math.toRadians(-this.yRot);
        double cp = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public Direction m_6350_()
    {
        return Direction.m_122364_(this.yRot);
    }

    // ---- motion ----

    public Vec3 m_20184_()
    {
        return this.deltaMovement;
    }

    public Vec3 getDeltaMovement()
    {
        return m_20184_();
    }

    public void m_20256_(Vec3 motion)
    {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(Vec3 motion)
    {
        m_20256_(motion);
    }

    public void m_20334_(double x, double y, double z)
    {
        m_20256_(new Vec3(x, y, z));
    }

    public void setDeltaMovement(double x, double y, double z)
    {
        m_20334_(x, y, z);
    }

    public void m_5997_(double x, double y, double z)
    {
        m_20256_(this.deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    public void push(double x, double y, double z)
    {
        m_5997_(x, y, z);
    }

    /**
     * Moves by the given offset with a plain block collision (a stand-in for vanilla's shape
     * collision): the entity is a column of its height at its centre; falling stops on the first
     * solid block, rising stops under one, sideways moves stop at walls (setting f_19862_) except
     * that an entity on the ground steps up one block when the space above is free.
     */
    public void m_6478_(MoverType type, Vec3 move)
    {
        // The MoverType is ignored here; vanilla limits piston moves and treats them apart from
        // self moves.
        if (this.f_19794_ || this.level == null)
        {
            m_6034_(this.x + move.f_82479_, this.y + move.f_82480_, this.z + move.f_82481_);
            return;
        }
        double h = Math.max(0.1, this.dimensions.f_20378_);
        double w = this.dimensions.f_20377_ / 2.0;
        double nx = this.x, ny = this.y + move.f_82480_, nz = this.z;
        int bx = (int) Math.floor(this.x), bz = (int) Math.floor(this.z);
        boolean ground = false;
        if (move.f_82480_ < 0.0)
        {
            for (int by = (int) Math.floor(this.y - 1.0E-7); by >= (int) Math.floor(ny); by--)
            {
                if (solid(new BlockPos(bx, by, bz)))
                {
                    ny = by + 1.0;
                    ground = true;
                    break;
                }
            }
        }
        else if (move.f_82480_ > 0.0)
        {
            for (int by = (int) Math.floor(this.y + h); by <= (int) Math.floor(ny + h); by++)
            {
                if (solid(new BlockPos(bx, by, bz)))
                {
                    ny = Math.min(ny, by - h);
                    break;
                }
            }
        }
        else
        {
            ground = solid(new BlockPos(bx, (int) Math.floor(this.y - 1.0E-3), bz)) && this.y - Math.floor(this.y) < 1.0E-3;
        }
        if (ny != this.y + move.f_82480_) this.deltaMovement = new Vec3(this.deltaMovement.f_82479_, 0.0, this.deltaMovement.f_82481_);
        boolean horizontal = false;
        boolean onGround = ground || this.f_19861_ && move.f_82480_ <= 0.0;
        double[] stepped = {ny};
        if (move.f_82479_ != 0.0)
        {
            double tx = this.x + move.f_82479_;
            int edge = (int) Math.floor(tx + Math.signum(move.f_82479_) * w);
            if (blocked(edge, bz, stepped, h, onGround)) horizontal = true;
            else nx = tx;
        }
        if (move.f_82481_ != 0.0)
        {
            double tz = this.z + move.f_82481_;
            int edge = (int) Math.floor(tz + Math.signum(move.f_82481_) * w);
            if (blocked((int) Math.floor(nx), edge, stepped, h, onGround)) horizontal = true;
            else nz = tz;
        }
        ny = stepped[0];
        this.f_19862_ = horizontal;
        this.f_185931_ = horizontal;
        this.f_19861_ = ground || stepped[0] > this.y + move.f_82480_ + 1.0E-6;
        // The fall distance adds up while falling and is cleared on landing (no fall damage here)
        if (this.f_19861_) this.f_19789_ = 0.0F; else if (ny < this.y) this.f_19789_ -= (float) (ny - this.y);
        m_6034_(nx, ny, nz);
    }

    /** Whether the column at (bx, bz) blocks the entity; steps it up one block (stepped[0]) when it may. */
    private boolean blocked(int bx, int bz, double[] stepped, double h, boolean onGround)
    {
        int from = (int) Math.floor(stepped[0] + 1.0E-7);
        int to = (int) Math.floor(stepped[0] + h - 1.0E-3);
        boolean foot = solid(new BlockPos(bx, from, bz));
        boolean upper = false;
        for (int by = from + 1; by <= to; by++) upper |= solid(new BlockPos(bx, by, bz));
        if (!foot && !upper) return false;
        // Any grounded entity climbs a full block here; vanilla steps only up to the entity's
        // maxUpStep, 0.6 for living entities by default, so a full block needs a jump.
        if (foot && !upper && onGround && !solid(new BlockPos(bx, to + 1, bz)))
        {
            stepped[0] = from + 1.0;
            return false;
        }
        return true;
    }

    private boolean solid(BlockPos pos)
    {
        try
        {
            return this.level.m_46749_(pos) && this.level.m_8055_(pos).m_280555_();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public boolean m_20096_()
    {
        return this.f_19861_;
    }

    public void m_6853_(boolean onGround)
    {
        this.f_19861_ = onGround;
    }

    public boolean m_20068_()
    {
        return this.noGravity;
    }

    public void m_20242_(boolean noGravity)
    {
        this.noGravity = noGravity;
    }

    /**
     * Any fluid in the feet block counts, lava included, checked on each call; vanilla reads a
     * flag its tick sets from contact with water only.
     */
    public boolean m_20069_()
    {
        if (this.level == null) return false;
        try
        {
            return !this.level.m_6425_(m_20183_()).m_76178_();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    public boolean m_20072_()
    {
        return m_20069_();
    }

    public void m_20091_()
    {
        this.portalCooldown = 300;
    }

    public boolean m_20092_()
    {
        return this.portalCooldown > 0;
    }

    /** Looks along the view from the eyes for the first non-air block within the distance (a miss when none). */
    public net.minecraft.world.phys.HitResult m_19907_(double distance, float partialTicks, boolean fluids)
    {
        Vec3 from = m_20299_(partialTicks);
        Vec3 look = m_20252_(partialTicks);
        // The ray is sampled every eighth of a block and any non-air block counts as a full cube,
        // so corners can be skipped; vanilla traces exact block outline shapes.
        int steps = (int) Math.ceil(distance * 8.0);
        for (int i = 1; i <= steps; i++)
        {
            double t = distance * i / steps;
            Vec3 p = from.m_82520_(look.f_82479_ * t, look.f_82480_ * t, look.f_82481_ * t);
            BlockPos pos = BlockPos.m_274446_(p);
            if (!this.level.m_8055_(pos).m_60795_() || fluids && !this.level.m_6425_(pos).m_76178_())
            {
                // the face the ray came in through: of the block's three planes facing the eye, the one it crosses last
                double tx = look.f_82479_ == 0 ? Double.NEGATIVE_INFINITY : (pos.m_123341_() + (look.f_82479_ > 0 ? 0 : 1) - from.f_82479_) / look.f_82479_;
                double ty = look.f_82480_ == 0 ? Double.NEGATIVE_INFINITY : (pos.m_123342_() + (look.f_82480_ > 0 ? 0 : 1) - from.f_82480_) / look.f_82480_;
                double tz = look.f_82481_ == 0 ? Double.NEGATIVE_INFINITY : (pos.m_123343_() + (look.f_82481_ > 0 ? 0 : 1) - from.f_82481_) / look.f_82481_;
                Direction face = tx >= ty && tx >= tz ? (look.f_82479_ > 0 ? Direction.WEST : Direction.EAST)
                    : ty >= tz ? (look.f_82480_ > 0 ? Direction.DOWN : Direction.UP) : (look.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH);
                // The location is the sample point inside the block, up to an eighth of a block
                // past the face, not the exact point on the face that vanilla gives.
                return new net.minecraft.world.phys.BlockHitResult(p, face, pos, false);
            }
        }
        Vec3 end = from.m_82520_(look.f_82479_ * distance, look.f_82480_ * distance, look.f_82481_ * distance);
        // The miss face is opposite the horizontal facing, ignoring pitch; vanilla takes the
        // direction nearest the reversed ray.
        return net.minecraft.world.phys.BlockHitResult.m_82426_(end, m_6350_().m_122424_(), BlockPos.m_274446_(end));
    }

    public Vec3 m_7371_(float partialTicks)
    {
        return m_20299_(partialTicks);
    }

    /** Whether a camera at (x, y, z) is close enough to draw this entity. */
    public boolean m_6783_(double x, double y, double z)
    {
        // No view scale applies and a size below 1 is raised to 1; vanilla multiplies by the
        // entity view scale and only replaces a NaN size with 1.
        double size = this.bb == null ? 1.0 : Math.max(1.0, (this.bb.m_82362_() + this.bb.m_82376_() + this.bb.m_82385_()) / 3.0);
        double max = size * 64.0;
        return m_20275_(x, y, z) < max * max;
    }

    public Vec3 m_20299_(float partialTicks)
    {
        return new Vec3(this.x, m_20188_(), this.z);
    }

    public boolean m_20077_()
    {
        // Always false here, even inside lava; vanilla reports contact with lava.
        return false;
    }

    /** Under water: the eyes are in a fluid. */
    public boolean m_5842_()
    {
        if (this.level == null) return false;
        try
        {
            // Any fluid in the eye block counts, whatever its level there; vanilla requires water
            // whose surface is above the eyes.
            return !this.level.m_6425_(BlockPos.m_274561_(this.x, m_20188_(), this.z)).m_76178_();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    // ---- size ----

    public AABB m_20191_()
    {
        return this.bb;
    }

    public AABB getBoundingBox()
    {
        return m_20191_();
    }

    public float m_20205_()
    {
        return this.dimensions.f_20377_;
    }

    public float m_20206_()
    {
        return this.dimensions.f_20378_;
    }

    public EntityDimensions m_6972_(Pose pose)
    {
        return this.type == null ? this.dimensions : this.type.m_20680_();
    }

    /** Recomputes the dimensions from m_6972_. */
    public void m_6210_()
    {
        this.dimensions = m_6972_(this.pose);
        m_6034_(this.x, this.y, this.z);
    }

    // ---- distances ----

    public double m_20275_(double x, double y, double z)
    {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos)
    {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double distanceToSqr(Vec3 pos)
    {
        return m_20238_(pos);
    }

    public double m_20280_(Entity other)
    {
        return m_20275_(other.x, other.y, other.z);
    }

    public double distanceToSqr(Entity other)
    {
        return m_20280_(other);
    }

    public double distanceToSqr(double x, double y, double z)
    {
        return m_20275_(x, y, z);
    }

    public float m_20270_(Entity other)
    {
        return (float) Math.sqrt(m_20280_(other));
    }

    public float distanceTo(Entity other)
    {
        return m_20270_(other);
    }

    // ---- tick ----

    /**
     * Host-internal: the level calls this once per tick for each of its entities (see CONTRACTS.md).
     * Keeps the previous position, counts the tick and runs m_8119_.
     */
    public void standinTick()
    {
        if (m_213877_()) return;
        this.f_19854_ = this.x;
        this.f_19855_ = this.y;
        this.f_19856_ = this.z;
        this.f_19790_ = this.x;
        this.f_19791_ = this.y;
        this.f_19792_ = this.z;
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19797_++;
        this.tickCount = this.f_19797_;
        if (this.level != null && !this.level.f_46443_)
        {
            m_6043_();
            if (m_213877_()) return;
        }
        m_8119_();
        this.tickCount = this.f_19797_;
    }

    public void m_8119_()
    {
        m_6075_();
    }

    /** Despawn check, run by the level before each tick (mobs far from every player go away). */
    public void m_6043_()
    {
    }

    /** Mojang name for callers; the host ticks through m_8119_ (override that one). */
    public void tick()
    {
        m_8119_();
    }

    public void m_6075_()
    {
        if (this.f_19802_ > 0) this.f_19802_--;
        if (this.portalCooldown > 0) this.portalCooldown--;
        if (this.remainingFireTicks > 0 && m_20069_()) this.remainingFireTicks = 0;
        if (this.remainingFireTicks > 0)
        {
            // A fire-immune entity burns down one tick per tick here; vanilla takes four ticks off
            // per tick for it.
            if (!m_5825_() && this.remainingFireTicks % 20 == 0 && this.level != null && !this.level.f_46443_)
            {
                m_6469_(m_269291_().m_269387_(), 1.0F);
            }
            this.remainingFireTicks--;
        }
        // The floor is fixed at y -128; vanilla uses 64 below the level's lowest build height.
        if (this.y < -128.0 && this.level != null && !this.level.f_46443_)
        {
            m_6088_();
        }
    }

    protected void m_6088_()
    {
        m_146870_();
    }

    // ---- removal ----

    public void m_146870_()
    {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void discard()
    {
        m_146870_();
    }

    public void m_142687_(RemovalReason reason)
    {
        m_146834_(reason);
    }

    public void remove(RemovalReason reason)
    {
        m_142687_(reason);
    }

    protected void m_146834_(RemovalReason reason)
    {
        if (this.removalReason == null) this.removalReason = reason;
        // The entity leaves its vehicle whatever the reason and the level is not told; vanilla
        // dismounts only for destroying reasons and informs the level callback.
        m_19877_();
        for (Entity passenger : new ArrayList<>(this.passengers)) passenger.m_8127_();
    }

    public void m_6074_()
    {
        m_142687_(RemovalReason.KILLED);
    }

    /** Forge: the entity left the level (capabilities are invalidated here in Forge). */
    public void onRemovedFromWorld()
    {
    }

    /** Forge: the entity joined the level. */
    public void onAddedToWorld()
    {
    }

    public void m_19877_()
    {
        m_8127_();
    }

    public boolean m_213877_()
    {
        return this.removalReason != null;
    }

    public boolean isRemoved()
    {
        return m_213877_();
    }

    public RemovalReason m_146911_()
    {
        return this.removalReason;
    }

    /** Host-internal: clears the removal mark when an entity is re-added after a dimension change. */
    public void standinRevive()
    {
        this.removalReason = null;
    }

    public boolean m_6084_()
    {
        return !m_213877_();
    }

    public boolean isAlive()
    {
        return m_6084_();
    }

    // ---- damage ----

    public boolean m_6469_(DamageSource source, float amount)
    {
        if (m_6673_(source)) return false;
        m_5834_();
        return false;
    }

    /** Mojang name for callers; damage goes through m_6469_ (override that one). */
    public boolean hurt(DamageSource source, float amount)
    {
        return m_6469_(source, amount);
    }

    public boolean m_6673_(DamageSource source)
    {
        return m_213877_() || this.invulnerable && !source.standinBypassesInvulnerability()
                || source.standinIsFire() && m_5825_();
    }

    protected void m_5834_()
    {
        this.f_19864_ = true;
    }

    public boolean m_20147_()
    {
        return this.invulnerable;
    }

    public void m_20331_(boolean invulnerable)
    {
        this.invulnerable = invulnerable;
    }

    public boolean m_5825_()
    {
        return this.type != null && this.type.m_20672_();
    }

    public void m_20254_(int seconds)
    {
        int ticks = seconds * 20;
        // Fire Protection does not shorten the burn here, as it does for living entities in
        // vanilla.
        if (this.remainingFireTicks < ticks) this.remainingFireTicks = ticks;
    }

    public void m_20095_()
    {
        this.remainingFireTicks = 0;
    }

    public boolean m_6060_()
    {
        return this.remainingFireTicks > 0 && !m_5825_();
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source)
    {
        return false;
    }

    public void m_8038_(ServerLevel level, LightningBolt bolt)
    {
        m_20254_(8);
        m_6469_(m_269291_().m_269548_(), 5.0F);
    }

    public boolean m_7307_(Entity other)
    {
        return other == this;
    }

    // ---- flags ----

    public boolean m_20067_()
    {
        return this.silent;
    }

    public boolean m_142038_()
    {
        return this.glowing;
    }

    public boolean m_6144_()
    {
        return this.shiftKeyDown;
    }

    public void m_20260_(boolean down)
    {
        this.shiftKeyDown = down;
    }

    public void m_6858_(boolean sprinting)
    {
        this.sprinting = sprinting;
    }

    public boolean m_20142_()
    {
        return this.sprinting;
    }

    /** Whether a player's attack can hit this entity. */
    public boolean m_6097_()
    {
        return true;
    }

    public boolean m_5833_()
    {
        return false;
    }

    /** Mojang name for callers; the host asks m_5833_ (override that one). */
    public boolean isSpectator()
    {
        return m_5833_();
    }

    /** Whether this can be targeted by picks and projectiles (living entities are; items, orbs... are not). */
    public boolean m_6087_()
    {
        return false;
    }

    public boolean m_6094_()
    {
        return false;
    }

    public boolean m_20145_()
    {
        return false;
    }

    public boolean m_6072_()
    {
        return true;
    }

    // ---- tags / names ----

    public Set<String> m_19880_()
    {
        return this.tags;
    }

    public Set<String> getTags()
    {
        return m_19880_();
    }

    public boolean m_20049_(String tag)
    {
        return this.tags.add(tag);
    }

    public boolean addTag(String tag)
    {
        return m_20049_(tag);
    }

    public boolean m_20137_(String tag)
    {
        return this.tags.remove(tag);
    }

    public Component m_7755_()
    {
        return this.customName != null ? this.customName : m_5677_();
    }

    public Component getName()
    {
        return m_7755_();
    }

    protected Component m_5677_()
    {
        return this.type == null ? Component.m_237113_("entity") : this.type.m_20676_();
    }

    public Component m_5446_()
    {
        // No team formatting, hover event or UUID insertion is added here, as vanilla adds them.
        return m_7755_();
    }

    public Component getDisplayName()
    {
        return m_5446_();
    }

    public String m_6302_()
    {
        // Gives the name text here; vanilla gives the UUID string for entities other than players.
        return m_7755_().getString();
    }

    public Component m_7770_()
    {
        return this.customName;
    }

    public Component getCustomName()
    {
        return m_7770_();
    }

    public boolean m_8077_()
    {
        return this.customName != null;
    }

    public boolean hasCustomName()
    {
        return m_8077_();
    }

    public void m_6593_(Component name)
    {
        this.customName = name;
    }

    public void setCustomName(Component name)
    {
        m_6593_(name);
    }

    public void m_20340_(boolean visible)
    {
        this.customNameVisible = visible;
    }

    /** Forge: data that mods keep on the entity; saved under "ForgeData". */
    public CompoundTag getPersistentData()
    {
        if (this.persistentData == null) this.persistentData = new CompoundTag();
        return this.persistentData;
    }

    // ---- messages / commands ----

    @Override
    public void m_213846_(Component message)
    {
    }

    @Override
    public boolean m_6999_()
    {
        return false;
    }

    @Override
    public boolean m_7028_()
    {
        return false;
    }

    @Override
    public boolean m_6102_()
    {
        return false;
    }

    protected int m_8088_()
    {
        return 0;
    }

    public net.minecraft.commands.CommandSourceStack m_20203_()
    {
        return new net.minecraft.commands.CommandSourceStack(this, m_20182_(), new net.minecraft.world.phys.Vec2(this.xRot, this.yRot),
                this.level instanceof ServerLevel server ? server : null, m_8088_(), m_7755_().getString(), m_5446_(), m_20194_(), this);
    }

    public net.minecraft.commands.CommandSourceStack createCommandSourceStack()
    {
        return m_20203_();
    }

    // ---- passengers ----

    public List<Entity> m_20197_()
    {
        return List.copyOf(this.passengers);
    }

    public List<Entity> getPassengers()
    {
        return m_20197_();
    }

    public boolean m_20160_()
    {
        return !this.passengers.isEmpty();
    }

    public Entity m_20202_()
    {
        return this.vehicle;
    }

    public Entity getVehicle()
    {
        return m_20202_();
    }

    public boolean m_20159_()
    {
        return this.vehicle != null;
    }

    public void m_8127_()
    {
        if (this.vehicle != null)
        {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    // ---- drops ----

    public ItemEntity m_19983_(ItemStack stack)
    {
        return m_5552_(stack, 0.0F);
    }

    public ItemEntity m_5552_(ItemStack stack, float yOffset)
    {
        if (stack.m_41619_() || this.level == null || this.level.f_46443_) return null;
        ItemEntity item = new ItemEntity(this.level, this.x, this.y + yOffset, this.z, stack);
        item.m_32060_();
        if (captureDrops() != null)
        {
            captureDrops().add(item);
        }
        else
        {
            this.level.m_7967_(item);
        }
        return item;
    }

    private java.util.Collection<ItemEntity> capturedDrops;

    /** Forge: while not null, spawnAtLocation collects drops here instead of adding them to the level. */
    public java.util.Collection<ItemEntity> captureDrops()
    {
        return this.capturedDrops;
    }

    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> value)
    {
        java.util.Collection<ItemEntity> old = this.capturedDrops;
        this.capturedDrops = value;
        return old;
    }

    // ---- save / load ----

    /** Writes "id" and the rest; false for entities that are not saved (removed ones). */
    public boolean m_20223_(CompoundTag tag)
    {
        // Among removed entities only CHANGED_DIMENSION ones still save here; vanilla saves only
        // those removed with UNLOADED_TO_CHUNK.
        if (m_213877_() && !m_146911_().equals(RemovalReason.CHANGED_DIMENSION)) return false;
        String id = m_20078_();
        if (id == null) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }

    public boolean save(CompoundTag tag)
    {
        return m_20223_(tag);
    }

    protected final String m_20078_()
    {
        net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(this.type);
        return this.type != null && this.type.m_20584_() && key != null ? key.toString() : null;
    }

    public CompoundTag m_20240_(CompoundTag tag)
    {
        // Air, PortalCooldown, TicksFrozen and Passengers are never written here, unlike vanilla.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(this.x));
        pos.add(DoubleTag.m_128500_(this.y));
        pos.add(DoubleTag.m_128500_(this.z));
        tag.m_128365_("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.m_128500_(this.deltaMovement.f_82479_));
        motion.add(DoubleTag.m_128500_(this.deltaMovement.f_82480_));
        motion.add(DoubleTag.m_128500_(this.deltaMovement.f_82481_));
        tag.m_128365_("Motion", motion);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(this.yRot));
        rotation.add(FloatTag.m_128566_(this.xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128350_("FallDistance", this.f_19789_);
        tag.m_128376_("Fire", (short) this.remainingFireTicks);
        tag.m_128379_("OnGround", this.f_19861_);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128362_("UUID", this.f_19820_);
        if (this.customName != null) tag.m_128359_("CustomName", nameToJson(this.customName));
        if (this.customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (this.silent) tag.m_128379_("Silent", true);
        if (this.noGravity) tag.m_128379_("NoGravity", true);
        if (this.glowing) tag.m_128379_("Glowing", true);
        if (!this.tags.isEmpty())
        {
            ListTag list = new ListTag();
            for (String t : this.tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (this.persistentData != null) tag.m_128365_("ForgeData", this.persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public CompoundTag saveWithoutId(CompoundTag tag)
    {
        return m_20240_(tag);
    }

    public void m_20258_(CompoundTag tag)
    {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (pos.size() == 3)
        {
            m_7678_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2),
                    rotation.size() == 2 ? rotation.m_128775_(0) : 0.0F, rotation.size() == 2 ? rotation.m_128775_(1) : 0.0F);
        }
        // Stored values are taken as they are; vanilla zeroes any motion component above 10 in
        // size, clamps the position into fixed bounds and rejects non-finite values.
        if (motion.size() == 3) m_20334_(motion.m_128772_(0), motion.m_128772_(1), motion.m_128772_(2));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128448_("Fire");
        this.f_19861_ = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) this.f_19820_ = tag.m_128342_("UUID");
        this.customName = tag.m_128425_("CustomName", 8) ? nameFromJson(tag.m_128461_("CustomName")) : null;
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        this.glowing = tag.m_128471_("Glowing");
        // The tags are cleared even when no Tags list is saved; vanilla keeps them then.
        this.tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) this.tags.add(list.m_128778_(i));
        if (tag.m_128425_("ForgeData", 10)) this.persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    public void load(CompoundTag tag)
    {
        m_20258_(tag);
    }

    /** The saved name keeps its text and style insertion (a small JSON text component). */
    private static String nameToJson(Component name)
    {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // Colours, other style fields and translatable content are flattened to plain text here;
        // vanilla stores the full component JSON.
        json.addProperty("text", name.getString());
        String insertion = name.m_7383_().m_131189_();
        if (insertion != null) json.addProperty("insertion", insertion);
        return json.toString();
    }

    private static Component nameFromJson(String text)
    {
        try
        {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
            net.minecraft.network.chat.MutableComponent name = Component.m_237113_(json.get("text").getAsString());
            if (json.has("insertion"))
            {
                String insertion = json.get("insertion").getAsString();
                name = name.m_130938_(style -> style.m_131138_(insertion));
            }
            return name;
        }
        catch (RuntimeException e)
        {
            // Anything not a JSON object with a text field, plain-string and translatable names
            // included, becomes the raw stored string here; vanilla parses any component JSON and
            // only logs a failure.
            return Component.m_237113_(text);
        }
    }

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    // ---- misc ----

    public String toString()
    {
        // No level or removal reason is shown and coordinates print in full, where vanilla adds
        // both and rounds them to two places.
        return getClass().getSimpleName() + "['" + m_6302_() + "'/" + this.id + ", x=" + this.x + ", y=" + this.y + ", z=" + this.z + "]";
    }
}
