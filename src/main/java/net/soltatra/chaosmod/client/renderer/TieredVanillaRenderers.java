/*
 * Chooses, per entity, between a vanilla zombie, skeleton, creeper or spider renderer and a
 * tier-specific ChaosRenderers counterpart. Each class builds one counterpart per name in
 * TierMobModels.TIERS at construction. On every draw and texture lookup it resolves the entity's
 * tier and delegates to the matching counterpart. When no counterpart matches, it falls back to
 * the vanilla parent.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.soltatra.chaosmod.entity.ChaosRenderers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SpiderRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraftforge.registries.ForgeRegistries;

public final class TieredVanillaRenderers {
    private TieredVanillaRenderers() {}

    /**
     * The persisted tag takes precedence over the entity's registry id.
     */
    private static String tier(Entity entity) {
        String synced = entity.getPersistentData().m_128461_("ChaosModTier");
        if (!synced.isEmpty()) {
            return synced;
        }
        var id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null && id.m_135827_().equals("chaosmod")) {
            // The part before the first underscore names the tier, so an id path of "alpha_zombie"
            // yields "alpha".
            return id.m_135815_().split("_", 2)[0];
        }
        // An empty result finds no counterpart unless TIERS contains an empty name, so such
        // entities use vanilla rendering.
        return "";
    }

    public static final class Zombie extends ZombieRenderer {
        /**
         * Filled only in the constructor; a repeated name in TIERS keeps the last renderer built
         * for it.
         */
        private final Map<String, ChaosRenderers.Zombie> tiers = new HashMap<>();

        public Zombie(EntityRendererProvider.Context context) {
            super(context);
            for (String tier : TierMobModels.TIERS) {
                tiers.put(tier, new ChaosRenderers.Zombie(context, tier));
            }
        }

        /**
         * Both m_7392_ and any direct caller of this method take the same lookup-then-delegate
         * path.
         */
        public void render(net.minecraft.world.entity.monster.Zombie entity, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            var renderer = tiers.get(tier(entity));
            if (renderer == null) {
                // Calling super rather than m_7392_ is needed here, because this class's m_7392_
                // leads back into this method and would recurse.
                super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            } else {
                renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            }
        }

        @Override
        public void m_7392_(net.minecraft.world.entity.monster.Zombie entity, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            render(entity, yaw, partialTick, pose, buffers, light);
        }

        /**
         * Uses the same tier lookup as drawing, so the texture reported always comes from the
         * renderer that draws the entity.
         */
        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Zombie entity) {
            var renderer = tiers.get(tier(entity));
            return renderer == null ? super.m_5478_(entity) : renderer.m_5478_(entity);
        }
    }

    /**
     * Handles every AbstractSkeleton passed to it, with the same per-tier lookup and fallback as
     * Zombie.
     */
    public static final class Skeleton extends SkeletonRenderer {
        private final Map<String, ChaosRenderers.Skeleton> tiers = new HashMap<>();

        public Skeleton(EntityRendererProvider.Context context) {
            super(context);
            for (String tier : TierMobModels.TIERS) {
                tiers.put(tier, new ChaosRenderers.Skeleton(context, tier));
            }
        }

        public void render(AbstractSkeleton entity, float yaw, float partialTick, PoseStack pose,
                MultiBufferSource buffers, int light) {
            var renderer = tiers.get(tier(entity));
            if (renderer == null) {
                // super is required for the same reason as in Zombie: m_7392_ here calls back into
                // render.
                super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            } else {
                renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            }
        }

        @Override
        public void m_7392_(AbstractSkeleton entity, float yaw, float partialTick, PoseStack pose,
                MultiBufferSource buffers, int light) {
            render(entity, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(AbstractSkeleton entity) {
            var renderer = tiers.get(tier(entity));
            return renderer == null ? super.m_5478_(entity) : renderer.m_5478_(entity);
        }
    }

    /**
     * Same per-tier delegation as Zombie, applied to creepers.
     */
    public static final class Creeper extends CreeperRenderer {
        private final Map<String, ChaosRenderers.Creeper> tiers = new HashMap<>();

        public Creeper(EntityRendererProvider.Context context) {
            super(context);
            for (String tier : TierMobModels.TIERS) {
                tiers.put(tier, new ChaosRenderers.Creeper(context, tier));
            }
        }

        public void render(net.minecraft.world.entity.monster.Creeper entity, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            var renderer = tiers.get(tier(entity));
            if (renderer == null) {
                super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            } else {
                renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            }
        }

        @Override
        public void m_7392_(net.minecraft.world.entity.monster.Creeper entity, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            render(entity, yaw, partialTick, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Creeper entity) {
            var renderer = tiers.get(tier(entity));
            return renderer == null ? super.m_5478_(entity) : renderer.m_5478_(entity);
        }
    }

    /**
     * Unlike the other three, the lookup sits directly in m_7392_ with no separate render method.
     */
    public static final class Spider extends SpiderRenderer<net.minecraft.world.entity.monster.Spider> {
        private final Map<String, ChaosRenderers.Spider> tiers = new HashMap<>();

        public Spider(EntityRendererProvider.Context context) {
            super(context);
            for (String tier : TierMobModels.TIERS) {
                tiers.put(tier, new ChaosRenderers.Spider(context, tier));
            }
        }

        @Override
        public void m_7392_(net.minecraft.world.entity.monster.Spider entity, float yaw, float partialTick,
                PoseStack pose, MultiBufferSource buffers, int light) {
            var renderer = tiers.get(tier(entity));
            if (renderer == null) {
                // super goes straight to the vanilla spider renderer, so untiered spiders draw
                // unchanged.
                super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            } else {
                renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
            }
        }

        @Override
        public ResourceLocation m_5478_(net.minecraft.world.entity.monster.Spider entity) {
            // The texture answer follows the same counterpart chosen for drawing.
            var renderer = tiers.get(tier(entity));
            return renderer == null ? super.m_5478_(entity) : renderer.m_5478_(entity);
        }
    }
}
