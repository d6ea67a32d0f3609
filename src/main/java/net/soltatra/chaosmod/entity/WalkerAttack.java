/*
 * Lists the walker's combat actions with their windup, duration, recovery and cooldown in ticks,
 * plus reach and a damage factor. Ordinal order matters, because ids are synced by ordinal and the
 * selector's arrays are indexed by it.
 */
package net.soltatra.chaosmod.entity;

public enum WalkerAttack {
    NONE(0,0,0,0,0,0),
    CLAW(9,18,10,28,2.8,1),
    HEAVY(13,26,24,65,3.2,1.35),
    LEAP(14,38,24,120,9,1.15),
    STEP(16,28,14,240,10,0),
    SWEEP(17,34,26,130,3.5,1.30),
    RUSH(20,42,28,160,12,1.25),
    PARRY(8,28,16,180,0,0),
    CRIPPLE(12,24,18,180,2.8,.9),
    DODGE(8,20,12,110,0,0);
    public final int windup, duration, recovery, cooldown;
    public final double reach, factor;
    WalkerAttack(int windup,int duration,int recovery,int cooldown,double reach,double factor){this.windup=windup;this.duration=duration;this.recovery=recovery;this.cooldown=cooldown;this.reach=reach;this.factor=factor;}
    /**
     * Out-of-range ids clamp: -3 gives NONE and 99 gives DODGE.
     */
    public static WalkerAttack byId(int id){return values()[Math.max(0,Math.min(values().length-1,id))];}
}
