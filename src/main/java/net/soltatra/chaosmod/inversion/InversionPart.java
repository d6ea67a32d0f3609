/*
 * Lists the thirteen block parts of the chamber, each carrying the registry id InversionContent
 * registers it under. port() is true for the four fluid, energy and output ports, and
 * directional() adds the terminal, emitter, emitter support and core, eight parts in all.
 */
package net.soltatra.chaosmod.inversion;

public enum InversionPart {
    CASING("inversion_casing"), TANK_CASING("inversion_tank_reinforced_casing"),
    GLASS("inversion_containment_glass"), CORE("matter_inversion_core"),
    MATRIX_CASING("inversion_matrix_casing"), EMITTER("inversion_emitter"),
    EMITTER_SUPPORT("inversion_emitter_support"), CONDUIT("inversion_fluid_conduit"),
    TERMINAL("matter_inversion_terminal"), STELLAR_PORT("inversion_stellar_fluid_port"),
    DARKLIGHT_PORT("inversion_darklight_fluid_port"), ENERGY_PORT("inversion_energy_port"),
    OUTPUT_PORT("inversion_antimatter_output_port");
    public final String id;
    InversionPart(String id) { this.id = id; }
    public boolean port() { return this == STELLAR_PORT || this == DARKLIGHT_PORT || this == ENERGY_PORT || this == OUTPUT_PORT; }
    public boolean directional() { return port() || this == TERMINAL || this == EMITTER || this == EMITTER_SUPPORT || this == CORE; }
}
