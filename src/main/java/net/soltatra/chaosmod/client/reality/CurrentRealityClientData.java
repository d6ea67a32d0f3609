/*
 * Holds the client's copy of the current reality in static fields: an id, profile, tier, sun and
 * moon counts, core type and sky type, plus a flag saying whether values are set. set overwrites
 * every field at once and raises the flag. clear puts back the defaults (id -1, one sun, one moon,
 * zeros elsewhere) and drops the flag. The getters only read these fields.
 */
package net.soltatra.chaosmod.client.reality;

public final class CurrentRealityClientData {
    /**
     * -1 is the "no reality" value that clear restores.
     */
    private static int realityId = -1;
    private static int profile = 0;
    private static int tier = 0;
    private static int sunCount = 1;
    private static int moonCount = 1;
    private static int coreType = 0;
    private static int skyType = 0;
    private static boolean inReality = false;

    private CurrentRealityClientData() {
    }

    public static void set(
            int newRealityId,
            int newProfile,
            int newTier,
            int newSunCount,
            int newMoonCount,
            int newCoreType,
            int newSkyType
    ) {
        realityId = newRealityId;
        profile = newProfile;
        tier = newTier;
        sunCount = newSunCount;
        moonCount = newMoonCount;
        coreType = newCoreType;
        skyType = newSkyType;
        // Any call to set raises this flag, even one that passes -1 as the id, so isInReality and
        // getRealityId can disagree.
        inReality = true;
    }

    public static void clear() {
        realityId = -1;
        profile = 0;
        tier = 0;
        sunCount = 1;
        moonCount = 1;
        coreType = 0;
        skyType = 0;
        inReality = false;
    }

    public static int getRealityId() {
        return realityId;
    }

    public static int getProfile() {
        return profile;
    }

    public static int getTier() {
        return tier;
    }

    public static int getSunCount() {
        return sunCount;
    }

    public static int getMoonCount() {
        return moonCount;
    }

    public static int getCoreType() {
        return coreType;
    }

    public static int getSkyType() {
        return skyType;
    }

    public static boolean isInReality() {
        return inReality;
    }
}
