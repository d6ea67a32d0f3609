/*
 * Fixed ladder of chest tiers, each pairing a string id with an item capacity, a distinct-type
 * limit and an accent color; declaration order is the upgrade order nextTier follows.
 */
package net.soltatra.chaosmod.storage;

import javax.annotation.Nullable;

public enum DimensionalChestTier {
    /**
     * Type limits double per tier from 64 to 4,096; capacities are long because ZENITH and CHAOS
     * exceed the int range.
     */
    BASIC("basic_chest", 16_384L, 64, 0xFF7A7A7E),
    VOID("void_chest", 262_144L, 128, 0xFF4F4F55),
    STELLAR("stellar_chest", 4_194_304L, 256, 0xFFE0D504),
    DARKLIGHT("darklight_chest", 67_108_864L, 512, 0xFF9F00B1),
    NOVA("nova_chest", 1_073_741_824L, 1_024, 0xFF00C8D3),
    ZENITH("zenith_chest", 17_179_869_184L, 2_048, 0xFFE5E5E5),
    CHAOS("chaos_chest", 1_099_511_627_776L, 4_096, 0xFF930000);

    public final String id;
    public final long capacity;
    public final int maxTypes;
    public final int accentColor;

    DimensionalChestTier(String id, long capacity, int maxTypes, int accentColor) {
        this.id = id;
        this.capacity = capacity;
        this.maxTypes = maxTypes;
        this.accentColor = accentColor;
    }

    public long getCapacity() {
        return capacity;
    }

    public int getMaxTypes() {
        return maxTypes;
    }

    /**
     * Returns the next constant in declaration order, or null after CHAOS.
     */
    @Nullable
    public DimensionalChestTier nextTier() {
        int next = this.ordinal() + 1;
        DimensionalChestTier[] vals = values();
        return next < vals.length ? vals[next] : null;
    }

    /**
     * Any unknown id, including null, gives BASIC rather than failing.
     */
    public static DimensionalChestTier byId(String id) {
        for (DimensionalChestTier t : values()) {
            if (t.id.equals(id)) return t;
        }
        return BASIC;
    }
}
