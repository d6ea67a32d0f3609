// Stand-in for Minecraft's net.minecraft.world.entity.EntityType, written from chaosmod's calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity>
{
    /**
     * Unlike vanilla, which sets a client tracking range on each of these types (and an update
     * interval on some), none is set here, so every type keeps the Builder defaults of 5 and 3.
     */
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Zombie> ZOMBIE = f_20501_;
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Builder.<Skeleton>m_20704_(Skeleton::new, MobCategory.MONSTER).m_20699_(0.6F, 1.99F));
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Builder.<Creeper>m_20704_(Creeper::new, MobCategory.MONSTER).m_20699_(0.6F, 1.7F));
    public static final EntityType<Spider> f_20479_ = vanilla("spider", Builder.<Spider>m_20704_(Spider::new, MobCategory.MONSTER).m_20699_(1.4F, 0.9F));
    public static final EntityType<Slime> f_20526_ = vanilla("slime", Builder.<Slime>m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F));
    public static final EntityType<EnderMan> f_20566_ = vanilla("enderman", Builder.<EnderMan>m_20704_(EnderMan::new, MobCategory.MONSTER).m_20699_(0.6F, 2.9F));
    public static final EntityType<EnderMan> ENDERMAN = f_20566_;
    public static final EntityType<Drowned> f_20562_ = vanilla("drowned", Builder.<Drowned>m_20704_(Drowned::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<Drowned> DROWNED = f_20562_;
    public static final EntityType<Warden> WARDEN = vanilla("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F).m_20719_());
    public static final EntityType<WitherBoss> f_20496_ = vanilla("wither", Builder.<WitherBoss>m_20704_(WitherBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).m_20719_());
    public static final EntityType<WitherBoss> WITHER = f_20496_;
    public static final EntityType<EnderDragon> f_20565_ = vanilla("ender_dragon", Builder.<EnderDragon>m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F).m_20719_());
    public static final EntityType<EnderDragon> ENDER_DRAGON = f_20565_;
    public static final EntityType<Cow> f_20557_ = vanilla("cow", Builder.<Cow>m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F));
    public static final EntityType<Cow> COW = f_20557_;
    public static final EntityType<Cod> f_20556_ = vanilla("cod", Builder.<Cod>m_20704_(Cod::new, MobCategory.WATER_AMBIENT).m_20699_(0.5F, 0.3F));
    public static final EntityType<Salmon> f_20519_ = vanilla("salmon", Builder.<Salmon>m_20704_(Salmon::new, MobCategory.WATER_AMBIENT).m_20699_(0.7F, 0.4F));
    public static final EntityType<Arrow> f_20548_ = vanilla("arrow", Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<ThrownTrident> f_20491_ = vanilla("trident", Builder.<ThrownTrident>m_20704_(ThrownTrident::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20698_().m_20699_(0.0F, 0.0F));
    public static final EntityType<Display.BlockDisplay> f_268573_ = vanilla("block_display", Builder.<Display.BlockDisplay>m_20704_(Display.BlockDisplay::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<Player> f_20532_ = vanilla("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F));

    static
    {
        StandinVanillaMobs.registerAll();
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder)
    {
        EntityType<T> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity>
    {
        T m_20721_(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean serialize;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final String name;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
            boolean serialize, int clientTrackingRange, int updateInterval, String name)
    {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.serialize = serialize;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    /** Makes a new entity of this type through the registered factory (null when there is none, as for players). */
    public T m_20615_(Level level)
    {
        return this.factory == null ? null : this.factory.m_20721_(this, level);
    }

    public T create(Level level)
    {
        return m_20615_(level);
    }

    /** Creates the entity at the block's centre bottom, finalizes mobs and adds it to the level. */
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason)
    {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // Vanilla wraps this random yaw into the range -180 to 180 and, for mobs, also copies it
        // to the head and body rotation; here the raw 0 to 360 value goes only to the entity's own
        // rotation.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && (Object) level instanceof net.minecraft.world.level.ServerLevelAccessor accessor)
        {
            mob.standinFinalizeSpawn(accessor, level.m_6436_(pos), reason, null, null);
        }
        // Vanilla also plays a mob's ambient sound after finalizing it and adds the entity
        // together with its passengers; this stub does neither and adds only the entity itself.
        level.m_7967_(entity);
        return entity;
    }

    /** Reads an entity saved with "id" (Entity#m_20223_); empty when the id is unknown. */
    public static java.util.Optional<Entity> m_20642_(CompoundTag tag, Level level)
    {
        // Vanilla builds the id with the ResourceLocation constructor, which throws on a malformed
        // id, and logs a warning when it skips an unknown one; this stub uses the parsing form
        // that gives null, so a malformed id also ends in empty, and it logs nothing.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return java.util.Optional.empty();
        Entity entity = type.m_20615_(level);
        if (entity == null) return java.util.Optional.empty();
        entity.m_20258_(tag);
        return java.util.Optional.of(entity);
    }

    public static ResourceLocation m_20613_(EntityType<?> type)
    {
        return type == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    public static ResourceLocation getKey(EntityType<?> type)
    {
        return m_20613_(type);
    }

    public MobCategory m_20674_()
    {
        return this.category;
    }

    public EntityDimensions m_20680_()
    {
        return this.dimensions;
    }

    public boolean m_20672_()
    {
        return this.fireImmune;
    }

    public boolean m_20584_()
    {
        return this.serialize;
    }

    public String m_20675_()
    {
        ResourceLocation key = m_20613_(this);
        return key == null ? "entity.minecraft." + this.name : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /**
     * The species name. Vanilla's language file is not on the class path, so a vanilla type whose
     * key has no translation gets its English name from its id ("cave_spider" -> "Cave Spider").
     */
    public Component m_20676_()
    {
        String key = m_20675_();
        ResourceLocation id = m_20613_(this);
        if (id != null && "minecraft".equals(id.m_135827_()) && !net.minecraft.locale.Language.m_128107_().m_6722_(key))
        {
            StringBuilder name = new StringBuilder();
            for (String word : id.m_135815_().split("_"))
            {
                if (word.isEmpty()) continue;
                if (name.length() > 0) name.append(' ');
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            // Vanilla always returns a translatable component of the key; the literal built here
            // stays in English and does not follow a later change of language.
            return Component.m_237113_(name.toString());
        }
        return Component.m_237115_(key);
    }

    public Component getDescription()
    {
        return m_20676_();
    }

    @Override
    public String toString()
    {
        return m_20675_();
    }

    public static class Builder<T extends Entity>
    {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private boolean serialize = true;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category)
        {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category)
        {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category)
        {
            return m_20704_(factory, category);
        }

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category)
        {
            return new Builder<>(null, category);
        }

        public Builder<T> m_20699_(float width, float height)
        {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public Builder<T> m_20719_()
        {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> m_20698_()
        {
            this.serialize = false;
            return this;
        }

        public Builder<T> m_20702_(int range)
        {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> m_20717_(int interval)
        {
            this.updateInterval = interval;
            return this;
        }

        public EntityType<T> m_20712_(String id)
        {
            return new EntityType<>(this.factory, this.category, this.dimensions, this.fireImmune, this.serialize,
                    this.clientTrackingRange, this.updateInterval, id);
        }

        public EntityType<T> build(String id)
        {
            return m_20712_(id);
        }
    }
}
