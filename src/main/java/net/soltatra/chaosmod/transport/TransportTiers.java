/*
 * Shared transport constants: a pulse rate of 20, items per tick for seven tiers that each
 * multiply the previous by four (8 up to 32768), and a cap of 512 transfer operations per tick.
 */
package net.soltatra.chaosmod.transport;

public final class TransportTiers {
    private TransportTiers() {}

    public static final int PULSES_PER_SECOND = 20;

    public static final int BASIC_ITEMS_PER_TICK = 8;
    public static final int VOID_ITEMS_PER_TICK = 32;
    public static final int STELLAR_ITEMS_PER_TICK = 128;
    public static final int DARKLIGHT_ITEMS_PER_TICK = 512;
    public static final int NOVA_ITEMS_PER_TICK = 2048;
    public static final int ZENITH_ITEMS_PER_TICK = 8192;
    public static final int CHAOS_ITEMS_PER_TICK = 32768;

    public static final int MAX_TRANSFER_OPS_PER_TICK = 512;
}
