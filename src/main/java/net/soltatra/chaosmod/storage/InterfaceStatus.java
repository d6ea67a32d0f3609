/*
 * Status values for a storage interface, each carrying a color and a key that langKey turns into a
 * translation string; several statuses share a color.
 */
package net.soltatra.chaosmod.storage;

public enum InterfaceStatus {
    ONLINE("online", 0xFF55FF88),
    CHANNEL_MISMATCH("channel_mismatch", 0xFFFFAA33),
    NETWORK_ACCESS_DENIED("network_access_denied", 0xFFFF5555),
    RECEIVER_CONFLICT("receiver_conflict", 0xFFFF5555),
    CHUNK_UNLOADED("chunk_unloaded", 0xFFFFCC44),
    INSUFFICIENT_ENERGY("insufficient_energy", 0xFFFF6644),
    INVENTORY_MISSING("inventory_missing", 0xFFFF8844),
    INVENTORY_FULL("inventory_full", 0xFFFFAA33),
    DEVICE_DISABLED("device_disabled", 0xFF9999AA),
    NO_COMPATIBLE_MACHINE("no_compatible_machine", 0xFFFF6644),
    ME_NETWORK_OFFLINE("me_offline", 0xFFFF6666),
    NO_CONNECTED_ME_GRID("no_me_grid", 0xFFFF9944),
    INSUFFICIENT_NETWORK_POWER("me_no_power", 0xFFFF5555),
    NO_QIO_FREQUENCY_SELECTED("qio_no_freq", 0xFFFF9944),
    QIO_FREQUENCY_UNAVAILABLE("qio_unavailable", 0xFFFF6666),
    DUPLICATE_STORAGE_SOURCE("duplicate_source", 0xFFFFCC44);

    /**
     * Independent of the constant name (ME_NETWORK_OFFLINE uses me_offline), so renaming a
     * constant keeps its string while changing key changes it.
     */
    public final String key;
    public final int color;

    InterfaceStatus(String key, int color) {
        this.key = key;
        this.color = color;
    }

    /**
     * Example: CHUNK_UNLOADED gives gui.chaosmod.storage.status.chunk_unloaded.
     */
    public String langKey() {
        return "gui.chaosmod.storage.status." + key;
    }
}
