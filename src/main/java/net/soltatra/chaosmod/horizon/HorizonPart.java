/*
 * Lists the block kinds of the forge multiblock, each with an id string; port() marks the three
 * ports, and entity() marks those plus the control core and terminal.
 */
package net.soltatra.chaosmod.horizon;

public enum HorizonPart {
	CASING("gravitational_casing"), REINFORCED_CASING("darklight_reinforced_casing"), PROJECTOR("gravitational_projector"), CONTROL_CORE("event_horizon_control_core"),
	TERMINAL("event_horizon_forge_terminal"), ENERGY_PORT("event_horizon_energy_port"), ITEM_PORT("event_horizon_item_port"), FLUID_PORT("event_horizon_fluid_port");
	public final String id;
	HorizonPart(String id) { this.id = id; }
	public boolean port() { return this == ENERGY_PORT || this == ITEM_PORT || this == FLUID_PORT; }
	public boolean entity() { return port() || this == CONTROL_CORE || this == TERMINAL; }
}
