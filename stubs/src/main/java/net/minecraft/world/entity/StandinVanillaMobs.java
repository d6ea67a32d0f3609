// Stand-in host part (not a Minecraft class): the vanilla living species chaosmod iterates over (tier tests, balance table), written from chaosmod's calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla mob species that have no class of their own in the stand-in: each is registered under
 * minecraft:<name> with a plain hostile (Monster, so Enemy), passive or trader body, its size and its
 * vanilla default attributes (health, speed, damage, armour, follow range, flying speed...).
 */
public final class StandinVanillaMobs
{
    /** A vanilla hostile species without its own stand-in class. */
    public static class Hostile extends Monster
    {
        /**
         * Every hostile species shares this empty body, so none of them has its vanilla goals,
         * attacks or special behaviour; they differ only in size and attributes.
         */
        public Hostile(EntityType<? extends Hostile> type, Level level)
        {
            super(type, level);
        }
    }

    /** A vanilla passive or neutral species without its own stand-in class. */
    public static class Passive extends PathfinderMob
    {
        public Passive(EntityType<? extends Passive> type, Level level)
        {
            super(type, level);
        }
    }

    /** The villager and the wandering trader. */
    public static class Trader extends AbstractVillager
    {
        public Trader(EntityType<? extends Trader> type, Level level)
        {
            super(type, level);
        }
    }

    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new LinkedHashMap<>();

    private StandinVanillaMobs()
    {
    }

    /** name, width, height, health, speed, damage (-1 none), armour, follow range, flying speed (-1 none), knockback resistance. */
    private static final Object[][] HOSTILE = {
        {"blaze", 0.6, 1.8, 20, 0.23, 6, 0, 48, -1, 0},
        {"cave_spider", 0.7, 0.5, 12, 0.3, 2, 0, 16, -1, 0},
        {"elder_guardian", 2.0, 2.0, 80, 0.3, 8, 0, 16, -1, 0},
        {"endermite", 0.4, 0.3, 8, 0.25, 2, 0, 16, -1, 0},
        {"evoker", 0.6, 1.95, 24, 0.5, -1, 0, 12, -1, 0},
        {"ghast", 4.0, 4.0, 10, 0.7, -1, 0, 100, -1, 0},
        {"giant", 3.6, 12.0, 100, 0.5, 50, 0, 16, -1, 0},
        {"guardian", 0.85, 0.85, 30, 0.5, 6, 0, 16, -1, 0},
        {"hoglin", 1.4, 1.4, 40, 0.3, 6, 0, 16, -1, 0.6},
        {"husk", 0.6, 1.95, 20, 0.23, 3, 2, 35, -1, 0},
        {"illusioner", 0.6, 1.95, 32, 0.5, -1, 0, 18, -1, 0},
        {"phantom", 0.9, 0.5, 20, 0.7, 6, 0, 16, -1, 0},
        {"piglin", 0.6, 1.95, 16, 0.35, 5, 0, 16, -1, 0},
        {"piglin_brute", 0.6, 1.95, 50, 0.35, 7, 0, 16, -1, 0},
        {"pillager", 0.6, 1.95, 24, 0.35, 5, 0, 32, -1, 0},
        {"ravager", 1.95, 2.2, 100, 0.3, 12, 0, 32, -1, 0.75},
        {"shulker", 1.0, 1.0, 30, 0.7, -1, 0, 16, -1, 0},
        {"silverfish", 0.4, 0.3, 8, 0.25, 1, 0, 16, -1, 0},
        {"stray", 0.6, 1.99, 20, 0.25, 2, 0, 16, -1, 0},
        {"vex", 0.4, 0.8, 14, 0.7, 4, 0, 16, -1, 0},
        {"vindicator", 0.6, 1.95, 24, 0.35, 5, 0, 12, -1, 0},
        {"witch", 0.6, 1.95, 26, 0.25, -1, 0, 16, -1, 0},
        {"wither_skeleton", 0.7, 2.4, 20, 0.25, 2, 0, 16, -1, 0},
        {"zoglin", 1.4, 1.4, 40, 0.3, 6, 0, 16, -1, 0.6},
        {"zombie_villager", 0.6, 1.95, 20, 0.23, 3, 2, 35, -1, 0},
        {"zombified_piglin", 0.6, 1.95, 20, 0.23, 5, 2, 35, -1, 0},
    };

