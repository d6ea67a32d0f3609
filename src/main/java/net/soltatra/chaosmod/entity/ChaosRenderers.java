/*
 * Builds client renderers for four mob kinds from a tier string given at construction. Each
 * renderer resolves its base texture once through the texture helper and takes its model from the
 * TierMobModels layer for that tier and mob. It also adds a TierGlow layer whose RenderType comes
 * from the matching _glow path. Nothing is looked up per entity afterwards, so every entity drawn
 * by one renderer instance shares the same texture and glow. The tier and mob strings go into the
 * path unchanged, so the texture files must follow the tier_mob naming exactly.
 */
package net.soltatra.chaosmod.entity;

import net.soltatra.chaosmod.client.renderer.TierMobModels;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.SpiderEyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;

/**
 * Client-side renderer subclasses for tier mobs.
 *
 * Each class mirrors the corresponding vanilla renderer but:
 *  - Uses the tier model layer from net.soltatra.chaosmod.client.renderer.TierMobModels and the tier texture
 *  - Adds a glow overlay layer (EyesLayer) that uses the _glow variant texture
 */
public class ChaosRenderers {

    // ── Texture helper ───────────────────────────────────────────────────────────

    private static ResourceLocation texture(String tier, String mob, boolean glow) {
        // With tier "gold", mob "zombie" and glow true this yields
        // chaosmod:textures/entity/tiers/gold_zombie_glow.png, and with glow false the _glow part
        // is left out. A string holding characters that ResourceLocation rejects, such as
        // uppercase letters, makes this constructor throw.
        return new ResourceLocation("chaosmod",
            "textures/entity/tiers/" + tier + "_" + mob + (glow ? "_glow" : "") + ".png");
    }

    // ── Glow overlay ─────────────────────────────────────────────────────────────

    /**
     * Adds an emissive glow layer over the mob — visible even in the dark.
     * Uses the _glow.png variant texture.
     */
    private static class TierGlow<T extends LivingEntity, M extends EntityModel<T>>
            extends EyesLayer<T, M> {
        /**
         * Built once in the constructor and returned on every m_5708_ call, so the glow texture
         * cannot change per entity.
         */
        private final RenderType type;

        TierGlow(RenderLayerParent<T, M> parent, String tier, String mob) {
            super(parent);
            // Always asks for the _glow variant, so each tier and mob pair needs both a base file
            // and a _glow file.
            this.type = RenderType.m_110488_(texture(tier, mob, true));
        }

        @Override
        public RenderType m_5708_() { return type; }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Zombie
    // ═════════════════════════════════════════════════════════════════════════════

    public static class Zombie extends ZombieRenderer {
        /**
         * Fixed at construction; m_5478_ ignores its entity argument and returns this same value
         * every time.
         */
        private final ResourceLocation texture;

        public Zombie(EntityRendererProvider.Context ctx, String tier) {
            // Only the first model layer comes from TierMobModels; the two ModelLayers fields are
            // passed as they are.
            super(ctx, TierMobModels.layer(tier, "zombie"),
                  ModelLayers.f_171226_, ModelLayers.f_171227_);
            this.texture = texture(tier, "zombie", false);
            this.m_115326_(new TierGlow<>(this, tier, "zombie"));
        }

        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Zombie entity) {
            return texture;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Skeleton
    // ═════════════════════════════════════════════════════════════════════════════

    public static class Skeleton extends SkeletonRenderer {
        private final ResourceLocation texture;

        public Skeleton(EntityRendererProvider.Context ctx, String tier) {
            // Follows the same pattern as the zombie renderer: the tier layer comes first, and the
            // two ModelLayers fields are passed unchanged.
            super(ctx, TierMobModels.layer(tier, "skeleton"),
                  ModelLayers.f_171238_, ModelLayers.f_171239_);
            this.texture = texture(tier, "skeleton", false);
            this.m_115326_(new TierGlow<>(this, tier, "skeleton"));
        }

        @Override
        public ResourceLocation m_5478_(AbstractSkeleton entity) {
            return texture;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Creeper
    // ═════════════════════════════════════════════════════════════════════════════

    public static class Creeper extends CreeperRenderer {
        private final ResourceLocation texture;

        public Creeper(EntityRendererProvider.Context ctx, String tier) {
            super(ctx);
            // super(ctx) first sets up its own model, which this line then replaces with one made
            // from the tier layer through ctx.m_174023_. The texture and the glow layer are set up
            // only after that.
            this.f_115290_ = new CreeperModel<>(ctx.m_174023_(TierMobModels.layer(tier, "creeper")));
            this.texture = texture(tier, "creeper", false);
            this.m_115326_(new TierGlow<>(this, tier, "creeper"));
        }

        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Creeper entity) {
            return texture;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════════
    // Spider
    // ═════════════════════════════════════════════════════════════════════════════

    public static class Spider extends SpiderRenderer<net.minecraft.world.entity.monster.Spider> {
        private final ResourceLocation texture;

        public Spider(EntityRendererProvider.Context ctx, String tier) {
            // SpiderRenderer takes a single model layer here, unlike the zombie and skeleton
            // renderers, which also take two ModelLayers values.
            super(ctx, TierMobModels.layer(tier, "spider"));
            this.texture = texture(tier, "spider", false);
            // Remove the vanilla SpiderEyesLayer — we replace it with our TierGlow
            this.f_115291_.removeIf(layer -> layer instanceof SpiderEyesLayer);
            this.m_115326_(new TierGlow<>(this, tier, "spider"));
        }

        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Spider entity) {
            return texture;
        }
    }
}
