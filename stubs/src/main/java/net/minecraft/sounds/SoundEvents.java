// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents, written from chaosmod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla sounds chaosmod plays; each is registered in ForgeRegistries.SOUND_EVENTS as minecraft:<name>. */
public final class SoundEvents
{
    public static final SoundEvent f_11671_ = register("block.anvil.use");
    public static final SoundEvent f_11673_ = register("item.armor.equip_diamond");
    public static final Holder.Reference<SoundEvent> f_11689_ = registerForHolder("ambient.cave");
    public static final SoundEvent f_11739_ = register("block.beacon.activate");
    public static final SoundEvent f_11780_ = register("item.bucket.empty");
    public static final SoundEvent f_11783_ = register("item.bucket.fill");
    public static final SoundEvent BUCKET_EMPTY_LAVA = register("item.bucket.empty_lava");
    public static final SoundEvent BUCKET_FILL_LAVA = register("item.bucket.fill_lava");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11860_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent GENERIC_EXPLODE = f_11913_;
    public static final SoundEvent f_11936_ = register("block.fire.ambient");
    public static final SoundEvent f_11937_ = register("block.fire.extinguish");
    public static final SoundEvent f_12090_ = register("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12275_ = register("entity.player.levelup");
    public static final SoundEvent f_12288_ = register("block.portal.trigger");
    public static final SoundEvent f_12316_ = register("entity.player.attack.nodamage");
    public static final SoundEvent f_12317_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12334_ = register("block.sand.place");
    public static final SoundEvent f_12376_ = register("block.smithing_table.use");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("ui.button.click");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_184215_ = register("item.bundle.insert");
    public static final SoundEvent f_184216_ = register("item.bundle.remove_one");
    public static final SoundEvent f_215771_ = register("entity.warden.heartbeat");
    public static final SoundEvent f_271452_ = register("block.decorated_pot.shatter");

    private SoundEvents()
    {
    }

    private static SoundEvent register(String name)
    {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        // The sound is registered in this stub's ForgeRegistries.SOUND_EVENTS, whereas Minecraft's
        // SoundEvents registers into BuiltInRegistries.SOUND_EVENT through Registry.register.
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }

    /** The registry's own holder for the sound (the same object the registry hands out). */
    @SuppressWarnings("unchecked")
    private static Holder.Reference<SoundEvent> registerForHolder(String name)
    {
        SoundEvent sound = register(name);
        ResourceKey<SoundEvent> key = ResourceKey.m_135785_(ForgeRegistries.Keys.SOUND_EVENTS, sound.m_11660_());
        if (ForgeRegistries.SOUND_EVENTS instanceof Registry<?> registry)
        {
            return ((Registry<SoundEvent>) registry).m_203636_(key).orElseThrow();
        }
        return new Holder.Reference<>(key, sound);
    }
}
