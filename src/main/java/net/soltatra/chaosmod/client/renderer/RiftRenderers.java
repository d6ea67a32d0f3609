/*
 * Registers client renderers for the rift-related entities and defines them, all drawing with one
 * white texture tinted through vertex colour. The rift core draws as a camera-facing strip of
 * eight wobbling segments, each built from three layered quads. Every segment's quads reuse the
 * shared quad and vertex helpers. The creature renderers take a shape index, and that same index
 * picks the model, the shadow size and the lighting rule.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.entity.DimensionalGuardian;
import net.soltatra.chaosmod.entity.ModEntities;
import net.soltatra.chaosmod.entity.RealityRiftEntity;
import net.soltatra.chaosmod.entity.RiftCreature;
import net.soltatra.chaosmod.world.rift.RiftAffinity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "chaosmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RiftRenderers {
	/**
	 * The texture is plain white, so the tint comes only from vertex or model colour.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/block/white_concrete.png");

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(ModEntities.DIMENSIONAL_GUARDIAN.get(), GuardianRenderer::new);
		event.registerEntityRenderer(ModEntities.GUARDIAN_PLATE.get(), GuardianPlateRenderer::new);
		// The plasma projectile uses the library's thrown-item renderer at 1.2x scale with the
		// full-bright flag set.
		event.registerEntityRenderer(ModEntities.GUARDIAN_PLASMA.get(), c -> new ThrownItemRenderer<>(c, 1.2F, true));
		// The integer passed to CreatureRenderer is its shape index (0 to 3). It selects the model
		// variant and also drives the shadow size and lighting in CreatureRenderer.
		event.registerEntityRenderer(ModEntities.REALITY_ANCHOR.get(), c -> new CreatureRenderer<>(c, 3));
		event.registerEntityRenderer(ModEntities.REALITY_RIFT.get(), CoreRenderer::new);
		event.registerEntityRenderer(ModEntities.REALITY_WISP.get(), c -> new CreatureRenderer<>(c, 0));
		event.registerEntityRenderer(ModEntities.RIFT_WALKER.get(), c -> new CreatureRenderer<>(c, 1));
		event.registerEntityRenderer(ModEntities.REALITY_PARASITE.get(), c -> new CreatureRenderer<>(c, 2));
	}

	private static final class CoreRenderer extends EntityRenderer<RealityRiftEntity> {
		CoreRenderer(EntityRendererProvider.Context context) { super(context); }
		public ResourceLocation m_5478_(RealityRiftEntity entity) { return TEXTURE; }
		public void m_7392_(RealityRiftEntity entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
			pose.m_85836_();
			// The origin is raised to half the visual height, so the strip, which spans -1.5 to
			// 1.5 before scaling, is centred vertically on the entity.
			pose.m_85837_(0, entity.visualHeight() * 0.5, 0);
			// Billboard the rift towards the camera's yaw
			pose.m_252781_(Axis.f_252436_.m_252977_(180 - f_114476_.f_114358_.m_90590_()));
			// Segment y runs over 3 units, so dividing the height by 3 makes the strip exactly
			// visualHeight tall. The body quad reaches about 0.23 on each side (about 0.46 in
			// total), so dividing by 0.46 makes it roughly visualWidth wide.
			pose.m_85841_(entity.visualWidth() / 0.46F, entity.visualHeight() / 3.0F, 1);
			float time = entity.f_19797_ + partial;
			Vector3f c = RiftAffinity.rgb(entity.affinity());
			VertexConsumer glow = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
			// In phase 2 the body is more transparent (0.4 instead of 0.85), and the halo drops to
			// 0.4*0.18 = 0.072.
			float alpha = entity.phase() == 2 ? 0.4F : 0.85F;
			final int segments = 8;
			for (int i = 0; i < segments; i++) {
				// Eight segments of 0.375 cover -1.5 to 1.5 exactly. Each segment's top edge uses
				// nx, which equals the next segment's x, so neighbouring segments join without
				// gaps.
				float y = -1.5F + i * 0.375F, next = y + 0.375F;
				float x = Mth.m_14031_(i * 2.1F + time * 0.035F) * 0.12F;
				float nx = Mth.m_14031_((i + 1) * 2.1F + time * 0.035F) * 0.12F;
				// The sine runs over 0 to pi, so segments are widest in the middle. For example,
				// i=0 gives 0.05+0.18*sin(0.196)≈0.085 and i=3 gives ≈0.227.
				float width = 0.05F + 0.18F * Mth.m_14031_((i + 0.5F) / segments * 3.1415927F);
				// Faint outer halo, coloured body, dark inner core
				quad(glow, pose, x - width * 1.25F, y, nx - width * 1.25F, next, nx + width * 1.25F, next, x + width * 1.25F, y, c.x(), c.y(), c.z(), alpha * 0.18F, -0.002F);
				quad(glow, pose, x - width, y, nx - width, next, nx + width, next, x + width, y, c.x(), c.y(), c.z(), alpha, 0);
				quad(glow, pose, x - width * 0.48F, y, nx - width * 0.48F, next, nx + width * 0.48F, next, x + width * 0.48F, y, 0.025F, 0.015F, 0.04F, 1, 0.002F);
			}
			pose.m_85849_();
			// The base renderer runs after the pose is restored, so it works in the entity's
			// untransformed space.
			super.m_7392_(entity, yaw, partial, pose, buffers, light);
		}
		/**
		 * Corners go in the order bottom-left, top-left, top-right, bottom-right, with UVs (0,1),
		 * (0,0), (1,0), (1,1) mapped onto them.
		 */
		private static void quad(VertexConsumer v, PoseStack pose, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float r, float g, float b, float a, float z) {
			vertex(v, pose, x1, y1, z, 0, 1, r, g, b, a);
			vertex(v, pose, x2, y2, z, 0, 0, r, g, b, a);
			vertex(v, pose, x3, y3, z, 1, 0, r, g, b, a);
			vertex(v, pose, x4, y4, z, 1, 1, r, g, b, a);
		}
		private static void vertex(VertexConsumer v, PoseStack pose, float x, float y, float z, float u, float w, float r, float g, float b, float a) {
			// Every vertex gets packed light 0xF000F0 and a fixed normal of (0,0,1), so the rift
			// ignores the light argument.
			v.m_252986_(pose.m_85850_().m_252922_(), x, y, z).m_85950_(r, g, b, a).m_7421_(u, w).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(pose.m_85850_().m_252943_(), 0, 0, 1).m_5752_();
		}
	}

	private static final class CreatureRenderer<T extends RiftCreature> extends MobRenderer<T, RiftCreatureModel<T>> {
		private final int shape;
		/**
		 * Shape 1 gets a 0.35 shadow radius and all other shapes get 0.15.
		 */
		CreatureRenderer(EntityRendererProvider.Context ctx, int shape) { super(ctx, new RiftCreatureModel<>(shape), shape == 1 ? 0.35F : 0.15F); this.shape = shape; }
		public ResourceLocation m_5478_(T entity) { return TEXTURE; }
		/**
		 * Shapes 0 and 3 always render at block light 15. The others are clamped to at least 8, so
		 * a computed 3 becomes 8.
		 */
		protected int m_6086_(T entity, BlockPos pos) { return shape == 0 || shape == 3 ? 15 : Math.max(8, super.m_6086_(entity, pos)); }
	}

	private static final class GuardianRenderer extends MobRenderer<DimensionalGuardian, DimensionalGuardianModel> {
		GuardianRenderer(EntityRendererProvider.Context ctx) { super(ctx, new DimensionalGuardianModel(), 1.2F); }
		public ResourceLocation m_5478_(DimensionalGuardian entity) { return TEXTURE; }
	}
}
