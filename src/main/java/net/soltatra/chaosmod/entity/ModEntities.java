/*
 * Declares all 45 entity types of the chaosmod namespace as lazily built entries in one Forge
 * DeferredRegister, and attaches that register to the mod event bus through register. Each field
 * holds a RegistryObject whose supplier builds an EntityType.Builder chain from a constructor
 * reference and a MobCategory. The supplier runs when the entity-type registry event fires, not at
 * class load, so RegistryObject.get on any field before that event throws. There are four hostile
 * families of nine variants, each family sharing one factory, then the black hole and eight rift
 * ecosystem types.
 */
package net.soltatra.chaosmod.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state: loading the class creates every RegistryObject, so all entries are
 * queued in ENTITY_TYPES before anything else here can run.
 */
public class ModEntities {
    /**
     * The namespace prefixes every entry, so the name chaos_zombie below becomes the id
     * chaosmod:chaos_zombie; changing this string changes all 45 ids at once, including those
     * stored in saved worlds.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "chaosmod");

    // Zombie variants
    public static final RegistryObject<EntityType<ChaosZombie>> CHAOS_ZOMBIE =
            ENTITY_TYPES.register("chaos_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("chaos_zombie"));

    /**
     * Same factory and same float pair 0.6f, 1.95f as CHAOS_ZOMBIE, so nothing in this declaration
     * sets it apart from that type except its two name strings.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> VOID_ZOMBIE =
            ENTITY_TYPES.register("void_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("void_zombie"));

    /**
     * Each entry passes the same literal to register and to m_20712_; the registry id comes only
     * from the first, so a rename must change both to keep them equal.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> STELLAR_ZOMBIE =
            ENTITY_TYPES.register("stellar_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("stellar_zombie"));

    /**
     * The lambda defers all builder calls until Forge invokes the supplier during registration, so
     * an exception thrown inside it surfaces at that point rather than when the class loads.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> UNSTABLE_ZOMBIE =
            ENTITY_TYPES.register("unstable_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("unstable_zombie"));

    /**
     * Names must be unique within ENTITY_TYPES; a second register call with stable_zombie is
     * rejected by DeferredRegister.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> STABLE_ZOMBIE =
            ENTITY_TYPES.register("stable_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("stable_zombie"));

    /**
     * Like every zombie entry, this uses MobCategory.MONSTER, the vanilla category for hostile
     * mobs.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> DUALITY_ZOMBIE =
            ENTITY_TYPES.register("duality_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("duality_zombie"));

    public static final RegistryObject<EntityType<ChaosZombie>> DARKLIGHT_ZOMBIE =
            ENTITY_TYPES.register("darklight_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("darklight_zombie"));

    public static final RegistryObject<EntityType<ChaosZombie>> NOVA_ZOMBIE =
            ENTITY_TYPES.register("nova_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("nova_zombie"));

    /**
     * Last of the nine zombie entries, which are identical apart from names, so a change to the
     * float pair has to be repeated in all nine for them to stay alike.
     */
    public static final RegistryObject<EntityType<ChaosZombie>> ZENITH_ZOMBIE =
            ENTITY_TYPES.register("zenith_zombie", () ->
                    EntityType.Builder.m_20704_(ChaosZombie::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.95f).m_20712_("zenith_zombie"));

