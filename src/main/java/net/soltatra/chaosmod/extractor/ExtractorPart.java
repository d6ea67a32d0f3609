/*
 * Lists every part of the extractor multiblock with its registry id and a coarse Kind, and
 * classifies parts by that kind. The predicates switch on kind rather than on the constant, so the
 * five port constants all answer alike. chamberSpeedMultiplier maps a clamped tier to a chamber
 * speed factor.
 */
package net.soltatra.chaosmod.extractor;

import java.util.List;

public enum ExtractorPart
{
    TERMINAL("industrial_extractor_terminal", Kind.TERMINAL),
    CORE("extraction_core", Kind.CORE),
    CHAMBER("extraction_chamber", Kind.CHAMBER),
    CASING("industrial_casing", Kind.CASING),
    GLASS("industrial_glass", Kind.GLASS),
    PORT("industrial_port", Kind.PORT),
    INPUT("industrial_item_input_port", Kind.PORT),
    OUTPUT("industrial_item_output_port", Kind.PORT),
    ENERGY("industrial_energy_input_port", Kind.PORT),
    STABILIZER("industrial_stabilizer_port", Kind.PORT),
    CONDUIT("industrial_conduit", Kind.CONDUIT),
    MATERIAL("material_distribution_unit", Kind.MATERIAL),
    DISTRIBUTION("energy_distribution_unit", Kind.DISTRIBUTION),
    REGULATION("stability_regulation_unit", Kind.REGULATION);

    public enum Kind
    {
        TERMINAL,
        CORE,
        CHAMBER,
        CASING,
        GLASS,
        PORT,
        CONDUIT,
        MATERIAL,
        DISTRIBUTION,
        REGULATION
    }

    /**
     * Only these three parts are given blocks and items by ExtractorContent.
     */
    public static final List<ExtractorPart> REGISTERED =
            List.of(TERMINAL, CORE, CHAMBER);

    private final String id;
    private final Kind kind;

    ExtractorPart(String id, Kind kind)
    {
        this.id = id;
        this.kind = kind;
    }

    public String id()
    {
        return id;
    }

    public Kind kind()
    {
        return kind;
    }

    /**
     * shell and internal split the ten kinds without overlap: every kind returns true from exactly
     * one of them.
     */
    public boolean shell()
    {
        return switch (kind)
        {
            case CASING, GLASS, TERMINAL, PORT -> true;
            default -> false;
        };
    }

    public boolean internal()
    {
        return switch (kind)
        {
            case CORE, CHAMBER, CONDUIT, MATERIAL, DISTRIBUTION, REGULATION -> true;
            default -> false;
        };
    }

    /**
     * Covers the internal parts plus the terminal, leaving out casing, glass and ports.
     */
    public boolean network()
    {
        return internal() || kind == Kind.TERMINAL;
    }

    public boolean tiered()
    {
        return kind == Kind.CORE || kind == Kind.CHAMBER;
    }

    /**
     * Any clampTier result not listed falls to 1.0, the same as tier 2. For example, tier 4 gives
     * 2.5, which is two and a half times the tier-2 factor.
     */
    public static double chamberSpeedMultiplier(int tier)
    {
        return switch (ExtractorRecipes.clampTier(tier))
        {
            case 2 -> 1.0D;
            case 3 -> 1.5D;
            case 4 -> 2.5D;
            case 5 -> 4.0D;
            case 6 -> 8.0D;
            default -> 1.0D;
        };
    }
}
