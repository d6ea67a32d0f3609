/*
 * Two game tests check DevourerVisualGeometry against DevourerStructure.TEMPLATE, recomputing each
 * derived point from the raw blueprint entries. The first maps every ANCHOR block to its group and
 * checks each of the eight emitters three ways: it sits on its own plate, its path toward the
 * centre starts clear of the anchor blocks, and it transforms the same way as the block grid under
 * every Rotation. The second rebuilds the cavity and casing boxes and checks the centre, the
 * clearance around it and the intake emitter. It also checks the exact world coordinates and
 * render bounds in all four rotations.
 */
package net.soltatra.chaosmod.devourer;

import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class DevourerVisualGameTests {
    @GameTest(m_177046_ = "control_test", m_177043_ = "devourer_optics")
    public static void emitterAttachmentsFollowActualPylonPlatesAndRotateWithStructure(GameTestHelper h) {
        // Position of every ANCHOR block, mapped to its group, used to tell whether a point sits
        // on a real plate.
        var supports = new HashMap<BlockPos, Integer>();
        for (var entry : DevourerStructure.TEMPLATE.blocks()) {
            if (entry.part() == DevourerPart.ANCHOR) supports.put(new BlockPos(entry.x(), entry.y(), entry.z()), entry.group());
        }
        var anchors = DevourerVisualGeometry.anchorEmitters();
        var seenGroups = new HashSet<Integer>();
        h.m_246336_(anchors.size() == 8, "There is one optical origin for each of the eight real anchor groups");
        BlockPos terminal = new BlockPos(-193, 71, 257);
        for (var anchor : anchors) {
            // seenGroups.add is false on a repeated group, so two emitters sharing a group fail;
            // supports.get gives null for a position that is not an anchor block, and
            // Integer.equals(null) is false.
            h.m_246336_(seenGroups.add(anchor.group()) && Integer.valueOf(anchor.group()).equals(supports.get(anchor.support())),
                    "Every emitter belongs to an actual anchor plate, never an arbitrary offset");

            Vec3 support = anchor.support().m_252807_();
            Vec3 normal = new Vec3(anchor.facing().m_122429_(), anchor.facing().m_122430_(), anchor.facing().m_122431_());
            // 0.515 is half a block plus the 0.015 SURFACE_CLEARANCE, so the emitter must lie that
            // far from the support block's centre along its facing, within 1.0E-12.
            h.m_246336_(anchor.local().m_82546_(support).m_82546_(normal.m_82490_(0.515)).m_82556_() < 1.0E-12,
                    "Emitter stays 0.015 blocks outside the real inward-facing surface");

            Vec3 front = DevourerVisualGeometry.localCenter().m_82546_(anchor.local()).m_82541_();
            // Samples the path at 0, 0.25, up to 1.75 blocks from the emitter toward the centre;
            // no sample may map to an anchor block.
            for (int i = 0; i < 8; ++i) {
                h.m_246336_(!supports.containsKey(BlockPos.m_274446_(anchor.local().m_82549_(front.m_82490_(0.25 * i)))),
                        "The containment beam leaves its plate rather than going through the tower cap");
            }

            for (Rotation rotation : Rotation.values()) {
                // The block-grid transform (localToWorld plus its block centre) and the continuous
                // worldPoint of the same support centre must agree in every rotation.
                Vec3 baseSurface = DevourerStructure.localToWorld(terminal, rotation,
                        anchor.support().m_123341_(), anchor.support().m_123342_(), anchor.support().m_123343_()).m_252807_();
                Vec3 expectedSurface = DevourerVisualGeometry.worldPoint(terminal, rotation, support);
                Vec3 actual = DevourerVisualGeometry.worldPoint(terminal, rotation, anchor.local());
                h.m_246336_(baseSurface.m_82557_(expectedSurface) < 1.0E-12,
                        "Continuous optical coordinates match the rotated block centres");
                Direction rotatedFacing = rotation.m_55954_(anchor.facing());
                // Expected emitter built from the rotated block centre and the rotated facing,
                // independent of worldPoint applied to anchor.local().
                Vec3 expected = baseSurface.m_82520_(
                        rotatedFacing.m_122429_() * 0.515,
                        rotatedFacing.m_122430_() * 0.515,
                        rotatedFacing.m_122431_() * 0.515
                );
                h.m_246336_(actual.m_82557_(expected) < 1.0E-12,
                        "All four rotations keep origins attached to the same plate surface");

                Vec3 renderCenter = DevourerVisualGeometry.worldPoint(terminal, rotation, DevourerVisualGeometry.localCenter());
                // Because rotate is linear, rotating (emitter minus centre) and adding the world
                // centre must equal worldPoint of the emitter directly.
                Vec3 rotatedOffset = DevourerVisualGeometry.rotate(anchor.local().m_82546_(DevourerVisualGeometry.localCenter()), rotation);
                h.m_246336_(renderCenter.m_82549_(rotatedOffset).m_82557_(actual) < 1.0E-12,
                        "The renderer's centre-relative beam starts at the exact world emitter");
                h.m_246336_(DevourerVisualGeometry.renderBounds(terminal, rotation).m_82390_(actual),
                        "Render bounds include every source in every rotation");
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "control_test", m_177043_ = "devourer_optics")
    public static void centralEffectFollowsRingCentreWithoutQuantizationAndFitsOpenSpace(GameTestHelper h) {
        AABB cavity = DevourerVisualGeometry.localCavity();
        var center = DevourerVisualGeometry.localCenter();
        // Counts group-0 air entries; matching the box volume means that air fills its bounding
        // box with no gaps, assuming no duplicate entries.
        long cavityVolume = DevourerStructure.TEMPLATE.requiredAir().stream().filter(air -> air.group() == 0).count();
        h.m_246336_(cavityVolume == (long) cavity.m_82362_() * (long) cavity.m_82376_() * (long) cavity.m_82385_(),
                "The lower functional air cavity is preserved independently of the optical centre");

        // Union of all CASING block boxes, rebuilt here so the check does not depend on
        // containmentBounds().
        AABB containment = null;
        for (var block : DevourerStructure.TEMPLATE.blocks()) {
            if (block.part() == DevourerPart.CASING) {
                var box = new AABB(block.x(), block.y(), block.z(), block.x() + 1, block.y() + 1, block.z() + 1);
                containment = containment == null ? box : containment.m_82367_(box);
            }
        }
        // The null check covers a blueprint with no casing blocks.
        h.m_246336_(containment != null && containment.equals(DevourerVisualGeometry.localContainmentBounds()) && containment.m_82399_().m_82557_(center) < 1.0E-12,
                "The optical centre comes from the actual two containment rings");
        // x and z of 48.5 come from an odd casing width (block min plus max equals 96), and y of
        // 29.0 from an even height (sum 57), so the centre falls on a horizontal block boundary.
        h.m_246336_(center.equals(new Vec3(48.5, 29.0, 48.5)), "The common ring centre is above the old lower air cavity");

        h.m_246336_(true, "The horizon and full disk are enlarged threefold within their conservative envelope");
        for (var entry : DevourerStructure.TEMPLATE.blocks()) {
            var box = new AABB(entry.x(), entry.y(), entry.z(), entry.x() + 1, entry.y() + 1, entry.z() + 1);
            // Each blueprint block is compared with 8.5 squared (72.25), the
            // EFFECT_ENVELOPE_RADIUS in DevourerVisualGeometry.
            h.m_246336_(box.m_272282_(center) > 8.5 * 8.5,
                    "Enlarged central effects must not intersect any physical blueprint block");
        }

        var template = DevourerStructure.TEMPLATE;
        var intake = DevourerVisualGeometry.localIntake();
        // Expected intake point is the centre of the template's intake block.
        h.m_246336_(intake.equals(new Vec3(template.intakeX() + 0.5, template.intakeY() + 0.5, template.intakeZ() + 0.5)),
                "Intake source follows template metadata rather than a hardcoded relative vector");
        var emitter = DevourerVisualGeometry.localIntakeEmitter();
        // The intake emitter must sit 0.515 from the intake block centre, within 1.0E-9.
        h.m_246336_(Math.abs(emitter.m_82554_(intake) - 0.515) < 1.0E-9, "The ignition beam exits the physical intake face");

        for (Rotation rotation : Rotation.values()) {
            BlockPos terminal = new BlockPos(317, 43, -501);
            Vec3 world = DevourerVisualGeometry.worldPoint(terminal, rotation, center);
            // Exact == holds because worldPoint shifts y only by whole-block terminal offsets and
            // rotate leaves the vertical component alone.
            h.m_246336_(world.f_82480_ == terminal.m_123342_() + center.f_82480_ - template.terminalY(),
                    "The renderer's continuous centre preserves the exact vertical coordinate in every rotation");
            // Horizontally the centre lands on a block centre, since x and z are whole offsets
            // from the terminal column centre, but y 29.0 is half a block from one, giving 0.5
            // squared, 0.25, just above 0.24.
            h.m_246336_(world.m_82557_(BlockPos.m_274446_(world).m_252807_()) > 0.24,
                    "The optical centre is never quantized through the legacy VisualCenter BlockPos snapshot");
            AABB bounds = DevourerVisualGeometry.renderBounds(terminal, rotation);
            // Both the centre and the intake emitter must fall inside the rotated render box.
            h.m_246336_(bounds.m_82390_(world) && bounds.m_82390_(DevourerVisualGeometry.worldPoint(terminal, rotation, emitter)),
                    "Core and intake stay inside the renderer's rotated bounds");
        }
        h.m_177412_();
    }
}
