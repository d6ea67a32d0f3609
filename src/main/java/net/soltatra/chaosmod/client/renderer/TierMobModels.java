/*
 * Defines and registers 36 model layers, one for each of the nine tier names crossed with four mob
 * shapes. register binds each "chaosmod:<tier>_<mob>" location to a supplier that calls create
 * only when the layer definitions are built. create first builds a base body: a humanoid mesh
 * reworked for the zombie or the skeleton, or a hand-built creeper or spider. It then adds the
 * tier's decoration boxes to the head, or to body1 for the spider, plus a tier_core cube, on a
 * 64×64 texture. Decorations use the spare texture rows from v = 32 downward.
 */
package net.soltatra.chaosmod.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

/** Nine tier variants of four vanilla mob silhouettes. */
public final class TierMobModels {
    /**
     * Order matters: the index in this list lines up with the dragon tier indices used elsewhere.
     */
    public static final String[] TIERS = {
            "unstable", "stable", "void", "stellar", "duality",
            "darklight", "nova", "zenith", "chaos"
    };
    private static final String[] MOBS = {"zombie", "skeleton", "creeper", "spider"};

    private TierMobModels() {}

    /**
     * Both names go straight into the resource path, so they must stay lowercase and free of
     * illegal characters, as they are here.
     */
    public static ModelLayerLocation layer(String tier, String mob) {
        return new ModelLayerLocation(new ResourceLocation("chaosmod", tier + "_" + mob), "main");
    }

    public static void register(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (String tier : TIERS) for (String mob : MOBS) {
            // Fresh loop variables per iteration let each lambda capture its own tier and mob
            // pair.
            event.registerLayerDefinition(layer(tier, mob), () -> create(tier, mob));
        }
    }

