/*
 * Lists each block part of the stellar multiblocks with its id string, and groups parts through
 * predicates used to classify structure blocks.
 */
package net.soltatra.chaosmod.stellar;

public enum StellarPart {
    CASING("stellar_casing"),
    FLUID_PORT("stellar_fluid_port"),
    STABILIZER_PORT("stellar_stabilizer_port"),
    LIQUEFIER_CONTROLLER("stellar_liquefier_controller"),
    LIQUEFACTION_CORE("stellar_liquefaction_core"),
    LIQUEFIER_ITEM_PORT("stellar_liquefier_item_input_port"),
    LIQUEFIER_ENERGY_PORT("stellar_liquefier_energy_input_port"),
    REACTOR_CONTROLLER("stellar_reactor_controller"),
    REINFORCED_GLASS("stellar_reinforced_glass"),
    REACTOR_CORE("stellar_reactor_core"),
    CONTAINMENT_COIL("stellar_containment_coil"),
    FIELD_EMITTER("stellar_field_emitter"),
    EMITTER_SUPPORT("stellar_emitter_support"),
    REACTOR_ENERGY_PORT("stellar_reactor_energy_port");
    public final String id;
    StellarPart(String id) { this.id = id; }
    /**
     * Relies on declaration order: REACTOR_CONTROLLER and every constant after it count as reactor
     * parts. New reactor parts must be added after it and other parts before it.
     */
    public boolean reactor() { return ordinal() >= REACTOR_CONTROLLER.ordinal(); }
    /**
     * True only for the three parts declared ahead of every controller, core and part-specific
     * port.
     */
    public boolean shared() { return this == CASING || this == FLUID_PORT || this == STABILIZER_PORT; }
    public boolean configurable() { return this == FLUID_PORT || this == REACTOR_ENERGY_PORT; }
    public boolean controller() { return this == LIQUEFIER_CONTROLLER || this == REACTOR_CONTROLLER; }
    public boolean port() { return switch (this) {
        case FLUID_PORT, STABILIZER_PORT, LIQUEFIER_ITEM_PORT, LIQUEFIER_ENERGY_PORT, REACTOR_ENERGY_PORT -> true;
        default -> false; }; }
    public boolean glass() { return this == REINFORCED_GLASS; }
    /**
     * The shell covers both controllers, all five ports, the casing and the glass. Cores, coils,
     * emitters and supports fall outside it.
     */
    public boolean shell() { return controller() || port() || this == CASING || glass(); }
}
