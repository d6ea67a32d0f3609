/*
 * Maps integer coordinates to a world type and a resource grade by hashing them through mix, so
 * the same inputs always give the same result. Two geometric tests, islandDensity and abyssAir,
 * shape island and abyss terrain from sine waves.
 */
package net.soltatra.chaosmod.world.reality;

public enum RealityWorldType {
    NORMAL, ISLANDS, CAVERNOUS, SHATTERED, ABYSS, SKY_ISLANDS;

    public static RealityWorldType at(int x, int z) {
        long h = mix(x * 341873128712L + z * 132897987541L + 6757070L);
        // Percent split: NORMAL 30, ISLANDS 15, CAVERNOUS 15, SHATTERED 15, ABYSS 12, SKY_ISLANDS
        // 13.
        int roll = Math.floorMod(h, 100);
        return roll < 30 ? NORMAL : roll < 45 ? ISLANDS : roll < 60 ? CAVERNOUS : roll < 75 ? SHATTERED : roll < 87 ? ABYSS : SKY_ISLANDS;
    }
    public static int resources(int x, int z) {
        // Uses a different added constant from at, so grade and type come from separate hashes.
        // Grades 0 to 4 take 15, 25, 35, 18 and 7 percent.
        int roll = Math.floorMod(mix(x * 341873128712L + z * 132897987541L + 9993387L), 100);
        return roll < 15 ? 0 : roll < 40 ? 1 : roll < 75 ? 2 : roll < 93 ? 3 : 4;
    }
    public static String resourceName(int grade) {
        // Grades outside 0..4 are clamped.
        return new String[]{"DEPLETED", "LOW", "NORMAL", "RICH", "ABUNDANT"}[Math.max(0, Math.min(4, grade))];
    }
    private static long mix(long v) {
        v = (v ^ (v >>> 30)) * -4658895280553007687L;
        v = (v ^ (v >>> 27)) * -7723592293110705685L;
        return v ^ (v >>> 31);
    }
    public double islandDensity(int x, int y, int z) {
        double broad = (Math.sin(x * .018) + Math.cos(z * .021) + Math.sin((x + z) * .011)) / 3.0;
        // Takes the distance to the nearest of three layers at y 92, 170 and 245, and density
        // drops by 1 per 35 blocks of it. For example, broad 0.5 gives 0.18 on a layer and about
        // -0.05 eight blocks off it.
        double layer = Math.min(Math.abs(y - 92), Math.min(Math.abs(y - 170), Math.abs(y - 245)));
        return broad - .32 - layer / 35.0;
    }
    public static boolean abyssAir(int x, int y, int z, int min, int max) {
        // The five blocks just above min and just below max are never air.
        if (y <= min + 5 || y >= max - 5) return false;
        double wx = x + 12.0 * Math.sin(y * .018) + 7.0 * Math.sin(z * .021);
        double wz = z + 12.0 * Math.cos(y * .016) + 7.0 * Math.cos(x * .023);
        double shaft = Math.pow(Math.sin(wx * .035), 2) + Math.pow(Math.sin(wz * .035), 2);
        double ledge = Math.sin(y * .105 + Math.sin(x * .021) + Math.cos(z * .025));
        return shaft < .52 || shaft < 1.12 && ledge > .38 || Math.abs(Math.sin((x + z) * .026 + y * .009)) < .15 && ledge > .10;
    }
}
