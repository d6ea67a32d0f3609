/*
 * Links a block to a wireless item network as either a transmitter, which exposes the inventory it
 * faces, or a receiver, which sits next to a VoidStationEntity and gathers every transmitter's
 * storage on its channel. Each server tick may re-detect the target, re-register with
 * WirelessNetworkSavedData and then derive the online flag and status shown in the menu. Receivers
 * call resolveNetworkHandles, which asks each matching loaded transmitter for its resolveHandle
 * result. Settings changes re-register at once and call StorageNetwork.invalidateNear so nearby
 * cached networks rebuild. The ContainerData mirrors fields to the menu as 13 int slots.
 */
package net.soltatra.chaosmod.storage;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.storage.compatibility.ae2.AE2Integration;
import net.soltatra.chaosmod.storage.compatibility.mekanism.MekanismIntegration;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StorageInterfaceEntity extends BlockEntity implements MenuProvider {

    public enum Role {
        TRANSMITTER,
        RECEIVER
    }

    /**
     * Nine ghost filter slots, each holding at most one item; buildFilterPredicate reads them
     * live.
     */
    private final ItemStackHandler filterSlots = new ItemStackHandler(9) {
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    private Role role = Role.TRANSMITTER;
    private int channel = 0;
    /**
     * Starts as the public owner; setRole and setChannel hand ownership to the acting player only
     * while it is still public, so the first player to configure the block claims it.
     */
    private UUID ownerId = WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER;
    @Nullable
    private UUID networkId = null;
    private InterfaceStatus status = InterfaceStatus.ONLINE;
    /**
     * Result of the last registry call; it can keep the block offline even when a target is
     * present.
     */
    private InterfaceStatus registrationStatus = InterfaceStatus.ONLINE;
    /**
     * Transmitter-only reason for a missing target, copied into status when hasTarget is false;
     * receivers report NO_COMPATIBLE_MACHINE instead.
     */
    private InterfaceStatus targetStatus = InterfaceStatus.INVENTORY_MISSING;
    private int activeTxCount = 0;
    private long totalNetworkItems = 0;
    /**
     * Long.MIN_VALUE marks "never refreshed", so the first menu refresh always runs.
     */
    private long lastRxStatsTick = Long.MIN_VALUE;

    private StorageAccessMode mode = StorageAccessMode.INPUT_OUTPUT;
    private int priority = 0;
    private boolean whitelist = true;
    private boolean online = false;
    private boolean hasTarget = false;
    /**
     * Forces the next server tick to re-detect the target and re-register instead of waiting for
     * the 10-tick cadence.
     */
    private boolean targetDirty = true;
    private String cachedTargetName = "None";
    private String cachedNetworkName = "Void Network 0000";

    // Data slot indices
    protected final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int idx) {
            return switch (idx) {
                case 0 -> mode.ordinal();
                case 1 -> priority;
                case 2 -> whitelist ? 1 : 0;
                case 3 -> online ? 1 : 0;
                case 4 -> hasTarget ? 1 : 0;
                case 5 -> 0;
                case 6 -> 0;
                case 7 -> role.ordinal();
                case 8 -> channel;
                case 9 -> status.ordinal();
                case 10 -> activeTxCount;
                // The 64-bit total is split across two int slots; for 5,000,000,000 (0x12A05F200)
                // slot 11 sends 705032704 (0x2A05F200) and slot 12 sends 1.
                case 11 -> (int) (totalNetworkItems & 0xFFFFFFFFL);
                case 12 -> (int) ((totalNetworkItems >>> 32) & 0xFFFFFFFFL);
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int idx, int val) {
            switch (idx) {
                // Ordinals from the menu are clamped into range, so -1 selects the first mode and
                // a too-large value the last, never throwing an index error.
                case 0 -> mode = StorageAccessMode.values()[Math.max(0, Math.min(val, StorageAccessMode.values().length - 1))];
                // Same -100..100 clamp as setPriority, e.g. 150 becomes 100.
                case 1 -> priority = Math.max(-100, Math.min(100, val));
                case 2 -> whitelist = val != 0;
                case 3 -> online = val != 0;
                case 4 -> hasTarget = val != 0;
                case 5, 6 -> {
                }
                case 7 -> role = Role.values()[Math.max(0, Math.min(val, Role.values().length - 1))];
                case 8 -> channel = WirelessNetworkSavedData.clampChannel(val);
                case 9 -> status = InterfaceStatus.values()[Math.max(0, Math.min(val, InterfaceStatus.values().length - 1))];
                case 10 -> activeTxCount = Math.max(0, val);
                // Rebuilds the long half by half: slot 11 replaces only the low 32 bits and slot
                // 12 only the high 32 bits, so both must arrive before the value is whole.
                case 11 -> totalNetworkItems = (totalNetworkItems & 0xFFFFFFFF00000000L) | ((long) val & 0xFFFFFFFFL);
                case 12 -> totalNetworkItems = (totalNetworkItems & 0x00000000FFFFFFFFL) | ((long) val << 32);
            }
        }

        @Override
        public int m_6499_() {
            return 13;
        }
    };

    public StorageInterfaceEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STORAGE_INTERFACE_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Target detection is redone after load because neighbours may have changed while the
        // chunk was away.
        targetDirty = true;
        if (f_58857_ instanceof ServerLevel) {
            syncRegistration();
        }
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
    }

    public ItemStackHandler getFilterSlots() { return filterSlots; }

    public Role getRole() { return role; }

    /**
     * Ignores null and unchanged roles. Switching clears hasTarget and online because receiver and
     * transmitter look for different targets; the next tick re-detects them.
     */
    public void setRole(Role role, @Nullable UUID actorId) {
        if (role == null || this.role == role) {
            return;
        }
        this.role = role;
        if (actorId != null && ownerId.equals(WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER)) {
            ownerId = actorId;
        }
        hasTarget = false;
        online = false;
        targetDirty = true;
        m_6596_();
        syncRegistration();
        if (f_58857_ != null) {
            StorageNetwork.invalidateNear(f_58857_, f_58858_);
        }
    }

    public int getChannel() { return channel; }

    /**
     * Returns early only when the channel is unchanged and the block is already registered, so
     * calling with the same channel while networkId is null still forces registration.
     */
    public void setChannel(int channel, @Nullable UUID actorId) {
        int clamped = WirelessNetworkSavedData.clampChannel(channel);
        if (this.channel == clamped && networkId != null) {
            return;
        }
        this.channel = clamped;
        if (actorId != null && ownerId.equals(WirelessNetworkSavedData.PUBLIC_SYSTEM_OWNER)) {
            ownerId = actorId;
        }
        targetDirty = true;
        m_6596_();
        syncRegistration();
        if (f_58857_ != null) {
            StorageNetwork.invalidateNear(f_58857_, f_58858_);
        }
    }

    public UUID getOwnerId() { return ownerId; }

    public void setOwnerId(UUID ownerId) {
        if (ownerId != null) {
            this.ownerId = ownerId;
            m_6596_();
        }
    }

    @Nullable
    public UUID getNetworkId() { return networkId; }

    public InterfaceStatus getStatus() { return status; }

    public String getNetworkName() { return cachedNetworkName; }

    public int getActiveTxCount() { return activeTxCount; }

    public long getTotalNetworkItems() { return totalNetworkItems; }

    /**
     * Does nothing off a ServerLevel. Receivers register with only owner and channel; transmitters
     * also pass priority, mode and the cached target name, so those setters re-register to keep
     * the registry current.
     */
    public void syncRegistration() {
        if (!(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        WirelessNetworkSavedData data = WirelessNetworkSavedData.get(serverLevel);
        WirelessNetworkSavedData.RegistrationResult result = role == Role.RECEIVER
                ? data.registerRx(serverLevel, f_58858_, ownerId, channel)
                : data.registerTx(serverLevel, f_58858_, ownerId, channel, priority, mode, cachedTargetName);
        this.networkId = result.networkId();
        this.registrationStatus = result.status();
        var network = data.getNetwork(this.networkId);
        // When the registry has no record for the returned id, the name falls back to "Void
        // Network " plus the formatted channel.
        this.cachedNetworkName = network != null ? network.name : "Void Network " + WirelessNetworkSavedData.formatChannel(channel);
    }

    public StorageAccessMode getMode() { return mode; }

    public void setMode(StorageAccessMode mode) {
        this.mode = mode;
        m_6596_();
        syncRegistration();
        if (f_58857_ != null) {
            StorageNetwork.invalidateNear(f_58857_, f_58858_);
        }
    }

    public int getPriority() { return priority; }

    public void setPriority(int priority) {
        this.priority = Math.max(-100, Math.min(100, priority));
        m_6596_();
        syncRegistration();
        if (f_58857_ != null) {
            StorageNetwork.invalidateNear(f_58857_, f_58858_);
        }
    }

    public boolean isWhitelist() { return whitelist; }

    public void setWhitelist(boolean whitelist) {
        this.whitelist = whitelist;
        m_6596_();
    }

    /**
     * Combines the tick-computed online flag with the current target and registration state;
     * transmitters additionally require a mode other than DISABLED, so disabling takes effect
     * before the next tick.
     */
    public boolean isOnline() {
        if (role == Role.RECEIVER) {
            return online && hasTarget && registrationStatus == InterfaceStatus.ONLINE;
        }
        return online && hasTarget && mode != StorageAccessMode.DISABLED && registrationStatus == InterfaceStatus.ONLINE;
    }
    public boolean hasTarget() { return hasTarget; }
    public String getTargetName() { return cachedTargetName; }

    public Direction getFacing() {
        BlockState state = m_58900_();
        // Falls back to NORTH when the block state has no FACING property.
        return state.m_61138_(StorageInterfaceBlock.FACING)
                ? state.m_61143_(StorageInterfaceBlock.FACING) : Direction.NORTH;
    }

    /**
     * Static ticker; returns early when level.f_46443_ is set, so serverTick only runs otherwise.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, StorageInterfaceEntity be) {
        if (level.f_46443_) return;
        be.serverTick(level, pos);
    }

    private void serverTick(Level level, BlockPos pos) {
        // Refreshes on every tenth game tick, on demand via targetDirty, and on every tick while
        // unregistered (networkId null) so registration is retried until it succeeds.
        if (targetDirty || level.m_46467_() % 10 == 0 || networkId == null) {
            targetDirty = false;
            updateTargetStatus(level, pos);
            syncRegistration();
        }

        // Transmitter status priority is DISABLED mode, then a failed registration, then the
        // stored target reason; only when all pass is it ONLINE.
        if (role == Role.TRANSMITTER) {
            if (mode == StorageAccessMode.DISABLED) {
                online = false;
                status = InterfaceStatus.DEVICE_DISABLED;
                return;
            }
            if (registrationStatus != InterfaceStatus.ONLINE) {
                online = false;
                status = registrationStatus;
            } else if (!hasTarget) {
                online = false;
                status = targetStatus;
            } else {
                online = true;
                status = InterfaceStatus.ONLINE;
            }
            return;
        }

        // Receivers check the target before registration, the reverse of transmitters, so a
        // receiver with neither shows NO_COMPATIBLE_MACHINE.
        if (!hasTarget) {
            online = false;
            status = InterfaceStatus.NO_COMPATIBLE_MACHINE;
            return;
        }
        if (registrationStatus != InterfaceStatus.ONLINE) {
            online = false;
            status = registrationStatus;
            return;
        }
        online = true;
        status = InterfaceStatus.ONLINE;
    }

    /**
     * Throttles the expensive network walk to once per 40 game ticks; e.g. after a refresh at tick
     * 100 a call at 139 is skipped and one at 140 runs.
     */
    void refreshRxStatsForMenu() {
        if (role != Role.RECEIVER || !(f_58857_ instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = serverLevel.m_46467_();
        if (lastRxStatsTick != Long.MIN_VALUE && now - lastRxStatsTick < 40L) {
            return;
        }
        lastRxStatsTick = now;
        refreshRxStats(serverLevel);
    }

    /**
     * Counts the handles as active transmitters and sums every item count each handle reports.
     * BigInteger avoids overflow while adding; the result is capped at Long.MAX_VALUE before being
     * stored.
     */
    private void refreshRxStats(ServerLevel level) {
        List<IStorageHandle> handles = resolveNetworkHandles(level);
        this.activeTxCount = handles.size();
        BigInteger total = BigInteger.ZERO;
        Map<ItemKey, BigInteger> map = new HashMap<>();
        for (IStorageHandle h : handles) {
            // The map is reused but cleared per handle so one handle's counts are never added
            // twice.
            map.clear();
            h.collectTotalCounts(map);
            for (BigInteger v : map.values()) {
                total = total.add(v);
            }
        }
        this.totalNetworkItems = total.min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
    }

    /**
     * Returns an empty list unless this is an online, registered receiver whose network record has
     * the same channel and authorizes this owner.
     */
    public List<IStorageHandle> resolveNetworkHandles(ServerLevel level) {
        if (role != Role.RECEIVER || !isOnline() || networkId == null) {
            return List.of();
        }
        WirelessNetworkSavedData data = WirelessNetworkSavedData.get(level);
        WirelessNetworkSavedData.NetworkRecord network = data.getNetwork(networkId);
        if (network == null || network.channel != channel || !network.isAuthorized(ownerId)) {
            return List.of();
        }
        List<IStorageHandle> raw = new ArrayList<>();
        for (WirelessNetworkSavedData.TxRecord tx : network.transmitters.values()) {
            // A transmitter is used only if it is in this dimension, its position passes the
            // m_46749_ check, and its block entity is still an online transmitter on the same
            // channel; stale registry entries are skipped, not removed.
            if (!tx.pos.dimension().equals(level.m_46472_())) continue;
            BlockPos txPos = tx.pos.pos();
            if (!level.m_46749_(txPos)) continue;
            if (!(level.m_7702_(txPos) instanceof StorageInterfaceEntity txBe)) continue;
            if (txBe.getRole() != Role.TRANSMITTER || txBe.getChannel() != channel || !txBe.isOnline()) continue;
            IStorageHandle handle = txBe.resolveHandle();
            if (handle != null) {
                raw.add(handle);
            }
        }
        // Highest priority first; List.sort is stable, so equal priorities keep the registry's
        // iteration order.
        raw.sort(Comparator.comparingInt(IStorageHandle::priority).reversed());
        Map<String, IStorageHandle> deduped = new LinkedHashMap<>();
        for (IStorageHandle h : raw) {
            // Several transmitters can reach the same storage, e.g. both halves of a double chest;
            // putIfAbsent keeps only the first, highest-priority handle per logical id.
            deduped.putIfAbsent(h.logicalId(), h);
        }
        return List.copyOf(deduped.values());
    }

    private void updateTargetStatus(Level level, BlockPos pos) {
        // Receivers accept a VoidStationEntity in front first, then on any of the six sides,
        // taking the first match in Direction.values() order; receivers never set targetStatus.
        if (role == Role.RECEIVER) {
            Direction facing = getFacing();
            BlockPos primary = pos.m_121945_(facing);
            if (level.m_46749_(primary) && level.m_7702_(primary) instanceof VoidStationEntity) {
                hasTarget = true;
                cachedTargetName = level.m_8055_(primary).m_60734_().m_49954_().getString();
                return;
            }
            for (Direction d : Direction.values()) {
                BlockPos adj = pos.m_121945_(d);
                if (level.m_46749_(adj) && level.m_7702_(adj) instanceof VoidStationEntity) {
                    hasTarget = true;
                    cachedTargetName = level.m_8055_(adj).m_60734_().m_49954_().getString();
                    return;
                }
            }
            hasTarget = false;
            cachedTargetName = "None";
            return;
        }

        // Transmitters only look at the block in front of them and access it through the opposite
        // face, the target's side that touches this block.
        Direction facing = getFacing();
        BlockPos targetPos = pos.m_121945_(facing);
        if (!level.m_46749_(targetPos)) {
            hasTarget = false;
            targetStatus = InterfaceStatus.CHUNK_UNLOADED;
            cachedTargetName = "Unloaded";
            return;
        }

        BlockState targetState = level.m_8055_(targetPos);
        BlockEntity targetBe = level.m_7702_(targetPos);
        Direction accessFace = facing.m_122424_();

        if (targetBe != null) {
            cachedTargetName = targetState.m_60734_().m_49954_().getString();
            // The dimensional chest is told whether this interface is online, using the hasTarget
            // value just set to true.
            if (targetBe instanceof DimensionalChestEntity chest) {
                hasTarget = true;
                targetStatus = InterfaceStatus.ONLINE;
                chest.setNetworkConnected(isOnline());
                return;
            }

            // Integrations are tried in order Mekanism then AE2; a null result means "not
            // recognised" and falls through, while any non-null status is final even when it is
            // not ONLINE.
            if (ModList.get().isLoaded("mekanism")) {
                InterfaceStatus mekStatus = MekanismIntegration.detectTargetStatus(targetBe, ownerId);
                if (mekStatus != null) {
                    targetStatus = mekStatus;
                    hasTarget = mekStatus == InterfaceStatus.ONLINE;
                    return;
                }
            }
            if (ModList.get().isLoaded("ae2")) {
                InterfaceStatus aeStatus = AE2Integration.detectTargetStatus(level, targetPos, accessFace, targetBe);
                if (aeStatus != null) {
                    targetStatus = aeStatus;
                    hasTarget = aeStatus == InterfaceStatus.ONLINE;
                    return;
                }
            }
            // Generic fallback: any block entity with an item handler on the access face, or any
            // Container, counts as a target.
            hasTarget = targetBe.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER, accessFace).isPresent()
                    || targetBe instanceof Container;
            targetStatus = hasTarget ? InterfaceStatus.ONLINE : InterfaceStatus.INVENTORY_MISSING;
            return;
        }

        // With no block entity in front, AE2 is still probed with a null block entity; otherwise
        // the target is missing.
        if (ModList.get().isLoaded("ae2")) {
            InterfaceStatus aeStatus = AE2Integration.detectTargetStatus(level, targetPos, accessFace, null);
            if (aeStatus != null) {
                cachedTargetName = targetState.m_60734_().m_49954_().getString();
                targetStatus = aeStatus;
                hasTarget = aeStatus == InterfaceStatus.ONLINE;
                return;
            }
        }

        hasTarget = false;
        targetStatus = InterfaceStatus.INVENTORY_MISSING;
        cachedTargetName = "None";
    }

    /**
     * Returns null when all nine slots are empty, meaning no filtering. Otherwise null or empty
     * keys are rejected; in whitelist mode a key passes only if it matches a slot, in blacklist
     * mode only if it matches none.
     */
    @Nullable
    public Predicate<ItemKey> buildFilterPredicate() {
        boolean hasAny = false;
        for (int i = 0; i < filterSlots.getSlots(); i++) {
            if (!filterSlots.getStackInSlot(i).m_41619_()) {
                hasAny = true;
                break;
            }
        }
        if (!hasAny) {
            return null;
        }
        // The whitelist flag is captured when the predicate is built, while slot contents are read
        // on every call, so a later whitelist toggle needs a new predicate.
        final boolean wl = whitelist;
        return key -> {
            if (key == null || key.isEmpty()) return false;
            for (int slot = 0; slot < filterSlots.getSlots(); slot++) {
                ItemStack f = filterSlots.getStackInSlot(slot);
                if (!f.m_41619_() && key.matches(f)) return wl;
            }
            return !wl;
        };
    }

    @Nullable
    public IStorageHandle resolveHandle() {
        if (role != Role.TRANSMITTER || f_58857_ == null || f_58857_.f_46443_ || !isOnline()) {
            return null;
        }

        Direction facing = getFacing();
        BlockPos targetPos = f_58858_.m_121945_(facing);
        if (!f_58857_.m_46749_(targetPos)) {
            return null;
        }
        BlockEntity targetBe = f_58857_.m_7702_(targetPos);
        // A target whose m_58901_ check returns true is treated as absent.
        if (targetBe == null || targetBe.m_58901_()) {
            return null;
        }
        Predicate<ItemKey> filter = buildFilterPredicate();
        final String dim = f_58857_.m_46472_().m_135782_().toString();

        if (targetBe instanceof DimensionalChestEntity chest) {
            VirtualStorage storage = chest.getStorage();
            if (storage == null || chest.getStorageId() == null) {
                return null;
            }
            // Resolving a handle marks the chest as connected, even though updateTargetStatus may
            // set it differently later.
            chest.setNetworkConnected(true);
            return new VirtualStorageHandle(chest.getStorageId(), storage, mode, priority, filter);
        }

        Direction accessFace = facing.m_122424_();
        if (ModList.get().isLoaded("mekanism")) {
            IStorageHandle qioHandle = MekanismIntegration.tryResolveHandle(targetBe, ownerId, mode, priority, filter);
            if (qioHandle != null) {
                return qioHandle;
            }
        }
        if (ModList.get().isLoaded("ae2")) {
            IStorageHandle aeHandle = AE2Integration.tryResolveHandle(f_58857_, targetPos, accessFace, targetBe, mode, priority, filter);
            if (aeHandle != null) {
                return aeHandle;
            }
        }
        LazyOptional<IItemHandler> cap = targetBe.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER, accessFace);
        if (cap.isPresent()) {
            IItemHandler handler = cap.orElse(null);
            if (handler != null) {
                // Logical ids decide deduplication in resolveNetworkHandles, so two handles on the
                // same storage must produce equal ids.
                String logicalId = computeCanonicalLogicalId(dim, targetPos, accessFace, targetBe, handler);
                return new ItemHandlerStorageHandle(logicalId, handler, mode, priority, filter, true);
            }
        }

        if (targetBe instanceof WorldlyContainer worldly) {
            // Worldly containers include the access face, since different faces can expose
            // different slots.
            String logicalId = "worldly:" + dim + ":" + targetPos.m_121878_() + ":" + accessFace.m_122433_();
            return new ItemHandlerStorageHandle(logicalId, new SidedInvWrapper(worldly, accessFace), mode, priority, filter, true);
        }
        if (targetBe instanceof Container container) {
            String logicalId = computeCanonicalLogicalId(dim, targetPos, accessFace, targetBe, null);
            return new ItemHandlerStorageHandle(logicalId, new InvWrapper(container), mode, priority, filter, true);
        }
        return null;
    }

    /**
     * Vanilla chests, barrels and shulker boxes get position-only ids so every face maps to one
     * storage. Other capability handlers add the handler's identity hash, other containers add the
     * face index.
     */
    private String computeCanonicalLogicalId(String dim, BlockPos targetPos, Direction accessFace, BlockEntity targetBe, @Nullable IItemHandler handler) {
        if (targetBe instanceof net.minecraft.world.level.block.entity.ChestBlockEntity) {
            BlockState state = targetBe.m_58900_();
            if (state.m_60734_() instanceof net.minecraft.world.level.block.ChestBlock && state.m_61138_(net.minecraft.world.level.block.ChestBlock.f_51479_)) {
                net.minecraft.world.level.block.state.properties.ChestType type = state.m_61143_(net.minecraft.world.level.block.ChestBlock.f_51479_);
                if (type != net.minecraft.world.level.block.state.properties.ChestType.SINGLE) {
                    Direction connectedDir = net.minecraft.world.level.block.ChestBlock.m_51584_(state);
                    BlockPos otherPos = targetPos.m_121945_(connectedDir);
                    // Both halves of a double chest use the smaller of the two m_121878_ values,
                    // so transmitters on either half produce the same "doublechest:" id and are
                    // deduplicated.
                    long minPos = Math.min(targetPos.m_121878_(), otherPos.m_121878_());
                    return "doublechest:" + dim + ":" + minPos;
                }
            }
            return "container:" + dim + ":" + targetPos.m_121878_();
        }
        if (targetBe instanceof net.minecraft.world.level.block.entity.BarrelBlockEntity ||
            targetBe instanceof net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity) {
            return "container:" + dim + ":" + targetPos.m_121878_();
        }
        if (handler != null) {
            return "cap:" + dim + ":" + targetPos.m_121878_() + ":" + System.identityHashCode(handler);
        }
        return "be:" + dim + ":" + targetPos.m_121878_() + ":" + accessFace.m_122433_();
    }

    /**
     * Saves settings, owner, last network id and filter contents; status, counts and target data
     * are rebuilt at runtime.
     */
    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Mode", mode.ordinal());
        tag.m_128405_("Priority", priority);
        tag.m_128379_("Whitelist", whitelist);
        tag.m_128405_("Role", role.ordinal());
        tag.m_128405_("Channel", channel);
        tag.m_128362_("OwnerId", ownerId);
        if (networkId != null) {
            tag.m_128362_("NetworkId", networkId);
        }
        tag.m_128365_("Filter", filterSlots.serializeNBT());
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Mode or Role key keeps the current value; stored ordinals are clamped as in
        // the menu setter.
        if (tag.m_128441_("Mode")) {
            int ord = tag.m_128451_("Mode");
            mode = StorageAccessMode.values()[Math.max(0, Math.min(ord, StorageAccessMode.values().length - 1))];
        }
        priority = Math.max(-100, Math.min(100, tag.m_128451_("Priority")));
        // A missing Whitelist key loads as true, matching the field default.
        whitelist = !tag.m_128441_("Whitelist") || tag.m_128471_("Whitelist");
        if (tag.m_128441_("Role")) {
            int rOrd = tag.m_128451_("Role");
            role = Role.values()[Math.max(0, Math.min(rOrd, Role.values().length - 1))];
        }
        channel = WirelessNetworkSavedData.clampChannel(tag.m_128451_("Channel"));
        if (tag.m_128403_("OwnerId")) {
            ownerId = tag.m_128342_("OwnerId");
        }
        // An existing networkId is only replaced when the tag holds one; otherwise the previous
        // value stays until the next registration.
        if (tag.m_128403_("NetworkId")) {
            networkId = tag.m_128342_("NetworkId");
        }
        if (tag.m_128441_("Filter")) {
            filterSlots.deserializeNBT(tag.m_128469_("Filter"));
        }
    }

    @NotNull
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.storage_interface");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInv, @NotNull Player player) {
        // The menu gets this entity and the shared ContainerData, which carries the 13 synced
        // values.
        return new StorageInterfaceMenu(containerId, playerInv, this, data);
    }
}
