/*
 * Keeps a saved registry of wireless storage networks. Each network ties one optional receiver and
 * any number of transmitters to a channel from 0 to 9999, an owner and a set of authorized
 * players. Devices call registerTx or registerRx with their position, channel and owner. Those
 * calls either confirm the device's current network or detach the device and attach it to the
 * first network on that channel the owner may use, creating one when none exists. The deviceIndex
 * map from position to network id mirrors the networks map. Networks left with no devices are
 * dropped. m_7176_ writes the whole state to a tag and load rebuilds it, index included.
 */
package net.soltatra.chaosmod.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WirelessNetworkSavedData extends SavedData {
    private static final String DATA_NAME = "chaosmod_wireless_storage_networks";
    /**
     * Registrations and constructors put this in place of a null owner. A network owned by it is
     * authorized for every player, including a null one.
     */
    public static final UUID PUBLIC_SYSTEM_OWNER = new UUID(0L, 0L);

    public record DevicePos(ResourceKey<Level> dimension, BlockPos pos) {
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The dimension is stored as its location string and the position as the long from
            // m_121878_, which load turns back through BlockPos.m_122022_.
            tag.m_128359_("Dim", this.dimension.m_135782_().toString());
            tag.m_128356_("Pos", this.pos.m_121878_());
            return tag;
        }

        public static DevicePos load(CompoundTag tag) {
            ResourceLocation dimKey = ResourceLocation.m_135820_(tag.m_128461_("Dim"));
            // When m_135820_ yields null for the stored string, the device falls back to
            // Level.f_46428_ rather than failing the load.
            ResourceKey<Level> key = dimKey != null ? ResourceKey.m_135785_(Registries.f_256858_, dimKey) : Level.f_46428_;
            return new DevicePos(key, BlockPos.m_122022_(tag.m_128454_("Pos")));
        }
    }

    public static final class TxRecord {
        public final DevicePos pos;
        public int priority;
        public StorageAccessMode accessMode;
        public String label;

        public TxRecord(DevicePos pos, int priority, StorageAccessMode accessMode, String label) {
            this.pos = pos;
            this.priority = priority;
            this.accessMode = accessMode;
            // A null label becomes "Storage". registerTx makes the same substitution before
            // comparing labels, so a null label matches a saved "Storage".
            this.label = label == null ? "Storage" : label;
        }

        public CompoundTag save() {
            CompoundTag tag = this.pos.save();
            tag.m_128405_("Priority", this.priority);
            // The mode is saved as its ordinal, so reordering StorageAccessMode changes what saved
            // data means.
            tag.m_128405_("Mode", this.accessMode.ordinal());
            tag.m_128359_("Label", this.label);
            return tag;
        }

        public static TxRecord load(CompoundTag tag) {
            DevicePos pos = DevicePos.load(tag);
            int pri = tag.m_128451_("Priority");
            StorageAccessMode[] modes = StorageAccessMode.values();
            // A stored ordinal outside the enum is clamped. For example, with three modes, 5 loads
            // as index 2 and -1 as index 0.
            int mOrd = Math.max(0, Math.min(tag.m_128451_("Mode"), modes.length - 1));
            String lbl = tag.m_128461_("Label");
            return new TxRecord(pos, pri, modes[mOrd], lbl);
        }
    }

    public static final class NetworkRecord {
        public final UUID networkId;
        public String name;
        public int channel;
        public UUID ownerId;
        /**
         * The owner is always added at construction, and a LinkedHashSet keeps the saved order
         * stable.
         */
        public final Set<UUID> authorizedPlayers = new LinkedHashSet<>();
        @Nullable public DevicePos receiver;
        /**
         * Insertion order matters here: registerTx moves a re-registered transmitter to the end,
         * and lastTransmitter tracks the final key.
         */
        public final Map<DevicePos, TxRecord> transmitters = new LinkedHashMap<>();
        private DevicePos lastTransmitter;

        public NetworkRecord(UUID networkId, String name, int channel, UUID ownerId) {
            this.networkId = networkId;
            this.name = name;
            this.channel = clampChannel(channel);
            this.ownerId = ownerId == null ? PUBLIC_SYSTEM_OWNER : ownerId;
            this.authorizedPlayers.add(this.ownerId);
        }

        public boolean isAuthorized(UUID playerId) {
            if (this.ownerId.equals(PUBLIC_SYSTEM_OWNER)) {
                return true;
            }
            // A null player is refused unless the network belongs to PUBLIC_SYSTEM_OWNER.
            return playerId != null && (this.ownerId.equals(playerId) || this.authorizedPlayers.contains(playerId));
        }

        /**
         * A put on an existing key keeps that key's old position in a LinkedHashMap, so callers
         * that want the entry moved to the end remove it first.
         */
        private void appendTransmitter(TxRecord transmitter) {
            this.transmitters.put(transmitter.pos, transmitter);
            this.lastTransmitter = transmitter.pos;
        }
    }

    public static int clampChannel(int ch) {
        // Out-of-range channels are pinned to the ends: 12345 becomes 9999 and -3 becomes 0.
        return Math.max(0, Math.min(9999, ch));
    }

    public static String formatChannel(int ch) {
        // Pads to four digits after clamping, so 7 gives "0007" and 10000 gives "9999".
        return String.format("%04d", clampChannel(ch));
    }

    public static WirelessNetworkSavedData get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        // Every level of a server resolves to the storage of server.m_129783_(), so callers from
        // any level look up DATA_NAME in the same place. The given level is used only when m_7654_
        // returns null.
        ServerLevel overworld = server != null ? server.m_129783_() : level;
        return overworld.m_8895_().m_164861_(
                WirelessNetworkSavedData::load,
                WirelessNetworkSavedData::new,
                DATA_NAME);
    }

    private final Map<UUID, NetworkRecord> networks = new LinkedHashMap<>();
    /**
     * Maps each registered device position to the id of the network holding it. Each device
     * belongs to at most one network.
     */
    private final Map<DevicePos, UUID> deviceIndex = new HashMap<>();

    @Nullable public NetworkRecord getNetwork(@Nullable UUID networkId) {
        return networkId == null ? null : this.networks.get(networkId);
    }

    @Nullable public NetworkRecord getNetworkForDevice(ResourceKey<Level> dim, BlockPos pos) {
        UUID id = this.deviceIndex.get(new DevicePos(dim, pos));
        return id == null ? null : this.networks.get(id);
    }

    /**
     * For example, actor A on channel 42 with no usable network gets a new network named "Void
     * Network 0042", owned by A. A null actor gets a public network.
     */
    public NetworkRecord getOrCreateAuthorizedNetwork(UUID actorId, int channel) {
        int ch = clampChannel(channel);
        UUID owner = actorId == null ? PUBLIC_SYSTEM_OWNER : actorId;
        NetworkRecord existing = findAuthorizedNetwork(owner, ch);
        if (existing != null) return existing;

        UUID id = UUID.randomUUID();
        NetworkRecord created = new NetworkRecord(id, "Void Network " + formatChannel(ch), ch, owner);
        this.networks.put(id, created);
        this.m_77762_();
        return created;
    }

    @Nullable private NetworkRecord findAuthorizedNetwork(UUID owner, int ch) {
        for (NetworkRecord network : this.networks.values()) {
            // The first match in insertion order wins. A public network on the channel matches any
            // owner.
            if (network.channel == ch && network.isAuthorized(owner)) return network;
        }
        return null;
    }

    public RegistrationResult registerTx(ServerLevel level, BlockPos pos, UUID ownerId, int channel, int priority, StorageAccessMode mode, String label) {
        // Positions go through m_7949_ before keying, and the same is done in registerRx and
        // unregisterDevice, so lookups use matching keys.
        DevicePos devPos = new DevicePos(level.m_46472_(), pos.m_7949_());
        NetworkRecord current = getNetwork(this.deviceIndex.get(devPos));
        TxRecord registered = current == null ? null : current.transmitters.get(devPos);
        // Fast path: the device is already a transmitter with identical settings and may stay on
        // its network. The isLastDevice flag is true when this transmitter is the network's only
        // device.
        if (registered != null
                && registered.priority == priority
                && registered.accessMode == mode
                && registered.label.equals(label == null ? "Storage" : label)
                && remainsAuthorizedNetwork(current, ownerId, channel, current.receiver == null && current.transmitters.size() == 1)) {
            // Re-adding the transmitter at the end makes it the newest entry. The map is left
            // untouched when it is already last or alone.
            if (current.transmitters.size() > 1 && !devPos.equals(current.lastTransmitter)) {
                current.transmitters.remove(devPos);
                current.appendTransmitter(registered);
                this.m_77762_();
            }
            return new RegistrationResult(current.networkId, InterfaceStatus.ONLINE);
        }

        // Detaching first keeps a device in one network only. If it was that network's last
        // device, the old network is deleted before the new lookup.
        unregisterInternal(devPos);
        NetworkRecord network = getOrCreateAuthorizedNetwork(ownerId, channel);
        if (!network.isAuthorized(ownerId)) return new RegistrationResult(null, InterfaceStatus.NETWORK_ACCESS_DENIED);
        network.appendTransmitter(new TxRecord(devPos, priority, mode, label));
        this.deviceIndex.put(devPos, network.networkId);
        this.m_77762_();
        return new RegistrationResult(network.networkId, InterfaceStatus.ONLINE);
    }

    public RegistrationResult registerRx(ServerLevel level, BlockPos pos, UUID ownerId, int channel) {
        DevicePos devPos = new DevicePos(level.m_46472_(), pos.m_7949_());
        NetworkRecord current = getNetwork(this.deviceIndex.get(devPos));
        // The receiver counts as the last device when the network has no transmitters.
        if (current != null && devPos.equals(current.receiver) && remainsAuthorizedNetwork(current, ownerId, channel, current.transmitters.isEmpty())) {
            return new RegistrationResult(current.networkId, InterfaceStatus.ONLINE);
        }

        unregisterInternal(devPos);
        NetworkRecord network = getOrCreateAuthorizedNetwork(ownerId, channel);
        if (!network.isAuthorized(ownerId)) return new RegistrationResult(null, InterfaceStatus.NETWORK_ACCESS_DENIED);
        // Another receiver is already recorded. It stays a conflict unless its block is loaded and
        // either holds no StorageInterfaceEntity, or holds one whose role is not RECEIVER or whose
        // channel differs.
        if (network.receiver != null && !network.receiver.equals(devPos)) {
            ServerLevel rxLevel = level.m_7654_().m_129880_(network.receiver.dimension());
            boolean stillConflict = true;
            // If m_129880_ gives no level or m_46749_ is false for the recorded position, the
            // conflict is assumed to remain.
            if (rxLevel != null && rxLevel.m_46749_(network.receiver.pos())) {
                if (rxLevel.m_7702_(network.receiver.pos()) instanceof StorageInterfaceEntity otherRx) {
                    if (otherRx.getRole() != StorageInterfaceEntity.Role.RECEIVER || otherRx.getChannel() != network.channel) stillConflict = false;
                } else stillConflict = false;
            }
            if (stillConflict) return new RegistrationResult(network.networkId, InterfaceStatus.RECEIVER_CONFLICT);
        }

        network.receiver = devPos;
        this.deviceIndex.put(devPos, network.networkId);
        this.m_77762_();
        return new RegistrationResult(network.networkId, InterfaceStatus.ONLINE);
    }

    // The current network is kept only while no earlier (or, for the last device, no other) authorized network shares its channel.
    private boolean remainsAuthorizedNetwork(NetworkRecord current, UUID ownerId, int channel, boolean isLastDevice) {
        UUID owner = ownerId == null ? PUBLIC_SYSTEM_OWNER : ownerId;
        int clamped = clampChannel(channel);
        // A channel change, or an owner no longer authorized, always forces re-registration.
        if (current.channel != clamped || !current.isAuthorized(owner)) return false;
        // A network's only device can keep it only when the caller is its owner.
        if (isLastDevice && !current.ownerId.equals(owner)) return false;
        // For example, with networks N1 and N2 both on channel 5 and open to the owner, current N2
        // with other devices stops at N1 and is left. Current N1 returns true on reaching itself.
        for (NetworkRecord candidate : this.networks.values()) {
            if (current == candidate) {
                if (isLastDevice) continue;
                return true;
            }
            if (candidate.channel == clamped && candidate.isAuthorized(owner)) return false;
        }
        return isLastDevice;
    }

    public void unregisterDevice(ResourceKey<Level> dim, BlockPos pos) {
        // m_77762_ runs only when a device entry was actually removed.
        if (unregisterInternal(new DevicePos(dim, pos.m_7949_()))) this.m_77762_();
    }

    private boolean unregisterInternal(DevicePos devPos) {
        UUID prevNetId = this.deviceIndex.remove(devPos);
        // Returns false when the position was never indexed.
        if (prevNetId == null) return false;
        NetworkRecord network = this.networks.get(prevNetId);
        // An index entry pointing at a missing network still counts as a change, since the entry
        // was removed.
        if (network == null) return true;

        boolean changed = network.transmitters.remove(devPos) != null;
        if (changed && devPos.equals(network.lastTransmitter)) {
            network.lastTransmitter = null;
            // Walking the remaining keys leaves lastTransmitter on the final one in insertion
            // order, or null when none remain.
            for (DevicePos remaining : network.transmitters.keySet()) network.lastTransmitter = remaining;
        }
        if (devPos.equals(network.receiver)) {
            network.receiver = null;
            changed = true;
        }
        // A network with neither receiver nor transmitters is discarded, so its channel becomes
        // free for a new network.
        if (network.receiver == null && network.transmitters.isEmpty()) this.networks.remove(prevNetId);
        return changed;
    }

    public boolean authorizePlayer(UUID networkId, UUID actorId, UUID targetPlayer) {
        NetworkRecord network = this.networks.get(networkId);
        if (network == null || actorId == null || targetPlayer == null) return false;
        // Only the owner can add players. Networks owned by PUBLIC_SYSTEM_OWNER accept only an
        // actor holding that same id.
        if (!network.ownerId.equals(actorId)) return false;
        if (network.authorizedPlayers.add(targetPlayer)) this.m_77762_();
        // Returns true even when the player was already authorized. m_77762_ is called only when
        // the set grows.
        return true;
    }

    /**
     * Writes a "Networks" list with one compound per network, in insertion order. Each compound
     * holds id, name, channel, owner, authorized player strings, an optional receiver and the
     * transmitter list.
     */
    @NotNull @Override public CompoundTag m_7176_(@NotNull CompoundTag tag) {
        ListTag netList = new ListTag();
        for (NetworkRecord network : this.networks.values()) {
            CompoundTag nTag = new CompoundTag();
            nTag.m_128362_("Id", network.networkId);
            nTag.m_128359_("Name", network.name);
            nTag.m_128405_("Channel", network.channel);
            nTag.m_128362_("Owner", network.ownerId);

            ListTag authList = new ListTag();
            for (UUID u : network.authorizedPlayers) authList.add(StringTag.m_129297_(u.toString()));
            nTag.m_128365_("Authorized", authList);

            if (network.receiver != null) nTag.m_128365_("Receiver", network.receiver.save());

            ListTag txList = new ListTag();
            for (TxRecord tx : network.transmitters.values()) txList.add(tx.save());
            nTag.m_128365_("Transmitters", txList);

            netList.add(nTag);
        }
        tag.m_128365_("Networks", netList);
        return tag;
    }

    public static WirelessNetworkSavedData load(CompoundTag tag) {
        WirelessNetworkSavedData data = new WirelessNetworkSavedData();
        // Type 10 selects compound entries. Further down, type 8 selects string entries for the
        // authorized list.
        ListTag netList = tag.m_128437_("Networks", 10);

        for (int i = 0; i < netList.size(); i++) {
            CompoundTag nTag = netList.m_128728_(i);
            // Entries without an id are skipped entirely.
            if (!nTag.m_128403_("Id")) continue;

            UUID id = nTag.m_128342_("Id");
            String name = nTag.m_128461_("Name");
            int ch = nTag.m_128451_("Channel");
            UUID owner = nTag.m_128403_("Owner") ? nTag.m_128342_("Owner") : PUBLIC_SYSTEM_OWNER;

            // An empty name falls back to the default channel name. The constructor clamps the
            // channel and re-adds the owner to the authorized set.
            NetworkRecord network = new NetworkRecord(id, name.isEmpty() ? "Void Network " + formatChannel(ch) : name, ch, owner);

            ListTag authList = nTag.m_128437_("Authorized", 8);
            for (int j = 0; j < authList.size(); j++) {
                // Unparseable player ids are dropped one by one instead of aborting the load.
                try { network.authorizedPlayers.add(UUID.fromString(authList.m_128778_(j))); }
                catch (IllegalArgumentException ignored) {}
            }

            if (nTag.m_128425_("Receiver", 10)) {
                network.receiver = DevicePos.load(nTag.m_128469_("Receiver"));
                // The index is rebuilt from the saved devices rather than saved separately.
                data.deviceIndex.put(network.receiver, id);
            }

            ListTag txList = nTag.m_128437_("Transmitters", 10);
            for (int j = 0; j < txList.size(); j++) {
                TxRecord tx = TxRecord.load(txList.m_128728_(j));
                // Appending in saved order leaves lastTransmitter on the final saved transmitter,
                // as it was before saving.
                network.appendTransmitter(tx);
                data.deviceIndex.put(tx.pos, id);
            }
            data.networks.put(id, network);
        }
        return data;
    }

    /**
     * networkId is null only when access was denied. A RECEIVER_CONFLICT result still carries the
     * conflicting network's id.
     */
    public record RegistrationResult(@Nullable UUID networkId, InterfaceStatus status) {
        @Nullable public UUID networkId() { return this.networkId; }
    }
}
