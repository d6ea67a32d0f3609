/*
 * Lists the ten parts of the Reality Devourer, each with its registry id and a flag for whether it
 * carries a block entity. isPort marks the energy port and intake, which share the port entity.
 * byName turns trimmed, case-insensitive text into a part, accepting constant names, registry ids
 * and several alias names, and returns null for anything else.
 */
package net.soltatra.chaosmod.devourer;

import java.util.Locale;

public enum DevourerPart {
    CASING("reality_devourer_casing", false),
    FRAME("reality_devourer_frame", false),
    CONDUIT("reality_singularity_conduit", false),
    CHAMBER("reality_containment_chamber", false),
    ENERGY_HOUSING("reality_energy_output_housing", false),
    ANCHOR("reality_anchor_pylon", false),
    COMPRESSOR("reality_horizon_compressor", false),
    ENERGY_PORT("reality_energy_output_port", true),
    TERMINAL("reality_devourer_terminal", true),
    INTAKE("reality_intake_interface", true);

    /**
     * Used as the registry name for both the part's block and its item.
     */
    public final String id;
    public final boolean hasBlockEntity;

    DevourerPart(String id, boolean hasBlockEntity) {
        this.id = id;
        this.hasBlockEntity = hasBlockEntity;
    }

    public boolean isPort() {
        return this == ENERGY_PORT || this == INTAKE;
    }

    /**
     * For example, " intake_interface " becomes INTAKE_INTERFACE and maps to INTAKE, "foundation"
     * maps to FRAME, and both null and unknown text give null.
     */
    public static DevourerPart byName(String name) {
        if (name == null) return null;
        String key = name.trim().toUpperCase(Locale.ROOT);
        return switch (key) {
            case "CASING", "REALITY_DEVOURER_CASING", "CONTAINMENT_RING", "REALITY_CONTAINMENT_RING" -> CASING;
            case "FRAME", "REALITY_DEVOURER_FRAME", "FOUNDATION", "REALITY_DEVOURER_FOUNDATION" -> FRAME;
            case "CONDUIT", "REALITY_SINGULARITY_CONDUIT", "ENERGY_CONDUIT", "REALITY_ENERGY_CONDUIT" -> CONDUIT;
            case "CHAMBER", "REALITY_CONTAINMENT_CHAMBER", "CORE_HOUSING", "SINGULARITY_CORE_HOUSING" -> CHAMBER;
            case "ENERGY_HOUSING", "REALITY_ENERGY_OUTPUT_HOUSING", "OUTPUT_HOUSING", "ENERGY_OUTPUT_HOUSING" -> ENERGY_HOUSING;
            case "ANCHOR", "REALITY_ANCHOR_PYLON", "DIMENSIONAL_ANCHOR", "DIMENSIONAL_ANCHOR_STRUCTURE" -> ANCHOR;
            case "COMPRESSOR", "REALITY_HORIZON_COMPRESSOR", "GATEWAY_STRUCTURE", "REALITY_INTAKE_GATEWAY_STRUCTURE" -> COMPRESSOR;
            case "ENERGY_PORT", "REALITY_ENERGY_OUTPUT_PORT" -> ENERGY_PORT;
            case "TERMINAL", "REALITY_DEVOURER_TERMINAL" -> TERMINAL;
            case "INTAKE", "REALITY_INTAKE_INTERFACE", "INTAKE_INTERFACE" -> INTAKE;
            // A name that fits no case gives null instead of throwing, because valueOf's
            // IllegalArgumentException is caught.
            default -> { try { yield valueOf(key); } catch (IllegalArgumentException ignored) { yield null; } }
        };
    }
}
