/*
 * Attaches a colour-tinted anatomy layer to the library's own living-entity renderers once
 * renderer layers are being added. It first registers a 1x1 white dynamic texture, then selects
 * entity types by namespace, an exclusion set and default attributes. Each selected renderer gets
 * an Anatomy layer. That layer prebuilds nine head and nine body models per species, one per tier,
 * using model() and the cube helper. At render time it reads the tier name from the mob's
 * persistent data and picks the matching models. It tints them with that tier's material colour
 * and places them on head bones and a scaled body box.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Set;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Adds tier-dependent anatomy pieces to vanilla mob renderers. */
@Mod.EventBusSubscriber(modid = "chaosmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TierCreatureGeometry {
	/**
	 * This id names the dynamic texture that layers() registers, and that Anatomy draws every
	 * piece with.
	 */
	static final ResourceLocation WHITE = new ResourceLocation("chaosmod", "dynamic/geometry_white");

	private TierCreatureGeometry() {}

	@SubscribeEvent
	public static void layers(EntityRenderersEvent.AddLayers event) {
		// 1x1 white texture, tinted per tier when rendering
		NativeImage image = new NativeImage(1, 1, false);
		// An opaque white pixel lets the per-tier r, g, b values passed at render time become the
		// final colour.
		image.m_84988_(0, 0, 0xFFFFFFFF);
		Minecraft.m_91087_().m_91097_().m_118495_(WHITE, new DynamicTexture(image));
		for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
			ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
			// A type is kept only if it is in the minecraft namespace, is not one of the four
			// excluded species, and has default attributes registered.
			if (!id.m_135827_().equals("minecraft") || Set.of("enderman", "villager", "wandering_trader", "ender_dragon").contains(id.m_135815_()) || !DefaultAttributes.m_22301_(type)) continue;
			// The raw cast is needed because getRenderer is generic over the type. Only
			// LivingEntityRenderer instances receive the layer.
			if (event.getRenderer((EntityType) type) instanceof LivingEntityRenderer<?, ?> renderer) add(event, renderer, id.m_135815_());
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void add(EntityRenderersEvent.AddLayers event, LivingEntityRenderer<?, ?> renderer, String species) {
		// Raw casts bridge the renderer's unknown wildcard types to the layer's concrete generics.
		RenderLayer<LivingEntity, EntityModel<LivingEntity>> layer = new Anatomy<LivingEntity, EntityModel<LivingEntity>>((RenderLayerParent) renderer, species);
		renderer.m_115326_((RenderLayer) layer);
	}

	private static final class Anatomy<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
		/**
		 * These arrays have one slot per tier index 0 to 8. They are built once in the
		 * constructor, so rendering only indexes into them.
		 */
		private final ModelPart[] heads = new ModelPart[9];
		private final ModelPart[] bodies = new ModelPart[9];
		private final String species;
		Anatomy(RenderLayerParent<T, M> parent, String species) {
			super(parent);
			this.species = species;
			for (int i = 0; i < 9; i++) {
				heads[i] = model(species, i, true);
				bodies[i] = model(species, i, false);
			}
		}
		public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float swing, float amount, float partial, float age, float yaw, float pitch) {
			// Rendering skips non-mobs, mobs that TierMobRules rejects, and entities for which
			// m_20145_ holds.
			if (!(entity instanceof Mob mob) || !TierMobRules.eligible(mob) || entity.m_20145_()) return;
			String name = entity.getPersistentData().m_128461_("ChaosModTier");
			int tier = -1;
			// The stored name is matched against all nine profiles, and the last match wins. If
			// nothing matches, tier stays -1 and the method returns.
			for (int i = 0; i < 9; i++) if (TierMobRules.PROFILES[i].name().equals(name)) tier = i;
			if (tier < 0) return;
			// Humanoid zombie and skeleton models get no anatomy at all.
			if (m_117386_() instanceof HumanoidModel<?> && Set.of("zombie", "skeleton").contains(species)) return;
			// The colour comes from the first material in the tier's block of
			// RealityMaterials.ALL. For example, with 4 kinds, tier 2 reads index 8.
			int color = RealityMaterials.ALL.get(tier * RealityMaterials.KINDS.length).color(0);
			// The colour is unpacked into 0 to 1 floats; for example, 0xFF8000 gives r=1, g≈0.502
			// and b=0.
			float r = ((color >> 16) & 255) / 255F, g = ((color >> 8) & 255) / 255F, b = (color & 255) / 255F;
			VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(WHITE));
			if (m_117386_() instanceof HeadedModel headed) {
				pose.m_85836_();
				// When m_6162_ holds, the crest is scaled to 0.75 and shifted one unit on y before
				// following the head.
				if (entity.m_6162_()) {
					pose.m_85841_(0.75F, 0.75F, 0.75F);
					pose.m_252880_(0, 1, 0);
				}
				// Applying the head part's transform makes the crest follow head rotation.
				headed.m_5585_().m_104299_(pose);
				heads[tier].m_104306_(pose, vertices, light, OverlayTexture.f_118083_, r, g, b, 1);
				pose.m_85849_();
			}
			if (m_117386_() instanceof HierarchicalModel<?> body) {
				// Attach the crest to every known head bone path the model has
				for (String[] path : new String[][]{{"bone","body","head"},{"body","head"},{"neck","head"},{"head"},{"center_head"},{"right_head"},{"left_head"}}) {
					ModelPart current = body.m_142109_();
					boolean found = true;
					// A path counts as found only if every step exists. A model matching several
					// paths gets a crest on each one.
					for (String part : path) if (current.m_233562_(part)) current = current.m_171324_(part); else found = false;
					if (!found) continue;
					pose.m_85836_();
					// The walk restarts from the root and applies each bone's transform along the
					// path, so the crest inherits the full bone chain.
					current = body.m_142109_();
					current.m_104299_(pose);
					for (String part : path) { current = current.m_171324_(part); current.m_104299_(pose); }
					// The offset is in model pixels, so phantom's 6 becomes 6/16 = 0.375.
					float offset = Set.of("spider", "cave_spider", "shulker").contains(species) ? 4 : species.equals("phantom") ? 6 : species.equals("guardian") || species.equals("elder_guardian") ? 2 : 0;
					pose.m_252880_(0, offset / 16F, 0);
					heads[tier].m_104306_(pose, vertices, light, OverlayTexture.f_118083_, r, g, b, 1);
					pose.m_85849_();
				}
			}
			pose.m_85836_();
			// For example, a 0.6-wide mob gives width 1.0, and a 1.4-wide mob would give 2.33 but
			// is capped at 1.7.
			float width = Math.min(1.7F, entity.m_20205_() / 0.6F), height = entity.m_20206_();
			if (Set.of("slime", "magma_cube", "ghast", "phantom").contains(species)) width = height = 1.0F;
			if (species.equals("giant")) { width = 1.0F; height = 1.8F; }
			if (species.equals("elder_guardian")) { width = 1.7F / 1.2F; height = 1.02F / 1.2F; }
			if (species.equals("wither_skeleton")) { width /= 1.2F; height /= 1.2F; }
			// For example, a height of 1.8 gives y = 1.5-0.99 = 0.51. Slime, magma cube and
			// shulker use a fixed 1.25 instead.
			double y = Set.of("slime", "magma_cube", "shulker").contains(species) ? 1.25 : 1.5 - height * 0.55;
			pose.m_85837_(0, y, 0);
			// Vertical scale is height/1.8 capped at 1.8, so a 1.95-tall mob gets about 1.083.
			pose.m_85841_(width, Math.min(1.8F, height / 1.8F), width);
			// The body pieces are darkened to 72% of the tier colour so they read apart from the
			// head crest.
			bodies[tier].m_104306_(pose, vertices, light, OverlayTexture.f_118083_, r * 0.72F, g * 0.72F, b * 0.72F, 1);
			pose.m_85849_();
		}
	}

	/**
	 * Adds one box with its texture at (0,0) and an identity part pose. The first three floats are
	 * its corner and the last three its size.
	 */
	private static void cube(PartDefinition root, String name, float x, float y, float z, float cx, float cy, float cz) {
		root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(x, y, z, cx, cy, cz), PartPose.f_171404_);
	}

	private static ModelPart model(String species, int tier, boolean head) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();
		if (head) {
			// Tiers 1 to 8 give 1, 2, 3, 2, 3, 3, 5 and 5 crests respectively, and tier 0 gives 2.
			int crests = tier == 0 ? 2 : tier == 1 ? 1 : tier == 2 || tier == 4 ? 2 : tier == 3 || tier == 5 || tier == 6 ? 3 : 5;
			for (int i = 0; i < crests; i++) {
				// Crests are spaced 2 apart around zero. For example, 3 crests sit at x = -2, 0
				// and 2.
				float x = (i - (crests - 1) / 2F) * 2F;
				// Crests are 2.5 tall below tier 6 and 3.5 from tier 6 up. In tier 0 the second
				// crest grows by its index to 3.5. Each crest rises from y = -8 upward.
				float height = 1.5F + (tier >= 6 ? 2 : 1) + (tier == 0 ? i : 0);
				cube(root, "crest" + i, x - 0.6F, -8 - height, -0.8F, 1.2F, height, 1.6F);
			}
			if (tier == 2 || tier == 5) for (int side : new int[]{-1, 1}) cube(root, "temple" + side, side * 4F - 0.5F, -7F, -2F, 1F, 5F, 3F);
			if (species.equals("witch")) cube(root, "hat_gem", -1F, -6F, -5F, 2F, 3F, 1F);
			if (species.equals("piglin_brute") || species.equals("zombified_piglin")) for (int side : new int[]{-1, 1}) cube(root, "tusk" + side, side * 3F - 0.5F, -2F, -6F, 1F, 3F, 2F);
		} else {
			// Every body model has the heart box, whatever the species or tier.
			cube(root, "heart", -1.3F, -1.3F, -4.5F, 2.6F, 2.6F, 2F);
			switch (species) {
				case "slime", "magma_cube", "shulker" -> {
					for (int side : new int[]{-1, 1}) cube(root, "shell" + side, side * 4F - 0.7F, -3F, -3F, 1.4F, 6F, 6F);
					cube(root, "top_seam", -3F, -4F, -3F, 6F, 1F, 6F);
				}
				case "guardian", "elder_guardian", "silverfish", "endermite" -> {
					for (int i = 0; i < 4; i++) for (int side : new int[]{-1, 1}) cube(root, "spine" + i + "_" + side, side * 4F - 0.5F, -2F + i * 1.4F, -2F, 2F, 1F, 4F);
				}
				case "phantom", "vex", "ghast", "blaze" -> {
					for (int side : new int[]{-1, 1}) for (int i = 0; i < 3; i++) cube(root, "wing_shard" + side + "_" + i, side * (4F + i * 1.4F) - 0.5F, -2F + i * 0.7F, 0F, 1F, 3F - i * 0.5F, 2F);
				}
				case "spider", "cave_spider" -> {
					for (int side : new int[]{-1, 1}) cube(root, "mandible" + side, side * 2F - 0.6F, 1F, -6F, 1.2F, 3F, 4F);
					for (int i = 0; i < 3; i++) cube(root, "abdomen" + i, -1F, -4F, 1 + i * 2, 2F, 2F, 1F);
				}
				case "warden", "ravager", "hoglin", "zoglin" -> {
					for (int side : new int[]{-1, 1}) cube(root, "pauldron" + side, side * 3.5F - 1F, -3F, -1F, 2F, 3F, 5F);
					for (int i = 0; i < 3; i++) cube(root, "ribs" + i, -3F, -2 + i * 2, -4F, 6F, 0.7F, 1F);
				}
				default -> {
					for (int side : new int[]{-1, 1}) cube(root, "shoulder" + side, side * 3.8F - 1F, -3F, -1.8F, 2F, 2F, 3.6F);
					cube(root, "back_crystal", -1F, -4F, 2.5F, 2F, 5F, 2F);
				}
			}
			switch (tier) {
				case 0 -> { cube(root, "fracture_a", -3F, -4F, 2F, 1F, 4F, 1F); cube(root, "fracture_b", 2F, -2F, 3F, 1F, 2F, 1F); }
				case 1 -> { cube(root, "balanced_a", -3F, -3F, -3.4F, 6F, 0.7F, 1F); cube(root, "balanced_b", -3F, 2F, -3.4F, 6F, 0.7F, 1F); }
				case 2 -> { cube(root, "void_left", -3F, -2F, -4F, 1F, 4F, 1F); cube(root, "void_right", 2F, -2F, -4F, 1F, 4F, 1F); }
				case 3 -> { cube(root, "star_v", -0.5F, -4F, -4F, 1F, 7F, 1F); cube(root, "star_h", -3F, -1F, -4F, 6F, 1F, 1F); }
				case 4 -> { cube(root, "dual_high", -3F, -3F, -3F, 2F, 2F, 2F); cube(root, "dual_low", 1F, 1F, -3F, 2F, 2F, 2F); }
				case 5 -> { cube(root, "eclipse_top", -3F, -3F, -4F, 6F, 1F, 1F); cube(root, "eclipse_side", -3F, -3F, -4F, 1F, 5F, 1F); cube(root, "eclipse_base", -3F, 2F, -4F, 6F, 1F, 1F); }
				// Tiers 6 and above grow with tier. For example, tier 8 gives boxes starting at y
				// = -7 that are 5 tall.
				default -> { for (int side : new int[]{-1, 1}) cube(root, "ascendant" + side, side * 2F - 0.5F, -5F - (tier - 6), -1F, 1F, 3F + (tier - 6), 2F); }
			}
		}
		// The mesh is baked against a 64x64 texture size into a ready ModelPart.
		return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
	}
}
