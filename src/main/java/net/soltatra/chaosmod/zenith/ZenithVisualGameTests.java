/*
 * Game tests that check the visual geometry against the native Zenith template. Both tests build a
 * set of required-air cells from the template. One traces each beam from its guide mouth to the
 * reaction center through that air, for every Rotation. The other checks that a sphere around the
 * reaction center fits the cavity and that the track radius is in range.
 */
package net.soltatra.chaosmod.zenith;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chaosmod")
@PrefixGameTestTemplate(false)
public final class ZenithVisualGameTests {
    @GameTest(template = "control_test", batch = "dimensional_visuals")
    public static void beamsFollowTheNativeAirChannelsInEveryRotation(GameTestHelper helper) {
        // Template-space cells that must stay air; samples are looked up here through
        // BlockPos.containing.
        Set<BlockPos> required = new HashSet<>();
        for (ZenithStructure.AirEntry air : ZenithStructure.TEMPLATE.requiredAir()) {
            required.add(new BlockPos(air.x(), air.y(), air.z()));
        }
        helper.assertTrue(ZenithVisualGeometry.GUIDE_MOUTHS.size() == 4,
                "Exactly four native guide channels produce beams");
        BlockPos anchor = new BlockPos(125, 70, -300);
        BlockPos coreTemplate = new BlockPos(ZenithStructure.TEMPLATE.coreX(),
                ZenithStructure.TEMPLATE.coreY(), ZenithStructure.TEMPLATE.coreZ());
        for (Rotation rotation : Rotation.values()) {
            // World center of the core cell, with the structure placed at an arbitrary anchor and
            // turned by this rotation.
            Vec3 rotatedCore = anchor.offset(coreTemplate.rotate(rotation)).getCenter();
            for (Vec3 mouth : ZenithVisualGeometry.GUIDE_MOUTHS) {
                helper.assertTrue(mouth.distanceTo(ZenithVisualGeometry.REACTION_CENTER) > 10.0,
                        "Beam starts at its actual guide, not a diagonal guess");
                // Sixty-five samples from the mouth (step 0) to the reaction center (step 64), so
                // both ends are checked.
                for (int step = 0; step <= 64; step++) {
                    Vec3 local = mouth.lerp(ZenithVisualGeometry.REACTION_CENTER, step / 64.0);
                    BlockPos templateAir = BlockPos.containing(local);
                    helper.assertTrue(required.contains(templateAir),
                            "Convergence stays in required native air at " + local);
                    // Places the sample the way the renderer does, by rotating its offset from the
                    // core cell center. The containing block must equal the template cell turned
                    // by BlockPos.rotate, so any disagreement between the two rotation conventions
                    // fails here.
                    Vec3 world = rotatedCore.add(ZenithVisualGeometry.rotate(
                            local.subtract(ZenithVisualGeometry.CORE_CELL_CENTER), rotation));
                    helper.assertTrue(BlockPos.containing(world).equals(anchor.offset(templateAir.rotate(rotation))),
                            "Visual and native template rotations agree");
                }
            }
        }
        helper.succeed();
    }

    @GameTest(template = "control_test", batch = "dimensional_visuals")
    public static void reactionBodyAndContainmentStayInsideTheActualCavity(GameTestHelper helper) {
        Vec3 center = ZenithVisualGeometry.REACTION_CENTER;
        Set<BlockPos> required = new HashSet<>();
        for (ZenithStructure.AirEntry air : ZenithStructure.TEMPLATE.requiredAir()) {
            required.add(new BlockPos(air.x(), air.y(), air.z()));
        }
        // Samples a radius-1.15 sphere at 10-degree steps, 36 azimuths times 19 polar angles (684
        // points), and requires each point to land in required air.
        for (int az = 0; az < 36; az++) {
            for (int pole = 0; pole <= 18; pole++) {
                double theta = Math.PI * az / 18.0;
                double phi = Math.PI * pole / 18.0;
                Vec3 point = center.add(
                        Math.sin(phi) * Math.cos(theta) * 1.15,
                        Math.cos(phi) * 1.15,
                        Math.sin(phi) * Math.sin(theta) * 1.15);
                helper.assertTrue(required.contains(BlockPos.containing(point)),
                        "Largest optical containment extent stays inside the cavity");
            }
        }
        // Both bounds are exclusive.
        helper.assertTrue(ZenithVisualGeometry.TRACK_RADIUS > 19.0F && ZenithVisualGeometry.TRACK_RADIUS < 22.0F,
                "Track radius derives from the actual outer coils");
        helper.succeed();
    }
}
