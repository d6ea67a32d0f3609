/*
 * Gives a machine's stability as one integer.
 */
package net.soltatra.chaosmod.machine;

public interface MachineStability {
    int getMachineStability();
}
