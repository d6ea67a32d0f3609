/*
 * Lists the five industrial machine families. Each family holds the id strings for its machine,
 * terminal, core and chamber, plus the suffixes that upgradeId appends to a lowercased tier name
 * to form upgrade ids.
 */
package net.soltatra.chaosmod.industrial;

import java.util.Locale;

public enum IndustrialFamily {
    /**
     * Refinery suffixes carry no family word, so its upgrade ids are a tier name plus
     * _core_upgrade or _chamber_upgrade.
     */
    REFINERY("industrial_refinery", "industrial_refinery_terminal", "industrial_refining_core", "industrial_refining_chamber", "_core_upgrade", "_chamber_upgrade"),
    CRUSHER("industrial_crusher", "industrial_crusher_terminal", "industrial_crushing_core", "industrial_crushing_chamber", "_crushing_core_upgrade", "_crushing_chamber_upgrade"),
    WIREMILL("industrial_wiremill", "industrial_wiremill_terminal", "industrial_wiremill_core", "industrial_wiremill_chamber", "_wiremill_core_upgrade", "_wiremill_chamber_upgrade"),
    LATHE("industrial_lathe", "industrial_lathe_terminal", "industrial_lathe_core", "industrial_lathe_chamber", "_lathe_core_upgrade", "_lathe_chamber_upgrade"),
    COMPRESSOR("industrial_compressor", "industrial_compressor_terminal", "industrial_compression_core", "industrial_compression_chamber", "_compression_core_upgrade", "_compression_chamber_upgrade");
    public final String id, terminalId, coreId, chamberId, coreUpgradeSuffix, chamberUpgradeSuffix;
    IndustrialFamily(String id, String terminalId, String coreId, String chamberId, String coreUpgradeSuffix, String chamberUpgradeSuffix) { this.id = id; this.terminalId = terminalId; this.coreId = coreId; this.chamberId = chamberId; this.coreUpgradeSuffix = coreUpgradeSuffix; this.chamberUpgradeSuffix = chamberUpgradeSuffix; }
    /**
     * tier indexes RefineryRecipes.TIERS directly, so it must be within that array's bounds.
     * Locale.ROOT keeps the lowercasing independent of the default locale.
     */
    public String upgradeId(int tier, boolean core) { return RefineryRecipes.TIERS[tier].toLowerCase(java.util.Locale.ROOT) + (core ? coreUpgradeSuffix : chamberUpgradeSuffix); }
}
