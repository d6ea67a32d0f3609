/*
 * Six tiers, each pairing an id with a capacityMbPerTick that grows fourfold per tier, from 250
 * for BASIC to 256,000 for CHAOS.
 */
package net.soltatra.chaosmod.fluidtransport;

public enum FluidCableTier {
    BASIC("basic", 250),
    VOID("void", 1_000),
    DARKLIGHT("darklight", 4_000),
    NOVA("nova", 16_000),
    ZENITH("zenith", 64_000),
    CHAOS("chaos", 256_000);

    public final String id;
    public final int capacityMbPerTick;

    FluidCableTier(String id, int capacityMbPerTick) { this.id = id; this.capacityMbPerTick = capacityMbPerTick; }

    public String id() { return id; }

    public int capacityMbPerTick() { return capacityMbPerTick; }
}