    // Skeleton variants
    public static final RegistryObject<EntityType<ChaosSkeleton>> CHAOS_SKELETON =
            ENTITY_TYPES.register("chaos_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("chaos_skeleton"));

    /**
     * Skeleton entries differ from the zombie ones only in the factory, ChaosSkeleton::new, and in
     * the second float, 1.99f instead of 1.95f.
     */
    public static final RegistryObject<EntityType<ChaosSkeleton>> VOID_SKELETON =
            ENTITY_TYPES.register("void_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("void_skeleton"));

    /**
     * The field's type parameter, EntityType<ChaosSkeleton>, has to match the factory's class,
     * since the builder's type is inferred from this target type.
     */
    public static final RegistryObject<EntityType<ChaosSkeleton>> STELLAR_SKELETON =
            ENTITY_TYPES.register("stellar_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("stellar_skeleton"));

    public static final RegistryObject<EntityType<ChaosSkeleton>> UNSTABLE_SKELETON =
            ENTITY_TYPES.register("unstable_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("unstable_skeleton"));

    public static final RegistryObject<EntityType<ChaosSkeleton>> STABLE_SKELETON =
            ENTITY_TYPES.register("stable_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("stable_skeleton"));

    public static final RegistryObject<EntityType<ChaosSkeleton>> DUALITY_SKELETON =
            ENTITY_TYPES.register("duality_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("duality_skeleton"));

    public static final RegistryObject<EntityType<ChaosSkeleton>> DARKLIGHT_SKELETON =
            ENTITY_TYPES.register("darklight_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("darklight_skeleton"));

    public static final RegistryObject<EntityType<ChaosSkeleton>> NOVA_SKELETON =
            ENTITY_TYPES.register("nova_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("nova_skeleton"));

    /**
     * Last skeleton entry; all nine share one factory and one float pair, so per-variant
     * differences are not expressed here.
     */
    public static final RegistryObject<EntityType<ChaosSkeleton>> ZENITH_SKELETON =
            ENTITY_TYPES.register("zenith_skeleton", () ->
                    EntityType.Builder.m_20704_(ChaosSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f).m_20712_("zenith_skeleton"));

    // Creeper variants
    public static final RegistryObject<EntityType<ChaosCreeper>> CHAOS_CREEPER =
            ENTITY_TYPES.register("chaos_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("chaos_creeper"));

    /**
     * Creeper entries keep the first float at 0.6f like the zombies and skeletons but pass 1.7f as
     * the second.
     */
    public static final RegistryObject<EntityType<ChaosCreeper>> VOID_CREEPER =
            ENTITY_TYPES.register("void_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("void_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> STELLAR_CREEPER =
            ENTITY_TYPES.register("stellar_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("stellar_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> UNSTABLE_CREEPER =
            ENTITY_TYPES.register("unstable_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("unstable_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> STABLE_CREEPER =
            ENTITY_TYPES.register("stable_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("stable_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> DUALITY_CREEPER =
            ENTITY_TYPES.register("duality_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("duality_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> DARKLIGHT_CREEPER =
            ENTITY_TYPES.register("darklight_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("darklight_creeper"));

    public static final RegistryObject<EntityType<ChaosCreeper>> NOVA_CREEPER =
            ENTITY_TYPES.register("nova_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("nova_creeper"));

    /**
     * Last creeper entry; the nine creeper types are built from the single factory
     * ChaosCreeper::new.
     */
    public static final RegistryObject<EntityType<ChaosCreeper>> ZENITH_CREEPER =
            ENTITY_TYPES.register("zenith_creeper", () ->
                    EntityType.Builder.m_20704_(ChaosCreeper::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.7f).m_20712_("zenith_creeper"));

    // Spider variants
    public static final RegistryObject<EntityType<ChaosSpider>> CHAOS_SPIDER =
            ENTITY_TYPES.register("chaos_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("chaos_spider"));

    /**
     * The spider pair 1.4f, 0.9f is the only hostile family whose first float exceeds its second.
     */
    public static final RegistryObject<EntityType<ChaosSpider>> VOID_SPIDER =
            ENTITY_TYPES.register("void_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("void_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> STELLAR_SPIDER =
            ENTITY_TYPES.register("stellar_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("stellar_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> UNSTABLE_SPIDER =
            ENTITY_TYPES.register("unstable_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("unstable_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> STABLE_SPIDER =
            ENTITY_TYPES.register("stable_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("stable_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> DUALITY_SPIDER =
            ENTITY_TYPES.register("duality_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("duality_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> DARKLIGHT_SPIDER =
            ENTITY_TYPES.register("darklight_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("darklight_spider"));

    public static final RegistryObject<EntityType<ChaosSpider>> NOVA_SPIDER =
            ENTITY_TYPES.register("nova_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("nova_spider"));

    /**
     * Last of the 36 hostile variants, nine in each of the four families.
     */
    public static final RegistryObject<EntityType<ChaosSpider>> ZENITH_SPIDER =
            ENTITY_TYPES.register("zenith_spider", () ->
                    EntityType.Builder.m_20704_(ChaosSpider::new, MobCategory.MONSTER)
                            .m_20699_(1.4f, 0.9f).m_20712_("zenith_spider"));

    /**
     * The explicit type witness on m_20704_ fixes the builder's type argument to
     * ChaosBlackHoleEntity instead of leaving it to inference, and MobCategory.MISC places it
     * outside the hostile monster category used above.
     */
    public static final RegistryObject<EntityType<ChaosBlackHoleEntity>> BLACK_HOLE =
            ENTITY_TYPES.register("black_hole",
                    () -> EntityType.Builder.<ChaosBlackHoleEntity>m_20704_(ChaosBlackHoleEntity::new, MobCategory.MISC)
                            .m_20699_(2.0f, 2.0f)
                            .m_20712_("black_hole"));

    // ==========================================
    // REALITY RIFT ECOSYSTEM
    // ==========================================

    public static final RegistryObject<EntityType<RealityRiftEntity>> REALITY_RIFT =
            ENTITY_TYPES.register("reality_rift", () ->
                    EntityType.Builder.<RealityRiftEntity>m_20704_(RealityRiftEntity::new, MobCategory.MISC)
                            .m_20699_(1.5f, 3.0f)
                            .m_20702_(10)
                            .m_20717_(10)
                            .m_20719_()
                            .m_20712_("reality_rift"));

    /**
     * Uses MobCategory.AMBIENT, the only entry here in that category, and calls m_20702_ with 8
     * but no m_20717_, unlike REALITY_RIFT.
     */
    public static final RegistryObject<EntityType<RealityWisp>> REALITY_WISP =
            ENTITY_TYPES.register("reality_wisp", () ->
                    EntityType.Builder.<RealityWisp>m_20704_(RealityWisp::new, MobCategory.AMBIENT)
                            .m_20699_(0.4f, 0.4f)
                            .m_20702_(8)
                            .m_20712_("reality_wisp"));

    /**
     * Rift ecosystem mobs, unlike the four hostile families, each have their own factory class and
     * their own float pair; this one passes 0.6f, 2.5f.
     */
    public static final RegistryObject<EntityType<RiftWalker>> RIFT_WALKER =
            ENTITY_TYPES.register("rift_walker", () ->
                    EntityType.Builder.<RiftWalker>m_20704_(RiftWalker::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 2.5f)
                            .m_20702_(8)
                            .m_20712_("rift_walker"));

    /**
     * The factory RealityParasite::new must match the constructor signature (EntityType, Level)
     * that the class declares.
     */
    public static final RegistryObject<EntityType<RealityParasite>> REALITY_PARASITE =
            ENTITY_TYPES.register("reality_parasite", () ->
                    EntityType.Builder.<RealityParasite>m_20704_(RealityParasite::new, MobCategory.MONSTER)
                            .m_20699_(0.5f, 0.3f)
                            .m_20702_(8)
                            .m_20712_("reality_parasite"));

    /**
     * Calls m_20719_ like REALITY_RIFT and DIMENSIONAL_GUARDIAN; those three are the only entries
     * here that use it.
     */
    public static final RegistryObject<EntityType<RealityAnchor>> REALITY_ANCHOR =
            ENTITY_TYPES.register("reality_anchor", () ->
                    EntityType.Builder.<RealityAnchor>m_20704_(RealityAnchor::new, MobCategory.MONSTER)
                            .m_20699_(1.0f, 3.0f)
                            .m_20702_(10)
                            .m_20719_()
                            .m_20712_("reality_anchor"));

    /**
     * Passes the largest float pair, 2.4f, 3.8f, and the largest m_20702_ value, 12, in this
     * class.
     */
    public static final RegistryObject<EntityType<DimensionalGuardian>> DIMENSIONAL_GUARDIAN =
            ENTITY_TYPES.register("dimensional_guardian", () ->
                    EntityType.Builder.<DimensionalGuardian>m_20704_(DimensionalGuardian::new, MobCategory.MONSTER)
                            .m_20699_(2.4f, 3.8f)
                            .m_20702_(12)
                            .m_20719_()
                            .m_20712_("dimensional_guardian"));

    /**
     * Shares m_20702_(12) with DIMENSIONAL_GUARDIAN but passes m_20717_(1), the smallest m_20717_
     * value here, against 2 for GUARDIAN_PLASMA and 10 for REALITY_RIFT.
     */
    public static final RegistryObject<EntityType<GuardianPlate>> GUARDIAN_PLATE =
            ENTITY_TYPES.register("guardian_plate", () ->
                    EntityType.Builder.<GuardianPlate>m_20704_(GuardianPlate::new, MobCategory.MISC)
                            .m_20699_(0.65f, 0.65f)
                            .m_20702_(12)
                            .m_20717_(1)
                            .m_20712_("guardian_plate"));

    /**
     * Last declared entry; any new field must be declared in this class so it is queued when the
     * class loads, before the registry event fires.
     */
    public static final RegistryObject<EntityType<GuardianPlasma>> GUARDIAN_PLASMA =
            ENTITY_TYPES.register("guardian_plasma", () ->
                    EntityType.Builder.<GuardianPlasma>m_20704_(GuardianPlasma::new, MobCategory.MISC)
                            .m_20699_(0.4f, 0.4f)
                            .m_20702_(8)
                            .m_20717_(2)
                            .m_20712_("guardian_plasma"));

    /**
     * Call once, with the mod event bus, during mod construction; because this is a static method
     * of this class, invoking it first runs class initialization, so every field above is
     * registered before the register is attached.
     */
    public static void register(IEventBus eventBus) {
        // DeferredRegister refuses a second attachment to an event bus and refuses new entries
        // once the registry event has fired.
        ENTITY_TYPES.register(eventBus);
    }
}
