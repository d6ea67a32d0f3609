/*
 * Reads only static visual geometry and the coordinate transforms it shares with ForgeStructure,
 * and places no blocks. The test checks the four anchor emitters and the straight beam from each
 * to the focus. It also checks emitter placement under every rotation, the sizes of the surface
 * lists and the clearance around the focus.
 */
package net.soltatra.chaosmod.chaosforge;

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

/**
 * Renderer placement is a pure transform over authoritative Heat Coil cells.
 * These checks prove an emitter is borne by its own coil and that rotation uses
 * the same coordinate transform as the structure itself.
 */
@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ForgeVisualGameTests {
    @GameTest(m_177046_ = "control_test", m_177043_ = "chaos_forge_visuals")
    public static void effectsStayAttachedToActualAnchorCapsAndRotateWithoutQuantization(GameTestHelper h) {
        h.m_246336_(ForgeVisualGeometry.ANCHORS.size() == 4, "The actual four disconnected anchor towers supply four emitters");
        HashSet<BlockPos> unique = new HashSet<>();
        for (ForgeVisualGeometry.Surface source : ForgeVisualGeometry.ANCHORS) {
            h.m_246336_(unique.add(source.block()) && source.part() == ForgePart.HEAT_COIL && source.face() == Direction.UP,
                    "Each tower emits from its real isolated upper Heat Coil");
            // A block's centre plus 0.515 up lies 0.015 above its top face, which is 0.5 from the
            // centre. Distances are compared squared, so 1.0e-12 allows 1.0e-6 blocks.
            Vec3 expected = source.block().m_252807_().m_82520_(0.0, 0.515, 0.0);
            h.m_246336_(source.local().m_82557_(expected) < 1.0e-12,
                    "The beam begins 0.015 blocks outside the actual cap face");
            // The contained beam follows this segment. Sampled on the authoritative block grid,
            // no point may pass through the tower or the central monolith.
            for (int sample = 0; sample <= 128; sample++) {
                // 129 evenly spaced points from the emitter to FOCUS, both ends included, are each
                // mapped to the block containing them and must not land on a physical cell.
                Vec3 point = source.local().m_165921_(ForgeVisualGeometry.FOCUS, sample / 128.0);
                h.m_246336_(!ForgeVisualGeometry.physical(BlockPos.m_274446_(point)),
                        "The converging beam cannot pass through its own tower or the central monolith");
            }

            for (Rotation rotation : Rotation.values()) {
                BlockPos terminal = new BlockPos(173, 51, -291);
                BlockPos support = ForgeStructure.localToWorld(terminal, rotation, source.block().m_123341_(),
                        source.block().m_123342_(), source.block().m_123343_());
                Vec3 world = ForgeVisualGeometry.world(terminal, rotation, source.local());
                h.m_246336_(world.m_82557_(support.m_252807_().m_82520_(0.0, 0.515, 0.0)) < 1.0e-12,
                        "All rotations preserve the same cap attachment");
                // The emitter is also rebuilt as the world focus plus the rotated offset from the
                // focus, which must match the directly transformed emitter.
                Vec3 focus = ForgeVisualGeometry.world(terminal, rotation, ForgeVisualGeometry.FOCUS);
                h.m_246336_(focus.m_82549_(ForgeVisualGeometry.rotate(source.local().m_82546_(ForgeVisualGeometry.FOCUS), rotation))
                        .m_82557_(world) < 1.0e-12, "Centre-relative rendering matches the exact world-space emitter");
            }
        }
        h.m_246336_(ForgeVisualGeometry.HEAT_COILS.size() <= 196
                && ForgeVisualGeometry.CONDUITS.size() <= 105
                && ForgeVisualGeometry.WINDOWS.size() <= 5, "Surface lists are bounded by the blueprint, not generated per frame");
        for (ForgeStructure.BlockEntry entry : ForgeStructure.TEMPLATE.blocks()) {
            AABB box = new AABB(entry.x(), entry.y(), entry.z(), entry.x() + 1, entry.y() + 1, entry.z() + 1);
            // Each template cell's unit box, in the same local coordinates as FOCUS, must stay
            // farther from the focus than the threshold.
            h.m_246336_(box.m_272282_(ForgeVisualGeometry.FOCUS) > 1.9599999999999997,
                    "The active core and tilted containment lenses stay clear of every physical block");
        }
        Vec3 focus = ForgeVisualGeometry.FOCUS;
        // A template height of 25 gives a limit of 30, so the focus's y plus 2.85 must stay below
        // it.
        h.m_246336_(focus.f_82480_ + 2.85 < ForgeStructure.TEMPLATE.height() + 5,
                "The complete optical envelope fits the terminal's extended render bounds");
        h.m_177412_();
    }
}
