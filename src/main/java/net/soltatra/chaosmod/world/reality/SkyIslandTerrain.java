/*
 * Computes, for one (x, z), whether a sky island stands there and its top, bottom, pond water
 * level and rocky-edge flag. The result comes purely from the seed and coordinates via the
 * stateless hash `mix`/`unit` and smoothed value noise, so call order never matters. Space is cut
 * into 144-block cells; `column` tests the 3x3 cells around the point, each either empty or
 * holding one rotated, warped ellipse. The highest candidate top wins, or the method returns null
 * when none covers the point. `treeAttempts` reuses the same noise at a separate seed offset.
 */
package net.soltatra.chaosmod.world.reality;

/** Deterministic per-column sky island terrain. */
public final class SkyIslandTerrain {
    /**
     * `water` is `Integer.MIN_VALUE` when no pond covers the column.
     */
    public record Column(int top, int bottom, int water, boolean rocky) {}

    private static long mix(long v) {
        // Xor-shift-multiply rounds spread every input bit, so neighbouring seeds or cells give
        // unrelated outputs.
        v = (v ^ (v >>> 30)) * 0xbf58476d1ce4e5b9L;
        v = (v ^ (v >>> 27)) * 0x94d049bb133111ebL;
        return v ^ (v >>> 31);
    }

    private static double unit(long value) {
        // The top 53 bits times 2^-53 give a double in [0, 1).
        return (mix(value) >>> 11) * 0x1.0p-53;
    }

    private static double sample(long seed, int x, int z) {
        return unit(seed + x * 341873128712L + z * 132897987541L) * 2.0 - 1.0;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double noise(long seed, double x, double z) {
        // `floor`, not a cast, keeps negatives right: -0.5 maps to cell -1 with offset 0.5.
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double tx = x - ix, tz = z - iz;
        // Smoothstep 3t²−2t³ gives zero slope at lattice points, hiding the grid.
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        return lerp(lerp(sample(seed, ix, iz), sample(seed, ix + 1, iz), tx),
                lerp(sample(seed, ix, iz + 1), sample(seed, ix + 1, iz + 1), tx), tz);
    }

    private static double terrain(long seed, double x, double z) {
        // The octave weights sum to 1.0, so the result stays within [-1, 1].
        return noise(seed, x / 75.0, z / 75.0) * 0.58
                + noise(seed + 1, x / 32.0, z / 32.0) * 0.28
                + noise(seed + 2, x / 13.0, z / 13.0) * 0.14;
    }

    public static int treeAttempts(long seed, int x, int z) {
        // Low-frequency cover noise picks bare, sparse or dense tree areas.
        double cover = noise(seed + 61, x / 110.0, z / 110.0);
        // For example, cover -0.3 gives 0, 0.0 gives 1 and 0.5 gives 4.
        return cover < -0.2 ? 0 : cover < 0.15 ? 1 : 4;
    }

    public static Column column(long seed, int x, int z, int floor, int limit) {
        int cellSize = 144;
        int cellX = Math.floorDiv(x, cellSize), cellZ = Math.floorDiv(z, cellSize);
        // A low-frequency domain warp gives irregular coastlines.
        double wx = x + noise(seed + 11, x / 94.0, z / 94.0) * 18.0;
        double wz = z + noise(seed + 12, x / 94.0, z / 94.0) * 18.0;
        double hills = terrain(seed + 23, x, z);
        double fine = terrain(seed + 37, x * 2.1, z * 2.1);
        Column best = null;
        // Neighbouring cells are checked because a centre jittered ±35 with radii up to 84 lets an
        // island reach across its cell border.
        for (int ax = cellX - 1; ax <= cellX + 1; ax++) for (int az = cellZ - 1; az <= cellZ + 1; az++) {
            long id = mix(seed + ax * 341873128712L + az * 132897987541L);
            // About 13% of cells hold no island.
            if (unit(id + 1) < 0.13) continue; // empty cell, no island
            double cx = ax * cellSize + cellSize * 0.5 + (unit(id + 2) - 0.5) * 70.0;
            double cz = az * cellSize + cellSize * 0.5 + (unit(id + 3) - 0.5) * 70.0;
            double rx = 40.0 + unit(id + 4) * 44.0, rz = 32.0 + unit(id + 5) * 44.0;
            double rotation = unit(id + 6) * Math.PI;
            double dx = wx - cx, dz = wz - cz;
            // Rotating into the ellipse frame makes u²+v² equal 1 on the rim, with rx in [40, 84)
            // and rz in [32, 76).
            double u = (dx * Math.cos(rotation) + dz * Math.sin(rotation)) / rx;
            double v = (-dx * Math.sin(rotation) + dz * Math.cos(rotation)) / rz;
            double edge = 1.0 - u * u - v * v + noise(seed + 45, x / 24.0, z / 24.0) * 0.19;
            if (edge <= 0.035) continue;
            // With floor -64 and limit 320, base falls between 112 and 231.
            int base = (int)(floor + (limit - floor) * (0.46 + unit(id + 7) * 0.31));
            double bowl = Math.min(1.0, edge * 2.0);
            int top = base + (int)(hills * 31.0 + bowl * 12.0);
            // Thickness grows toward the centre. At edge 1 with unit 0.5, it is 5 + 49 + fine*9.
            int rock = 5 + (int)(Math.pow(Math.min(1.0, edge), 0.65) * (28.0 + unit(id + 8) * 42.0)
                    + fine * 9.0);
            // Keeps at least 4 blocks of body and no bottom below floor+24.
            int bottom = Math.max(floor + 24, top - Math.max(4, rock));
            int water = Integer.MIN_VALUE;
            if (unit(id + 9) < 0.30) {
                double pond = 8.0 + unit(id + 10) * 6.0, pd = Math.sqrt(dx * dx + dz * dz);
                if (pd < pond + 7.0) {
                    // `t` runs from 0 at the pond radius to 1 at seven blocks past it. With
                    // pond=10 and pd=13.5, t=0.5, halfway from base+3 to the hill top.
                    double t = Math.min(1.0, Math.max(0.0, (pd - pond) / 7.0));
                    top = (int) lerp(base + 3, top, t);
                    if (pd < pond) { water = base + 4; top = base + 1; }
                }
            }
            // Capping top can cross bottom, so bottom is pulled down to stay at least 4 below it.
            top = Math.min(limit - 16, top);
            bottom = Math.min(bottom, top - 4);
            var candidate = new Column(top, bottom, water, edge < 0.12);
            // A strict `>` keeps the earlier candidate on equal tops.
            if (best == null || candidate.top() > best.top()) best = candidate;
        }
        return best;
    }
}
