package net.soltatra.chaosmod.storage;

/**
 * IO configuration for storage access: whether inserting and/or extracting is allowed.
 */
public enum StorageAccessMode {
    INPUT_OUTPUT(true, true, "io"),
    INPUT_ONLY(true, false, "input_only"),
    OUTPUT_ONLY(false, true, "output_only"),
    /** Neither inserting nor extracting is allowed. */
    DISABLED(false, false, "disabled");

    public final boolean allowInsert;
    public final boolean allowExtract;
    /** Suffix for the mode's translation key. */
    public final String langSuffix;

    StorageAccessMode(boolean allowInsert, boolean allowExtract, String langSuffix) {
        this.allowInsert = allowInsert;
        this.allowExtract = allowExtract;
        this.langSuffix = langSuffix;
    }

    /**
     * Cycle to the next mode. Order: {@code IO -> INPUT -> OUTPUT -> DISABLED -> IO -> ...}.
     */
    public StorageAccessMode next() {
        StorageAccessMode[] vals = values();
        // The cycle follows declaration order and wraps from DISABLED to INPUT_OUTPUT; reordering
        // or adding constants changes it.
        return vals[(ordinal() + 1) % vals.length];
    }
}
