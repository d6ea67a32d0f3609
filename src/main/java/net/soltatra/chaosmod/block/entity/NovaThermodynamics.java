/*
 * Holds a stateless heat model for a reactor with a core and a casing: tuning constants, a casing
 * efficiency curve, meltdown odds and size, a mass factor, and step. Step advances one tick of
 * heat exchange and reports what moved, so callers pass temperatures in and keep the returned
 * Step.
 */
package net.soltatra.chaosmod.block.entity;

public final class NovaThermodynamics {
    public static final double COOLING_PER_PORT = 8.0;
    public static final int CONTROL_RANGE = 4;
    public static final int CONTROL_CAPACITY = 8;

    public static final int COOLING_RANGE = 4;
    public static final double REACTION_HEAT = 350.0;
    public static final double CHANNEL_COOLING = 250.0;
    public static final double PASSIVE_RATE = 0.002;
    public static final double TRANSFER_RATE = 0.1;
    public static final double CLUSTER_PENALTY = 0.12;
    public static final int DEFAULT_SCRAM = 42_000;
    public static final int RESTART_HEAT = 35_000;

    private NovaThermodynamics() {}

    /**
     * The parabola peaks at 1.0 for a casing of 25,000 and reaches 0 at 0 and at 50,000; a casing
     * of 37,500 gives t = 0.5 and an efficiency of 0.75.
     */
    public static double efficiency(double casing) {
        double t = (casing - 25_000.0) / 25_000.0;
        return Math.max(0.0, 1.0 - t * t);
    }

    public static double meltdownChance(double core) {
        // The chance is zero below 45,000, then rises linearly from 0.001 to 0.05 at 50,000 and
        // beyond; a core of 47,500 gives 0.0255.
        return core < 45_000.0 ? 0.0 : 0.001 + 0.049 * Math.min(1.0, (core - 45_000.0) / 5_000.0);
    }

    /**
     * Size is clamped to 3..13 and integer division applies: size 3 gives a radius of 15, 4 gives
     * 18 and 13 gives 45, whose strength is 25.
     */
    public static int meltdownRadius(int size) { return 15 + 6 * (Math.max(3, Math.min(13, size)) - 3) / 2; }
    public static float meltdownStrength(int size) { return meltdownRadius(size) * 25f / 45f; }
    /**
     * At size 5 each unit weighs 1.0, and the mass is never below 1.
     */
    public static double mass(int size, int units) { return Math.max(1.0, units * Math.pow((size - 2) / 3.0, 0.6)); }

    public record Step(double core, double casing, double reaction, double cooling, double transferred, double passive) {}

    /**
     * Temperatures become energies by multiplying with mass; reaction heat is added, cooling is
     * removed up to what exists, TRANSFER_RATE times conductance over mass of the core-casing
     * difference moves to the casing, passive loss comes off both, and both are converted back and
     * capped at 50,000.
     */
    public static Step step(double core, double casing, double reaction, double cooling, double mass, double conductance) {
        mass = Math.max(1.0, mass);
        double coreEnergy = Math.max(0.0, core) * mass;
        double casingEnergy = Math.max(0.0, casing) * mass;
        coreEnergy += Math.max(0.0, reaction);
        double removed = Math.min(coreEnergy, Math.max(0.0, cooling));
        coreEnergy -= removed;
        double transfer = Math.max(0.0, (coreEnergy - casingEnergy) * TRANSFER_RATE * conductance / mass);
        coreEnergy -= transfer; casingEnergy += transfer;
        double beforePassive = coreEnergy + casingEnergy;
        coreEnergy = Math.max(0.0, coreEnergy - coreEnergy * PASSIVE_RATE * conductance / mass);
        casingEnergy = Math.max(0.0, casingEnergy - casingEnergy * PASSIVE_RATE * conductance / mass);
        return new Step(Math.min(50_000.0, coreEnergy / mass), Math.min(50_000.0, casingEnergy / mass), reaction, removed, transfer, Math.max(0.0, beforePassive - coreEnergy - casingEnergy));
    }
}
