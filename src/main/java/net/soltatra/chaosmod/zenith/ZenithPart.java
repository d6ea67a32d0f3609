/*
 * Lists the block kinds of the Zenith multiblock, each with an id string and a flag for whether it
 * carries a block entity. ENERGY_PORT, TERMINAL and FUEL_INJECTOR are the flagged ones. isPort
 * picks out two of them, and byName turns free text into a constant.
 */
package net.soltatra.chaosmod.zenith;

import java.util.Locale;

public enum ZenithPart {
    CASING("zenith_accelerator_casing", false),

    FOUNDATION("zenith_accelerator_foundation", false),
    ACCELERATION_COIL("zenith_acceleration_coil", false),
    CONTAINMENT_COIL("zenith_containment_coil", false),
    CONTAINMENT_PYLON("zenith_containment_pylon", false),
    BEAM_GUIDE("zenith_beam_guide", false),
    REACTION_CORE("zenith_reaction_core", false),

    ENERGY_PORT("zenith_energy_output_port", true),
    TERMINAL("zenith_accelerator_terminal", true),
    FUEL_INJECTOR("zenith_fuel_injector", true);

    public final String id;
    public final boolean hasBlockEntity;

    ZenithPart(String id, boolean hasBlockEntity) {
        this.id = id;
        this.hasBlockEntity = hasBlockEntity;
    }

    /**
     * TERMINAL has a block entity but is not a port.
     */
    public boolean isPort() {
        return this == ENERGY_PORT || this == FUEL_INJECTOR;
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so " beam_guide " gives BEAM_GUIDE regardless of the
     * default locale; null or an unknown name yields null instead of an exception.
     */
    public static ZenithPart byName(String name) {
        if (name == null) return null;
        try {
            return ZenithPart.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
