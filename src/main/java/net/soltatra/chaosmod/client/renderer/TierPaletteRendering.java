/*
 * Recolors tiered mobs at draw time by handing their renderer a wrapped buffer source instead of
 * binding textures directly. A client reload listener runs rebuild, which maps each render type
 * built over a vanilla entity texture to the factory that made it. During rendering, buffers swaps
 * any mapped type for the same factory applied to a texture that recolor generates once per tier
 * and path. The living-render event and the Dragon renderer are the two entry points that install
 * this wrapper. The four maps are static and shared, and rebuild resets all of them together.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.entity.ChaosRenderers;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Recolors the vanilla entity textures of tiered mobs by a luminance remap onto their
 * tier's RealityMaterials color.
 *
 * Rather than binding textures one at a time, the renderer's buffer source is wrapped:
 * every render type built over a vanilla entity texture resolves to the same render
 * type over a lazily-created per-tier recolored DynamicTexture, so every layer drawn
 * through the wrapped source picks up the tint. Only applies while a tiered mob
 * eligible for augmentation is rendering, so every other mob is untouched.
 */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT)
public final class TierPaletteRendering {
    private TierPaletteRendering() {}

    /**
     * Keyed by reference, so a render type passed to buffers only resolves if it is the very
     * instance a factory returned during rebuild.
     */
    private static final Map<RenderType, Binding> BINDINGS = new IdentityHashMap<>();
    /**
     * Keys are "tier/original path", and values are either the generated chaosmod location or,
     * after a failed read, the original texture itself.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    /**
     * One cache per tier name, mapping each requested render type to its substitute so recolor and
     * the factory run once per pair.
     */
    private static final Map<String, Map<RenderType, RenderType>> TYPES = new HashMap<>();
    /**
     * Set only while render re-enters a renderer, so the nested Pre events that this causes return
     * immediately.
     */
    private static boolean rendering;

    /**
     * Keeps the texture and the factory so the same kind of render type can be rebuilt over a
     * recolored texture.
     */
    private record Binding(ResourceLocation texture, Function<ResourceLocation, RenderType> factory) {}

    private static void bind(ResourceLocation texture, Function<ResourceLocation, RenderType> factory) {
        // The produced render type becomes the lookup key; applying the same factory later to
        // another texture yields the tinted equivalent.
        BINDINGS.put(factory.apply(texture), new Binding(texture, factory));
    }

    private static void rebuild() {
        var minecraft = Minecraft.m_91087_();
        // Only chaosmod-namespaced values were registered by recolor; entries that fell back to an
        // original minecraft texture are filtered out so m_118513_ never touches them.
        TEXTURES.values().stream().distinct().filter(texture -> texture.m_135827_().equals("chaosmod"))
                .forEach(minecraft.m_91097_()::m_118513_);
        TEXTURES.clear();
        // TYPES holds render types over the textures just released, so it must be emptied along
        // with TEXTURES or stale substitutes would be reused.
        TYPES.clear();
        BINDINGS.clear();
        // Lists every .png under textures/entity; textures from other namespaces are skipped and
        // never recolored.
        for (var id : minecraft.m_91098_().m_214159_(
                "textures/entity", resource -> resource.m_135815_().endsWith(".png")).keySet()) {
            if (!id.m_135827_().equals("minecraft")) {
                continue;
            }
            // Thirteen factories are bound per texture, so any of these render-type kinds drawn
            // over a vanilla entity texture is recognised; other kinds pass through untinted.
            bind(id, RenderType::m_110458_);
            bind(id, RenderType::m_110452_);
            bind(id, RenderType::m_110446_);
            bind(id, RenderType::m_110473_);
            bind(id, RenderType::m_110470_);
            bind(id, RenderType::m_110476_);
            bind(id, RenderType::m_110488_);
            bind(id, RenderType::m_110464_);
            bind(id, RenderType::m_234338_);
            bind(id, RenderType::m_173235_);
            bind(id, RenderType::m_110479_);
            bind(id, texture -> RenderType.m_110454_(texture, false));
            bind(id, texture -> RenderType.m_110443_(texture, false));
        }
    }