    private static final Object[][] PASSIVE = {
        {"allay", 0.35, 0.6, 20, 0.1, 2, 0, 48, 0.1, 0},
        {"axolotl", 0.75, 0.42, 14, 1.0, 2, 0, 16, -1, 0},
        {"bat", 0.5, 0.9, 6, 0.7, -1, 0, 16, -1, 0},
        {"bee", 0.7, 0.6, 10, 0.3, 2, 0, 48, 0.6, 0},
        {"camel", 1.7, 2.375, 32, 0.09, -1, 0, 16, -1, 0},
        {"cat", 0.6, 0.7, 10, 0.3, 3, 0, 16, -1, 0},
        {"chicken", 0.4, 0.7, 4, 0.25, -1, 0, 16, -1, 0},
        {"dolphin", 0.9, 0.6, 10, 1.2, 3, 0, 16, -1, 0},
        {"donkey", 1.3964844, 1.5, 15, 0.175, -1, 0, 16, -1, 0},
        {"fox", 0.6, 0.7, 10, 0.3, 2, 0, 32, -1, 0},
        {"frog", 0.5, 0.5, 10, 1.0, 10, 0, 16, -1, 0},
        {"glow_squid", 0.8, 0.8, 10, 0.7, -1, 0, 16, -1, 0},
        {"goat", 0.9, 1.3, 10, 0.2, 2, 0, 16, -1, 0},
        {"horse", 1.3964844, 1.6, 15, 0.225, -1, 0, 16, -1, 0},
        {"iron_golem", 1.4, 2.7, 100, 0.25, 15, 0, 16, -1, 1.0},
        {"llama", 0.9, 1.87, 15, 0.175, -1, 0, 40, -1, 0},
        {"mooshroom", 0.9, 1.4, 10, 0.2, -1, 0, 16, -1, 0},
        {"mule", 1.3964844, 1.6, 15, 0.175, -1, 0, 16, -1, 0},
        {"ocelot", 0.6, 0.7, 10, 0.3, 3, 0, 16, -1, 0},
        {"panda", 1.3, 1.25, 20, 0.15, 6, 0, 16, -1, 0},
        {"parrot", 0.5, 0.9, 6, 0.2, -1, 0, 16, 0.4, 0},
        {"pig", 0.9, 0.9, 10, 0.25, -1, 0, 16, -1, 0},
        {"polar_bear", 1.4, 1.4, 30, 0.25, 6, 0, 20, -1, 0},
        {"pufferfish", 0.7, 0.7, 3, 0.7, -1, 0, 16, -1, 0},
        {"rabbit", 0.4, 0.5, 3, 0.3, 3, 0, 16, -1, 0},
        {"sheep", 0.9, 1.3, 8, 0.23, -1, 0, 16, -1, 0},
        {"skeleton_horse", 1.3964844, 1.6, 15, 0.2, -1, 0, 16, -1, 0},
        {"sniffer", 1.9, 1.75, 14, 0.1, -1, 0, 16, -1, 0},
        {"snow_golem", 0.7, 1.9, 4, 0.2, -1, 0, 16, -1, 0},
        {"squid", 0.8, 0.8, 10, 0.7, -1, 0, 16, -1, 0},
        {"strider", 0.9, 1.7, 20, 0.175, -1, 0, 16, -1, 0},
        {"tadpole", 0.4, 0.3, 6, 1.0, -1, 0, 16, -1, 0},
        {"trader_llama", 0.9, 1.87, 15, 0.175, -1, 0, 40, -1, 0},
        {"tropical_fish", 0.5, 0.4, 3, 0.7, -1, 0, 16, -1, 0},
        {"turtle", 1.2, 0.4, 30, 0.25, -1, 0, 16, -1, 0},
        {"wolf", 0.6, 0.85, 8, 0.3, 2, 0, 16, -1, 0},
        {"zombie_horse", 1.3964844, 1.6, 15, 0.2, -1, 0, 16, -1, 0},
    };

    private static final Object[][] TRADERS = {
        {"villager", 0.6, 1.95, 20, 0.5, -1, 0, 48, -1, 0},
        {"wandering_trader", 0.6, 1.95, 20, 0.5, -1, 0, 16, -1, 0},
    };

    /** Registers the species (called once from EntityType's static initialiser). */
    static void registerAll()
    {
        for (Object[] row : HOSTILE) register(row, Builder.hostile(row));
        for (Object[] row : PASSIVE) register(row, Builder.passive(row));
        for (Object[] row : TRADERS) register(row, Builder.trader(row));
        Object[] magma = {"magma_cube", 2.04, 2.04, 16, 0.2, 3, 3, 16, -1, 0};
        // Unlike vanilla, where the magma cube has its own class separate from the slime, here it
        // uses the plain slime body with the fixed attributes from its row.
        register(magma, EntityType.Builder.<Slime>m_20704_(Slime::new, MobCategory.MONSTER).m_20699_(2.04F, 2.04F).m_20719_());
    }

    private static final class Builder
    {
        static EntityType.Builder<Hostile> hostile(Object[] row)
        {
            return EntityType.Builder.<Hostile>m_20704_(Hostile::new, MobCategory.MONSTER).m_20699_(f(row[1]), f(row[2]));
        }

        static EntityType.Builder<Passive> passive(Object[] row)
        {
            // Every passive row gets CREATURE. In vanilla, bats are AMBIENT, squid and dolphins
            // WATER_CREATURE, fish WATER_AMBIENT, axolotls AXOLOTLS, glow squid
            // UNDERGROUND_WATER_CREATURE and golems MISC.
            return EntityType.Builder.<Passive>m_20704_(Passive::new, MobCategory.CREATURE).m_20699_(f(row[1]), f(row[2]));
        }

        static EntityType.Builder<Trader> trader(Object[] row)
        {
            return EntityType.Builder.<Trader>m_20704_(Trader::new, MobCategory.MISC).m_20699_(f(row[1]), f(row[2]));
        }
    }

    private static float f(Object o)
    {
        return ((Number) o).floatValue();
    }

    private static double d(Object o)
    {
        return ((Number) o).doubleValue();
    }

    private static void register(Object[] row, EntityType.Builder<?> builder)
    {
        String name = (String) row[0];
        EntityType<?> type = builder.m_20712_(name);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        AttributeSupplier.Builder attributes = Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, d(row[3]))
                .m_22268_(Attributes.f_22279_, d(row[4]))
                .m_22268_(Attributes.f_22284_, d(row[6]))
                .m_22268_(Attributes.f_22277_, d(row[7]))
                .m_22268_(Attributes.f_22278_, d(row[9]));
        if (d(row[5]) >= 0) attributes.m_22268_(Attributes.f_22281_, d(row[5]));
        if (d(row[8]) >= 0) attributes.m_22268_(Attributes.f_22280_, d(row[8]));
        SUPPLIERS.put(type, attributes.m_22265_());
    }

    /** The default attributes of the species registered here. */
    public static Map<EntityType<?>, AttributeSupplier> standinSuppliers()
    {
        return SUPPLIERS;
    }
}
