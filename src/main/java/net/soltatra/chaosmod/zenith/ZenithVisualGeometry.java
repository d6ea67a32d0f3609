/*
 * Derives render geometry from the Zenith template data: the reaction center above the core, one
 * beam start per guide air group, and the coil track's radius and height. The static fields are
 * computed at class initialization in declaration order. That order matters because
 * REACTION_CENTER reads CORE_CELL_CENTER and the mouths read REACTION_CENTER.
 */
package net.soltatra.chaosmod.zenith;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

/**
 * Visual geometry derived from the native Zenith template.
 */
public final class ZenithVisualGeometry {
    public static final Vec3 CORE_CELL_CENTER = new Vec3(
            ZenithStructure.TEMPLATE.coreX() + 0.5,
            ZenithStructure.TEMPLATE.coreY() + 0.5,
            ZenithStructure.TEMPLATE.coreZ() + 0.5);
    public static final Vec3 REACTION_CENTER = reactionCenter();
    public static final List<Vec3> GUIDE_MOUTHS = mouths();
    public static final float TRACK_RADIUS = trackRadius();
    /**
     * Uses the first mouth's height, or the core center height when no guide group has air.
     */
    public static final float TRACK_HEIGHT = GUIDE_MOUTHS.isEmpty()
            ? (float) CORE_CELL_CENTER.y
            : (float) GUIDE_MOUTHS.get(0).y;

    private ZenithVisualGeometry() {
    }

    private static Vec3 reactionCenter() {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (ZenithStructure.AirEntry air : ZenithStructure.TEMPLATE.requiredAir()) {
            if (air.x() == ZenithStructure.TEMPLATE.coreX()
                    && air.z() == ZenithStructure.TEMPLATE.coreZ()
                    && air.y() > ZenithStructure.TEMPLATE.coreY()) {
                min = Math.min(min, air.y());
                max = Math.max(max, air.y());
            }
        }
        // The midpoint runs from the bottom face of the lowest air cell above the core to the top
        // face of the highest: air at y 10 through 14 gives (10+14+1)/2 = 12.5. Only y differs
        // from the core center; with no such air the center sits one block above the core.
        return new Vec3(CORE_CELL_CENTER.x,
                min <= max ? (min + max + 1) * 0.5 : CORE_CELL_CENTER.y + 1.0,
                CORE_CELL_CENTER.z);
    }

    private static List<Vec3> mouths() {
        List<Vec3> result = new ArrayList<>(4);
        for (int group = 0; group < 4; group++) {
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            for (ZenithStructure.AirEntry air : ZenithStructure.TEMPLATE.requiredAir()) {
                if (air.group() != group) {
                    continue;
                }
                minX = Math.min(minX, air.x());
                minY = Math.min(minY, air.y());
                minZ = Math.min(minZ, air.z());
                maxX = Math.max(maxX, air.x());
                maxY = Math.max(maxY, air.y());
                maxZ = Math.max(maxZ, air.z());
            }
            // An empty group leaves min above max and is skipped, so fewer than four mouths can
            // result.
            if (minX > maxX) {
                continue;
            }
            double x = (minX + maxX + 1) * 0.5;
            double y = (minY + maxY + 1) * 0.5;
            double z = (minZ + maxZ + 1) * 0.5;
            // The channel is taken to run along its longer horizontal extent, with ties going to
            // z. The mouth moves to the outer end, 0.02 inside it: x 2..8 with a center x of 15.5
            // gives 2.02.
            if (maxX - minX > maxZ - minZ) {
                x = x < REACTION_CENTER.x ? minX + 0.02 : maxX + 0.98;
            } else {
                z = z < REACTION_CENTER.z ? minZ + 0.02 : maxZ + 0.98;
            }
            result.add(new Vec3(x, y, z));
        }
        return List.copyOf(result);
    }

    private static float trackRadius() {
        double sum = 0.0;
        int count = 0;
        int middleY = ZenithStructure.TEMPLATE.height() / 2;
        for (ZenithStructure.BlockEntry block : ZenithStructure.TEMPLATE.blocks()) {
            if (block.part() != ZenithPart.CONTAINMENT_COIL || block.y() != middleY) {
                continue;
            }
            double radius = Math.hypot(block.x() + 0.5 - CORE_CELL_CENTER.x,
                    block.z() + 0.5 - CORE_CELL_CENTER.z);
            // Only coils beyond 30 percent of the width are averaged. If none qualify, 40 percent
            // of the width is used.
            if (radius > ZenithStructure.TEMPLATE.width() * 0.3) {
                sum += radius;
                count++;
            }
        }
        return count == 0 ? ZenithStructure.TEMPLATE.width() * 0.4F : (float) (sum / count);
    }

    /**
     * Turns an offset from a pivot about the vertical axis; for CLOCKWISE_90, (1, 0, 0) becomes
     * (0, 0, 1).
     */
    public static Vec3 rotate(Vec3 template, Rotation rotation) {
        return switch (rotation) {
            case NONE -> template;
            case CLOCKWISE_90 -> new Vec3(-template.z, template.y, template.x);
            case CLOCKWISE_180 -> new Vec3(-template.x, template.y, -template.z);
            case COUNTERCLOCKWISE_90 -> new Vec3(template.z, template.y, -template.x);
        };
    }
}
