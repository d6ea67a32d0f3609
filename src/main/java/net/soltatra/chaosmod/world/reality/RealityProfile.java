/*
 * Integer ids for the six reality profiles; the resolver's switches on profile and the gravity
 * modifier compare against these values, and the private constructor blocks instances.
 */
package net.soltatra.chaosmod.world.reality;

public final class RealityProfile {

    public static final int NORMAL         = 0;
    public static final int CRIMSON_SOLAR  = 1;
    public static final int FROZEN_VOID    = 2;
    public static final int NOVA_CRYSTAL   = 3;
    public static final int ZENITH_ABYSS   = 4;
    public static final int CHAOTIC_MIXED  = 5;

    private RealityProfile() {
    }
}
