/*
 * Immutable description of one generated reality region. World type and resource grade are not
 * passed in; they are derived from regionX and regionZ through RealityWorldType in the
 * constructor.
 */
package net.soltatra.chaosmod.world.reality;

import net.minecraft.core.BlockPos;

public class GeneratedReality {
    public final int regionX;
    public final int regionZ;
    public final int profile;
    public final RealityWorldType worldType;
    public final int resourceGrade, tier, sunCount, moonCount, coreType, skyType;
    public final BlockPos centerPos;

    public GeneratedReality(int regionX, int regionZ, int profile, int tier, int sunCount, int moonCount,
                            int coreType, int skyType, BlockPos centerPos) {
        this.regionX = regionX;
        this.worldType = RealityWorldType.at(regionX, regionZ);
        this.resourceGrade = RealityWorldType.resources(regionX, regionZ);
        this.regionZ = regionZ; this.profile = profile; this.tier = tier;
        this.sunCount = sunCount; this.moonCount = moonCount;
        this.coreType = coreType; this.skyType = skyType; this.centerPos = centerPos;
    }
}
