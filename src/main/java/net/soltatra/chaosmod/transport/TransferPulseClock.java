package net.soltatra.chaosmod.transport;

/**
 * Converts the fixed twenty-tick-per-second clock into a pulse rate clamped to 0-32 per second,
 * carrying partial pulses over between ticks.
 */
public final class TransferPulseClock {
    private int credit;

    /** Returns the number of whole pulses available in this fixed tick. */
    public int tick(int pulsesPerSecond) {
        credit += Math.max(0, Math.min(32, pulsesPerSecond));
        int pulses = credit / 20;
        credit %= 20;
        return pulses;
    }
}
