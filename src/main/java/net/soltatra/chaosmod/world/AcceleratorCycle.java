/*
 * Steps an accelerator particle once per tick. start() begins a 60-tick charge. tick() then speeds
 * the particle around the loop and switches it to a straight injection run once it is released or
 * at full speed, returning each step as a Motion. release(), requestStop() and decay() change the
 * same fields between ticks.
 */
package net.soltatra.chaosmod.world;

/** Particle motion state of the accelerator: charging, orbiting the loop and injection. */
public final class AcceleratorCycle {
    public static final double MAX_SPEED = 1.5;

    public enum Stage { IDLE, CHARGING, ORBIT, INJECTION }
    public record Motion(Stage stage, double from, double to, boolean collision) {}

    private Stage stage = Stage.IDLE;
    private int countdown;
    private double speed;
    private double distance;
    private boolean releasing;
    private boolean failing;

    public boolean failing() { return this.failing; }
    public double charge() { return this.speed / MAX_SPEED; }
    public boolean releasing() { return this.releasing; }
    /**
     * Charge is speed over MAX_SPEED, so release needs a speed of at least 0.75. At +0.005 per
     * orbit tick from 0.01, that takes about 148 orbit ticks.
     */
    public void release() { if (this.stage == Stage.ORBIT && charge() >= .5) this.releasing = true; }
    /**
     * A stop during CHARGING clears everything. Below half charge it forces the failing coast-down
     * in ORBIT. At half charge or more it releases in ORBIT, and in INJECTION it does nothing.
     */
    public void requestStop() { if (this.stage == Stage.CHARGING) reset(); else if (active()) { if (charge() < .5) { this.stage = Stage.ORBIT; this.releasing = false; this.failing = true; } else if (this.stage == Stage.ORBIT) this.releasing = true; } }

    public Stage stage() { return this.stage; }
    public double speed() { return this.speed; }
    public double distance() { return this.distance; }
    public int countdown() { return this.countdown; }
    public boolean active() { return this.stage != Stage.IDLE; }

    public void reset() { this.stage = Stage.IDLE; this.countdown = 0; this.speed = 0; this.distance = 0; this.releasing = false; this.failing = false; }
    public void start() { if (!active()) { this.stage = Stage.CHARGING; this.countdown = 60; this.speed = .01; this.distance = 0; } }
    public void decay() { if (!active() || this.releasing || this.stage == Stage.INJECTION || charge() >= .5) return; this.speed = Math.max(0, this.speed - .005); if (this.stage == Stage.ORBIT) this.distance += this.speed; if (this.speed == 0) reset(); }

    public void restore(Stage stage, int countdown, double speed, double distance) {
        reset();
        // Any invalid value leaves the cycle IDLE from the reset above.
        if (stage == Stage.IDLE || !Double.isFinite(speed) || !Double.isFinite(distance) || speed < 0 || speed > MAX_SPEED || distance < 0 || countdown < 0 || countdown > 60) return;
        if (stage == Stage.INJECTION && distance >= AcceleratorLayout.RADIUS) return;
        this.stage = stage; this.countdown = countdown; this.speed = speed; this.distance = distance;
    }

    public Motion tick() {
        Stage from = this.stage;
        double old = this.distance;
        // The end distance is computed before decay() so that it equals the distance decay() adds.
        // The reported stage stays ORBIT while failing.
        if (this.failing) {
            double end = this.distance + Math.max(0, this.speed - .005);
            decay();
            return new Motion(Stage.ORBIT, old, end, false);
        }
        if (this.stage == Stage.CHARGING) {
            if (--this.countdown <= 0) { this.stage = Stage.ORBIT; this.countdown = 0; }
        } else if (this.stage == Stage.ORBIT) {
            if (!this.releasing) this.speed = Math.min(MAX_SPEED, this.speed + .005);
            this.distance += this.speed;
            // Switching needs a lap boundary to be crossed. With old 23.5 at speed 1.5 the
            // distance becomes 25, the floor goes from 0 to 1, and the Motion ends at 24, the lap
            // end.
            if ((this.releasing || this.speed >= MAX_SPEED) && Math.floor(this.distance / AcceleratorLayout.PERIMETER) > Math.floor(old / AcceleratorLayout.PERIMETER)) {
                double end = (Math.floor(old / AcceleratorLayout.PERIMETER) + 1) * AcceleratorLayout.PERIMETER;
                this.stage = Stage.INJECTION; this.distance = 0; return new Motion(from, old, end, false);
            }
        } else if (this.stage == Stage.INJECTION) {
            // At 0.25 per tick, injection reaches RADIUS in 12 ticks; it then reports a collision
            // and resets.
            this.distance = Math.min(AcceleratorLayout.RADIUS, this.distance + .25);
            if (this.distance == AcceleratorLayout.RADIUS) { double end = this.distance; reset(); return new Motion(from, old, end, true); }
        }
        return new Motion(from, old, this.distance, false);
    }
}
