/*
 * Lists the multiblock part kinds with their registry id strings.
 */
package net.soltatra.chaosmod.reprocessor;

public enum ReprocessorPart {
  CASING("reprocessor_casing"),
  CAP("reprocessor_tower_cap"),
  CORE("reprocessing_core"),
  FLUID_PORT("reprocessor_fluid_port"),
  ITEM_PORT("reprocessor_item_port"),
  ENERGY_PORT("reprocessor_energy_port"),
  TERMINAL("reprocessor_terminal");

  public final String id;

  ReprocessorPart(String id) {
    this.id = id;
  }

  /**
   * Depends on declaration order: FLUID_PORT, ITEM_PORT, ENERGY_PORT and TERMINAL count as ports,
   * so reordering the constants changes the result.
   */
  public boolean port() {
    return ordinal() >= FLUID_PORT.ordinal();
  }
}
