/*
 * Lists the eight reactor block kinds, each with its id string. The three fluid and energy ports
 * plus the terminal count as functional, and exactly those four are directional.
 */
package net.soltatra.chaosmod.plasma;

public enum PlasmaPart {
    REACTOR_CASING("plasma_reactor_casing"), GLASS("reinforced_plasma_glass"), CONTAINMENT_CASING("darklight_containment_casing"),
    COLLECTOR("plasma_collector_casing"), TERMINAL("plasma_reactor_terminal"), DARKLIGHT_PORT("plasma_darklight_fluid_port"),
    STELLAR_PORT("plasma_stellar_fluid_port"), ENERGY_PORT("plasma_energy_port");
    public final String id;
    PlasmaPart(String id){this.id=id;}
    public boolean port(){return this==DARKLIGHT_PORT||this==STELLAR_PORT||this==ENERGY_PORT;}
    public boolean functional(){return this==TERMINAL||port();}
    public boolean directional(){return functional();}
}
