// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType, written from chaosmod's calls.
package net.minecraft.world.level.block;

/** The sound set of a block; the stand-in keeps its name, volume and pitch. */
public class SoundType
{
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType METAL = new SoundType("metal", 1.0F, 1.5F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType SAND = new SoundType("sand", 1.0F, 1.0F);
    public static final SoundType NETHERITE_BLOCK = new SoundType("netherite_block", 1.0F, 1.0F);
    public static final SoundType AMETHYST = new SoundType("amethyst_block", 1.0F, 1.0F);
    public static final SoundType SCULK_SENSOR = new SoundType("sculk_sensor", 1.0F, 1.0F);
    public static final SoundType DEEPSLATE = new SoundType("deepslate", 1.0F, 1.0F);
    public static final SoundType f_56739_ = GRAVEL;
    public static final SoundType f_56742_ = STONE;
    public static final SoundType f_56743_ = METAL;
    public static final SoundType f_56744_ = GLASS;
    public static final SoundType f_56725_ = NETHERITE_BLOCK;
    public static final SoundType f_154654_ = AMETHYST;
    public static final SoundType f_154672_ = SCULK_SENSOR;

    /**
     * Minecraft's SoundType holds no name but keeps break, step, place, hit and fall sounds, which
     * this stub omits.
     */
    private final String name;
    public final float volume;
    public final float pitch;

    public SoundType(String name, float volume, float pitch)
    {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    @Override
    public String toString() { return "SoundType{" + name + "}"; }
}