    private static ResourceLocation recolor(ResourceLocation original, String tier) {
        String path = tier + "/" + original.m_135815_();
        var cached = TEXTURES.get(path);
        if (cached != null) {
            return cached;
        }
        var minecraft = Minecraft.m_91087_();
        int tints = RealityMaterials.KINDS.length;
        int tintIndex = 0;
        // The last profile whose name matches wins, and an unknown tier leaves index 0.
        for (int i = 0; i < TierMobRules.PROFILES.length; i++) {
            if (TierMobRules.PROFILES[i].name().equals(tier)) {
                tintIndex = i;
            }
        }
        // ALL is read with a stride of KINDS.length; with 4 kinds, profile index 2 reads entry 8.
        int color = RealityMaterials.ALL.get(tintIndex * tints).color(0);
        int red = color >> 16 & 0xFF, green = color >> 8 & 0xFF, blue = color & 0xFF;
        try (var resource = minecraft.m_91098_().m_215595_(original);
                var source = NativeImage.m_85058_(resource)) {
            // A new image of the same size is filled rather than editing the source, which the try
            // block closes.
            var image = new NativeImage(source.m_84982_(), source.m_85084_(), false);
            for (int y = 0; y < source.m_85084_(); y++) {
                for (int x = 0; x < source.m_84982_(); x++) {
                    int pixel = source.m_84985_(x, y);
                    int alpha = pixel >>> 24;
                    // Bytes are weighted from low to high as 0.3, 0.59 and 0.11; a pure white
                    // pixel gives 765 × 1/3 weight sum = 255/255 = 1.0.
                    double luminance = ((pixel & 0xFF) * 0.3 + (pixel >> 8 & 0xFF) * 0.59
                            + (pixel >> 16 & 0xFF) * 0.11) / 255.0;
                    // Luminance 0 maps to 0.12 and 1 to 1.0, so black keeps some tint: with a red
                    // channel of 200, black becomes 24 and white stays 200.
                    double shade = 0.12 + 0.88 * luminance;
                    int r = (int) (red * shade), g = (int) (green * shade), b = (int) (blue * shade);
                    // Alpha is copied unchanged, and the tint's red goes to the low byte, matching
                    // the byte order read above.
                    image.m_84988_(x, y, alpha << 24 | b << 16 | g << 8 | r);
                }
            }
            var location = new ResourceLocation("chaosmod", "dynamic/tier/" + path);
            minecraft.m_91097_().m_118495_(location, new DynamicTexture(image));
            TEXTURES.put(path, location);
            return location;
        } catch (IOException error) {
            TEXTURES.put(path, original);
            return original;
        }
    }

    private static MultiBufferSource buffers(MultiBufferSource source, String tier) {
        var cache = TYPES.computeIfAbsent(tier, value -> new IdentityHashMap<>());
        // Types with no binding pass through unchanged, which leaves non-texture layers and modded
        // textures as they were.
        return type -> source.m_6299_(cache.computeIfAbsent(type, original -> {
            var binding = BINDINGS.get(original);
            return binding == null ? original : binding.factory.apply(recolor(binding.texture, tier));
        }));
    }

    @SubscribeEvent
    public static void render(RenderLivingEvent.Pre event) {
        // Non-mobs, ineligible mobs, and any event raised during the nested draw are left to the
        // normal pass.
        if (rendering || !(event.getEntity() instanceof Mob mob) || !TierMobRules.eligible(mob)) {
            return;
        }
        // An absent tag reads as an empty string, which the profile check below must reject for
        // the mob to be skipped.
        String tier = mob.getPersistentData().m_128461_("ChaosModTier");
        if (TierMobRules.profile(tier) == null) {
            return;
        }
        // Mobs with their own tiered renderers are left to them.
        if (event.getRenderer() instanceof ChaosRenderers.Zombie || event.getRenderer() instanceof ChaosRenderers.Skeleton
                || event.getRenderer() instanceof ChaosRenderers.Creeper || event.getRenderer() instanceof ChaosRenderers.Spider
                || mob instanceof RiftCreature) {
            return;
        }
        // Re-enter the same renderer, wrapped: nested render events won't be
        // re-handled, and the mob's layers inherit the recolor too.
        rendering = true;
        // The finally block clears the flag even if the wrapped draw throws, otherwise every later
        // mob would be skipped.
        try {
            event.getRenderer().m_7392_(mob, mob.m_146908_(), event.getPartialTick(), event.getPoseStack(),
                    buffers(event.getMultiBufferSource(), tier), event.getPackedLight());
        } finally {
            rendering = false;
        }
        // Cancelling only after the wrapped draw stops the renderer from drawing an untinted copy
        // as well.
        event.setCanceled(true);
    }

    @Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            // Rebuilding on each resource reload keeps BINDINGS in step with the render types the
            // current resources produce.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> rebuild());
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Replaces the renderer for f_20565_ with Dragon, since its draws do not go through
            // the Pre handler above.
            event.registerEntityRenderer(EntityType.f_20565_, Dragon::new);
        }
    }

    public static final class Dragon extends EnderDragonRenderer {
        private final TierDragonGeometry anatomy = new TierDragonGeometry();

        public Dragon(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public void m_7392_(EnderDragon entity, float yaw, float partialTick, PoseStack pose,
                MultiBufferSource source, int light) {
            String tier = entity.getPersistentData().m_128461_("ChaosModTier");
            // Untiered dragons get the plain source, so they draw exactly as the parent renderer
            // would.
            super.m_7392_(entity, yaw, partialTick, pose,
                    TierMobRules.profile(tier) == null ? source : buffers(source, tier), light);
            // The extra geometry receives the unwrapped source and so is not recolored.
            anatomy.render(entity, partialTick, pose, source, light);
        }
    }
}
