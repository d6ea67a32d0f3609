/*
 * Lists the parts of a compression chamber, each with its registry id. Helper methods group the
 * parts: item ports, the older INPUT/OUTPUT pair, all ports, and directional parts.
 */
package net.soltatra.chaosmod.compression;

public enum CompressionPart {
    CASING("gravitational_compression_casing"),
    FRAME("gravitational_frame"),
    COIL("gravitational_containment_coil"),
    GLASS("gravitational_shielded_glass"),
    EMITTER("gravitational_field_emitter"),
    CORE("compression_core"),
    TERMINAL("gravitational_compression_terminal"),
    INPUT("gravitational_item_input_port"),
    OUTPUT("gravitational_item_output_port"),
    ENERGY("gravitational_energy_port"),
    ITEM_PORT("gravitational_item_port");

    public final String id;
    CompressionPart(String id) { this.id = id; }
    public boolean itemPort() { return this == INPUT || this == OUTPUT || this == ITEM_PORT; }
    /**
     * ITEM_PORT counts as an item port but not as a legacy port.
     */
    public boolean legacyPort() { return this == INPUT || this == OUTPUT; }
    public boolean port() { return itemPort() || this == ENERGY; }
    /**
     * Every port plus the terminal has a facing, which structure scans set outward.
     */
    public boolean directional() { return port() || this == TERMINAL; }
}