    private static void box(PartDefinition parent, String name, int u, int v, float x, float y, float z, float width, float height, float depth) {
        parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, width, height, depth), PartPose.f_171404_);
    }

    public static LayerDefinition create(String tier, String mob) {
        MeshDefinition mesh = new MeshDefinition();
        if (mob.equals("zombie") || mob.equals("skeleton")) {
            // Replaces the empty mesh with the humanoid base, so the code further down reads this
            // mesh's root.
            mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0);
            PartDefinition root = mesh.m_171576_();
            // Re-adding "hat" with no cubes keeps the part name present while showing nothing.
            root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
            if (mob.equals("skeleton")) {
                for (int side : new int[]{-1, 1}) {
                    String name = side < 0 ? "right" : "left";
                    // Thin 2-wide arms and legs replace the humanoid limbs under the same names,
                    // so they keep the pivots the humanoid animation expects to find.
                    root.m_171599_(name + "_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-1, -2, -1, 2, 12, 2), PartPose.m_171419_(side * 5, 2, 0));
                    root.m_171599_(name + "_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-1, 0, -1, 2, 12, 2), PartPose.m_171419_(side * 2, 12, 0));
                }
                CubeListBuilder ribs = CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-1, 0, 0, 2, 12, 2);
                // The texture offset is reset before each slab, so all three ribs share UV 16,20
                // while the spine keeps 16,16.
                for (int y : new int[]{1, 4, 7}) ribs.m_171514_(16, 20).m_171481_(-4, y, -2, 8, 1, 4);
                root.m_171599_("body", ribs, PartPose.f_171404_);
            } else {
                box(root.m_171597_("left_arm"), "shoulder_plate", 0, 32, -2.5F, -3, -2.5F, 5, 3, 5);
            }
        } else if (mob.equals("creeper")) {
            PartDefinition root = mesh.m_171576_();
            root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -8, -4, 8, 8, 8), PartPose.m_171419_(0, 6, 0));
            root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-4, 0, -2, 8, 12, 4), PartPose.m_171419_(0, 6, 0));
            for (int side : new int[]{-1, 1}) {
                for (int front : new int[]{-1, 1}) {
                    // front = -1 gives a front leg at z = -4, and +1 gives a hind leg at z = +4;
                    // side gives x = ±2.
                    root.m_171599_((side < 0 ? "right" : "left") + (front < 0 ? "_front_leg" : "_hind_leg"), CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-2, 0, -2, 4, 6, 4), PartPose.m_171419_(side * 2, 18, front * 4));
                }
            }
            box(root.m_171597_("body"), "reactor_back", 0, 32, -3, 2, 2, 6, 7, 2);
        } else {
            PartDefinition root = mesh.m_171576_();
            root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(32, 4).m_171481_(-4, -4, -8, 8, 8, 8), PartPose.m_171419_(0, 15, -3));
            root.m_171599_("body0", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3, -3, -3, 6, 6, 6), PartPose.m_171419_(0, 15, 0));
            root.m_171599_("body1", CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(-5, -4, -6, 10, 8, 12), PartPose.m_171419_(0, 15, 9));
            for (int leg = 0; leg < 4; leg++) for (int side : new int[]{-1, 1}) {
                // The 16-long leg cube runs from -15 to 1 on the right and from -1 to 15 on the
                // left, so each leg reaches outward from its pivot.
                float x = side < 0 ? -15 : -1;
                // Pivot z works out to 2, 1, 0 and -1 as leg runs from hind to front.
                root.m_171599_((side < 0 ? "right_" : "left_") + new String[]{"hind_leg", "middle_hind_leg", "middle_front_leg", "front_leg"}[leg], CubeListBuilder.m_171558_().m_171514_(18, 0).m_171481_(x, -1, -1, 16, 2, 2), PartPose.m_171419_(side * 4, 15, 2 - leg));
            }
            box(root.m_171597_("head"), "left_fang", 24, 32, 2, 2, -10, 1, 4, 3);
            box(root.m_171597_("head"), "right_fang", 24, 32, -3, 2, -10, 1, 4, 3);
        }

        PartDefinition root = mesh.m_171576_();
        boolean spider = mob.equals("spider");
        // The spider has no head that is a good anchor here, so crests go on body1, whose box top
        // is at -4 rather than the head's -8.
        PartDefinition head = spider ? root.m_171597_("body1") : root.m_171597_("head");
        float y = spider ? -4 : -8;
        switch (tier) {
            // Every y below is measured from the anchor's top; for a humanoid, fracture_left spans
            // -11 to -7, sinking one unit into the head.
            case "unstable" -> { box(head, "fracture_left", 24, 32, -4, y - 3, -1, 2, 4, 2); box(head, "fracture_right", 24, 32, 2, y - 1, 1, 2, 2, 2); }
            case "stable" -> box(head, "balanced_crest", 0, 32, -3, y - 1, -2, 6, 1, 4);
            case "void" -> { box(head, "void_left", 0, 32, -5, y - 2, -2, 1, 5, 4); box(head, "void_right", 0, 32, 4, y - 2, -2, 1, 5, 4); }
            case "stellar" -> { box(head, "star_vertical", 24, 32, -1, y - 5, -1, 2, 5, 2); box(head, "star_horizontal", 24, 32, -3, y - 3, -1, 6, 1, 2); }
            case "duality" -> { box(head, "dual_left", 0, 32, -4, y - 4, -1, 2, 4, 2); box(head, "dual_right", 24, 32, 2, y - 4, -1, 2, 4, 2); }
            case "darklight" -> { box(head, "eclipse_left", 0, 32, -4, y - 3, -1, 1, 4, 2); box(head, "eclipse_right", 24, 32, 3, y - 3, -1, 1, 4, 2); box(head, "eclipse_arc", 24, 32, -3, y - 4, -1, 6, 1, 2); }
            // The middle crystal is 5 tall and the side ones are 3 tall, and all end at y; x comes
            // out as -4, -1 and 2.
            case "nova" -> { for (int i = -1; i <= 1; i++) box(head, "nova_crystal_" + i, 24, 32, i * 3 - 1, y - (i == 0 ? 5 : 3), -1, 2, i == 0 ? 5 : 3, 2); }
            // Crown points sit at x = -3.5, -0.5 and 2.5, each 2 tall, standing on the band.
            case "zenith" -> { box(head, "crown_band", 24, 32, -4, y - 1, -3, 8, 1, 6); for (int i = -1; i <= 1; i++) box(head, "crown_point_" + i, 24, 32, i * 3 - 0.5F, y - 3, -3, 1, 2, 1); }
            case "chaos" -> { box(head, "chaos_horn_left", 24, 32, -5, y - 4, -1, 2, 5, 2); box(head, "chaos_horn_right", 24, 32, 3, y - 4, -1, 2, 5, 2); box(head, "chaos_shard", 0, 32, -1, y - 2, 2, 2, 3, 3); }
            // Any tier string outside TIERS fails here when the layer is built.
            default -> throw new IllegalArgumentException("Unknown mob tier: " + tier);
        }
        PartDefinition body = root.m_171597_(spider ? "body1" : "body");
        // The spider's core sits at y = -6, above the body1 box, while other mobs get it at y = 3,
        // inside the torso area.
        box(body, "tier_core", 40, 40, -1.5F, spider ? -6 : 3, spider ? -1.5F : -3, 3, 3, 3);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }
}
