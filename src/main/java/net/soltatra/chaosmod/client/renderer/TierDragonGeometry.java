/*
 * Builds nine ender-dragon meshes, one per tier, and draws the one matching a dragon's stored tier
 * name as a single tinted model. The constructor builds every variant up front, so render only
 * looks up an array slot. mesh lays out empty pivot bones in the dragon's part tree and hangs
 * flat-UV crystal boxes on them, growing a few of them with the tier index. render finds the tier
 * by matching the "ChaosModTier" string against TierMobRules.PROFILES names, sets up the pose from
 * the dragon's history samples, and tints the white texture with that tier's first material
 * colour.
 */
package net.soltatra.chaosmod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.soltatra.chaosmod.block.RealityMaterials;
import net.soltatra.chaosmod.entity.tier.TierMobRules;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** Nine dragon silhouettes using the dragon's native animation parts. */
public final class TierDragonGeometry {
    /**
     * Indexed by tier 0 to 8, which is the same order as TierMobRules.PROFILES.
     */
    private final EnderDragonRenderer.DragonModel[] variants = new EnderDragonRenderer.DragonModel[9];

    public TierDragonGeometry() {
        for (int tier = 0; tier < 9; tier++) {
            variants[tier] = new EnderDragonRenderer.DragonModel(mesh(tier).m_171564_());
        }
    }

    /**
     * Makes an empty, cube-free part at the given offset, so it only acts as a pivot that its
     * child boxes follow.
     */
    private static PartDefinition bone(PartDefinition parent, String name, float x, float y, float z) {
        return parent.m_171599_(name, CubeListBuilder.m_171558_(), PartPose.m_171419_(x, y, z));
    }

    /**
     * Adds a zero-pose box child whose texture offset is always 0,0, so every crystal samples the
     * same corner of the 64×64 texture.
     */
    private static void box(PartDefinition parent, String name, float x, float y, float z, float width, float height, float depth) {
        parent.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(x, y, z, width, height, depth), PartPose.f_171404_);
    }

    private static LayerDefinition mesh(int tier) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = bone(root, "head", 0, 0, 0);
        PartDefinition jaw = bone(head, "jaw", 0, 4, -8);
        // Horn boxes start at -12 - hornHeight and are hornHeight tall, so the base stays at -12
        // while the tip rises: tier 0 spans -17 to -12 and tier 8 spans -25 to -12.
        int hornHeight = 5 + tier;
        for (int side : new int[]{-1, 1}) {
            // Appending side gives distinct names such as "temple-1" and "temple1" under the same
            // parent.
            box(head, "temple" + side, side * 8 - 1, -8, -8, 2, 7, 12);
            box(head, "horn" + side, side * 5 - 1, -12 - hornHeight, -4, 2, hornHeight, 5);
            box(jaw, "fang" + side, side * 4 - 1, -3, -14, 2, 4, 3);
        }
        PartDefinition neck = bone(root, "neck", 0, 0, 0);
        // The top and the height both shift by tier × 0.3, so the bottom stays fixed at -7 and
        // only the top climbs.
        box(neck, "dorsal_crystal", -1.5F, -12 - tier * 0.3F, -2, 3, 5 + tier * 0.3F, 4);
        PartDefinition body = bone(root, "body", 0, 4, 8);
        for (int i = 0; i < 3; i++) {
            // Each of the three spinal crystals is 20 units further back and one unit taller than
            // the one before.
            box(body, "spinal_crystal" + i, -2, -10 - i, -8 + i * 20, 4, 8 + i, 6);
            for (int side : new int[]{-1, 1}) box(body, "rib" + i + side, side * 12 - 1, 2, -8 + i * 20, 2, 12, 4);
        }
        for (int side : new int[]{-1, 1}) {
            // A positive side is named "left", so left_wing sits at x = +12.
            String suffix = side > 0 ? "left" : "right";
            PartDefinition wing = bone(root, suffix + "_wing", side * 12, 5, 2);
            PartDefinition tip = bone(wing, suffix + "_wing_tip", side * 56, 0, 0);
            for (int i = 1; i <= 3; i++) box(wing, "wing_crystal" + i, side * i * 13 - 1, -5, 0, 2, 9, 5);
            // The blade is placed on the tip bone, so it follows the tip's motion, and it is 8 +
            // tier tall.
            box(tip, "tip_blade", side * 48 - 1, -3, -3, 2, 8 + tier, 6);
            for (String pose : new String[]{"front", "hind"}) {
                boolean front = pose.equals("front");
                String leg = suffix + "_" + pose;
                PartDefinition legRoot = bone(root, leg + "_leg", side * (front ? 12 : 16), front ? 20 : 16, front ? 2 : 42);
                PartDefinition tibia = bone(legRoot, leg + "_leg_tip", 0, front ? 20 : 32, front ? -1 : -4);
                PartDefinition foot = bone(tibia, leg + "_foot", 0, front ? 23 : 31, front ? 0 : 4);
                // Claw x offsets come out as -4, -1 and 2, giving three 2-wide claws with 1-unit
                // gaps.
                for (int claw = -1; claw <= 1; claw++) box(foot, "claw" + claw, claw * 3 - 1, 0, front ? -15 : -23, 2, 3, 5);
            }
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void render(EnderDragon dragon, float partialTicks, PoseStack pose, MultiBufferSource buffers, int light) {
        // Nothing is drawn while m_20145_ is true or while f_31084_ is positive.
        if (dragon.m_20145_() || dragon.f_31084_ > 0) return;
        int tier = -1;
        String affinity = dragon.getPersistentData().m_128461_("ChaosModTier");
        // No break is used, so if two profiles had the same name the later one would win; an
        // unknown or empty name leaves tier at -1.
        for (int i = 0; i < 9; i++) if (TierMobRules.PROFILES[i].name().equals(affinity)) tier = i;
        if (tier < 0) return;
        pose.m_85836_();
        // Yaw comes from entry [0] of history sample 7; pitch is ten times the difference in entry
        // [1] between samples 5 and 10.
        pose.m_252781_(Axis.f_252436_.m_252977_(-(float) dragon.m_31101_(7, partialTicks)[0]));
        pose.m_252781_(Axis.f_252529_.m_252977_((float) (dragon.m_31101_(5, partialTicks)[1] - dragon.m_31101_(10, partialTicks)[1]) * 10));
        pose.m_252880_(0, 0, 1);
        pose.m_85841_(-1, -1, 1);
        pose.m_85837_(0, -1.501D, 0);
        EnderDragonRenderer.DragonModel model = variants[tier];
        model.m_6839_(dragon, 0, 0, partialTicks);
        // Picks the entry at index tier × KINDS.length, so if KINDS had four entries, tier 2 would
        // read entry 8.
        int color = RealityMaterials.ALL.get(tier * RealityMaterials.KINDS.length).color(0);
        // Unpacks the packed RGB colour into 0–1 channels; for example 0xFF8000 gives 1.0, about
        // 0.5 and 0.0, with alpha fixed at 1.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TierCreatureGeometry.WHITE)), light, OverlayTexture.f_118083_, ((color >> 16) & 255) / 255F, ((color >> 8) & 255) / 255F, (color & 255) / 255F, 1);
        pose.m_85849_();
    }
}
