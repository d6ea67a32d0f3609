// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes, written from chaosmod's calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla particle types chaosmod spawns, each registered in ForgeRegistries.PARTICLE_TYPES as minecraft:<name>. */
public final class ParticleTypes
{
    public static final SimpleParticleType f_123744_ = simple("ambient_entity_effect");
    public static final SimpleParticleType f_123745_ = simple("angry_villager");
    public static final SimpleParticleType f_123755_ = simple("dragon_breath");
    public static final SimpleParticleType f_123760_ = simple("enchanted_hit");
    public static final SimpleParticleType f_123762_ = simple("poof");
    public static final SimpleParticleType f_123765_ = simple("electric_spark");
    public static final SimpleParticleType f_123771_ = simple("enchant");
    public static final SimpleParticleType f_123789_ = simple("portal");
    public static final SimpleParticleType f_123797_ = simple("reverse_portal");
    public static final SimpleParticleType f_123809_ = simple("witch");
    public static final SimpleParticleType f_123810_ = simple("smoke");
    public static final SimpleParticleType f_123812_ = simple("totem_of_undying");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    /**
     * Created with the limiter override off, unlike Minecraft, which sets it for explosion
     * particles.
     */
    public static final SimpleParticleType EXPLOSION = simple("explosion");
    public static final SimpleParticleType FIREWORK = simple("firework");
    public static final ParticleType<DustParticleOptions> f_123811_ = register("dust", new ParticleType<>(false));
    public static final ParticleType<DustParticleOptions> DUST = f_123811_;
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new ParticleType<>(false));

    private ParticleTypes()
    {
    }

    private static SimpleParticleType simple(String name)
    {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type)
    {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
