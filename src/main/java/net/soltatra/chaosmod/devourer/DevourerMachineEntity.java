/*
 * Runs a block-entity state machine that reserves a discovered reality, locks onto it, ignites a
 * singularity using stored energy, and then converts the reality's remaining potential into stored
 * energy each tick until it collapses. A static weak registry, LOADED, maps each level to its
 * registered machines. Forge block and chunk events use it to mark structures for rebuilding or to
 * pause machines whose structure area unloads, and findOwnerForPort uses it to match ports to
 * machines. tick() rebuilds and validates the DevourerStructure in slices, runs the state switch,
 * and pushes energy out of the output ports under per-channel and aggregate per-tick budgets
 * shared with extractFromPedestalChannel. handleAction handles arming, a confirmation that expires
 * after 200 ticks, stopping and target cycling, while snapshot() builds the tag that publish()
 * syncs and clients read back through clientView.
 */
package net.soltatra.chaosmod.devourer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityTier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Центральная машина поглощения реальностей.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public class DevourerMachineEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * The six action codes that handleAction switches on; any other integer falls to its default
     * branch and returns false.
     */
    public static final int ACTION_ARM_CONSUME = 0;
    public static final int ACTION_CONFIRM_CONSUME = 1;
    public static final int ACTION_PAUSE_STOP = 2;
    public static final int ACTION_PREV_REALITY = 3;
    public static final int ACTION_NEXT_REALITY = 4;
    public static final int ACTION_CANCEL_ARM = 5;

    /**
     * Registered machines per level, filled in onLoad only when f_58857_ is set and f_46443_ is
     * false. Both the outer map and each inner set hold weak keys, so an unreferenced level or
     * machine can drop out. m_7651_ and onLevelUnload also remove entries explicitly.
     */
    private static final Map<Level, Set<DevourerMachineEntity>> LOADED = new WeakHashMap<>();

    /**
     * Built with capacity, per-pedestal throughput and aggregate throughput read from
     * DevourerConfig at construction, and handed out through the energy capability.
     */
    public final BigEnergyStorage energy;
    public DevourerStructure structure;
    /**
     * Null until the first structure is built. After each rebuild it takes structure.rotation, so
     * later rebuilds keep the same orientation; it is also the only rotation saved to NBT.
     */
    private Rotation preferredRotation = null;
    /**
     * When true, the next tick or forceValidationStep discards the structure and builds a new one.
     * onLoad, the NBT load, setPreferredRotation and markDirtyAround all set it.
     */
    private boolean structureDirty = true;
    private State machineState = State.OFFLINE;
    private boolean enabled = false;
    /**
     * Set by ACTION_ARM_CONSUME. tick clears it once game time passes confirmationExpireTick,
     * which makes a late ACTION_CONFIRM_CONSUME fail.
     */
    private boolean awaitingConfirmation = false;
    private long confirmationExpireTick = 0L;
    /**
     * -1 means nothing chosen yet. getSelectedReality replaces any id missing from the discovered
     * list with the lowest discovered id.
     */
    private int selectedRealityId = -1;
    /**
     * Reality whose ignition has completed. Starting or resuming on this same id skips the lock
     * and ignition phases and goes straight to CONSUMING_REALITY.
     */
    private int ignitedRealityId = -1;
    /**
     * Progress counters for the timed states (lock, ignition, collapse, fault). Each of those
     * states re-reads its duration every tick before comparing.
     */
    private int phaseTicks = 0;
    private int phaseDuration = 0;
    /**
     * Per-tick conversion figures. tick zeroes them first, and only a committed consumption step
     * fills them, so they stay at zero on every other tick.
     */
    private long currentStepPotentialLong = 0L;
    private long currentUsableFEPerTick = 0L;
    private long currentDissipatedFEPerTick = 0L;
    /**
     * Energy exported per output channel and in total during the game time held in
     * exportBudgetTick. Long.MIN_VALUE guarantees a reset on first use, and lastTickExportedFE
     * keeps the previous tick's total after the rollover.
     */
    private final long[] pedestalExportedThisTick = new long[4];
    private long totalExportedThisTick = 0L;
    private long lastTickExportedFE = 0L;
    private long exportBudgetTick = Long.MIN_VALUE;
    /**
     * Status key reported to clients through snapshot; most state transitions overwrite it.
     */
    private String diagnosticCode = "validating";
    /**
     * On the client, a copy of the last received sync tag that energy getters and render bounds
     * read from. previousSnapshot lets publish skip unchanged data. lastSyncTick starts at -100 so
     * the first unforced publish is not throttled.
     */
    public CompoundTag clientView = new CompoundTag();
    private CompoundTag previousSnapshot = new CompoundTag();
    private long lastSyncTick = -100L;

    private LazyOptional<BigEnergyStorage> energyCap;

    /**
     * The storage is assigned before createCaps so that the capability supplier never hands out a
     * null storage.
     */
    public DevourerMachineEntity(BlockPos pos, BlockState state) {
        super(DevourerContent.TERMINAL_ENTITY.get(), pos, state);
        this.energy = new BigEnergyStorage(this,
                DevourerConfig.energyCapacity(), DevourerConfig.pedestalThroughputPerTick(), DevourerConfig.aggregateThroughputPerTick());
        createCaps();
    }

    private void createCaps() {
        this.energyCap = LazyOptional.of(() -> energy);
    }

    /**
     * Only the energy capability is answered, and the side argument is ignored for it, so every
     * face exposes the same storage.
     */
    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Null-checked because invalidation may run before createCaps has assigned the field.
        if (energyCap != null) energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // An invalidated LazyOptional cannot be reused, so reviving builds a fresh one around the
        // same storage.
        createCaps();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Forces the first tick after loading to rebuild the structure rather than trust any
        // earlier one.
        structureDirty = true;
        if (f_58857_ != null && !f_58857_.f_46443_) {
            LOADED.computeIfAbsent(f_58857_, k -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
        }
    }

    @Override
    public void m_7651_() {
        // Deregisters before super runs, so markDirtyAround and findOwnerForPort stop seeing this
        // machine.
        if (f_58857_ != null && LOADED.containsKey(f_58857_)) LOADED.get(f_58857_).remove(this);
        super.m_7651_();
    }

    /** Releases this terminal's reality reservation. */
    public void onTerminalRemoved() {
        if (f_58857_ instanceof ServerLevel sl && selectedRealityId >= 0) {
            DevourerSavedData.get(sl).releaseReservation(selectedRealityId, sl.m_46472_().m_135782_().toString(), f_58858_);
        }
    }

    /**
     * Marks a registered, not-removed machine dirty when it has no structure yet, when its
     * structure contains changedPos, or when changedPos lies within 128 of the machine by
     * m_123333_. Client-side levels and levels with no registered machines return at once.
     */
    public static void markDirtyAround(Level level, BlockPos changedPos) {
        if (level == null || level.f_46443_) return;
        Set<DevourerMachineEntity> set = LOADED.get(level);
        if (set == null) return;
        for (DevourerMachineEntity machine : set) {
            if (machine.m_58901_()) continue;
            if (machine.structure == null || machine.structure.contains(changedPos) || machine.m_58899_().m_123333_(changedPos) <= 128) {
                machine.structureDirty = true;
            }
        }
    }

    /**
     * First asks each registered machine whether it owns the port. If none does, it scans the
     * chunk range covering 96 blocks either side of the port on x and z, but only chunks for which
     * m_7232_ is true. In that range it builds the structure of any machine entity it finds before
     * asking it. Machines found by this scan get a structure but are not added to LOADED.
     */
    @Nullable
    public static DevourerMachineEntity findOwnerForPort(Level level, BlockPos portPos) {
        if (level == null) return null;
        Set<DevourerMachineEntity> set = LOADED.get(level);
        if (set != null) {
            for (DevourerMachineEntity machine : set) {
                if (!machine.m_58901_() && machine.ownsPortPosition(portPos)) return machine;
            }
        }
        // Lazy recovery after chunks become loaded. This does not force-load chunks.
        int minCx = SectionPos.m_123171_(portPos.m_123341_() - 96);
        int maxCx = SectionPos.m_123171_(portPos.m_123341_() + 96);
        int minCz = SectionPos.m_123171_(portPos.m_123343_() - 96);
        int maxCz = SectionPos.m_123171_(portPos.m_123343_() + 96);
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                if (!level.m_7232_(cx, cz)) continue;
                for (BlockEntity be : level.m_6325_(cx, cz).m_62954_().values()) {
                    if (be instanceof DevourerMachineEntity machine && !machine.m_58901_()) {
                        machine.ensureStructureInitialized();
                        if (machine.ownsPortPosition(portPos)) return machine;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A position is owned when it is the structure's intake, or an energy port that resolves to a
     * non-negative output channel.
     */
    public boolean ownsPortPosition(BlockPos pos) {
        ensureStructureInitialized();
        if (structure == null) return false;
        if (pos.equals(structure.intakeWorldPos)) return true;
        return getPedestalChannelForPort(pos) >= 0;
    }

    /**
     * Reads the block only when m_46805_ allows it, and only ENERGY_PORT parts count. The channel
     * comes from DevourerStructure.outputPortChannel of the port's structure-local position, and
     * -1 means not an output port of this machine.
     */
    public int getPedestalChannelForPort(BlockPos pos) {
        ensureStructureInitialized();
        if (structure == null) return -1;
        if (f_58857_ != null && f_58857_.m_46805_(pos)) {
            BlockState st = f_58857_.m_8055_(pos);
            if (DevourerStructure.partOf(st) == DevourerPart.ENERGY_PORT) {
                return DevourerStructure.outputPortChannel(structure.worldToLocal(pos));
            }
        }
        return -1;
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Any placed block near a machine can complete or change its structure, so it forces a
        // rebuild on that machine's next tick.
        if (event.getLevel() instanceof Level level && !level.m_5776_()) markDirtyAround(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // A broken block may remove a required part; the rebuild on the next tick detects it.
        if (event.getLevel() instanceof Level level && !level.m_5776_()) markDirtyAround(level, event.getPos());
    }

    /**
     * Converts each structure's min and max world corners to chunk coordinates and pauses every
     * machine whose chunk box contains the unloading chunk. For example, a structure spanning
     * chunk x 3 to 5 and z 7 to 7 reacts to an unload at chunk (4, 7) but not at (4, 8).
     */
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof Level level && !level.m_5776_()) {
            Set<DevourerMachineEntity> set = LOADED.get(level);
            if (set == null) return;
            int cx = event.getChunk().m_7697_().f_45578_;
            int cz = event.getChunk().m_7697_().f_45579_;
            for (DevourerMachineEntity machine : set) {
                if (machine.structure == null) continue;
                int minCx = SectionPos.m_123171_(machine.structure.minWorldPos.m_123341_());
                int maxCx = SectionPos.m_123171_(machine.structure.maxWorldPos.m_123341_());
                int minCz = SectionPos.m_123171_(machine.structure.minWorldPos.m_123343_());
                int maxCz = SectionPos.m_123171_(machine.structure.maxWorldPos.m_123343_());
                if (cx >= minCx && cx <= maxCx && cz >= minCz && cz <= maxCz) {
                    machine.onStructureUnloaded();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Drops the whole level entry at once, including client levels, since the instanceof check
        // is the only filter.
        if (event.getLevel() instanceof Level level) LOADED.remove(level);
    }

    /**
     * Zeroes the rates and moves only the three running states to PAUSED_UNLOADED. Offline, paused
     * or faulted machines keep their state. enabled and the reservation are left untouched, so
     * tick can resume the same target once the chunks return.
     */
    private void onStructureUnloaded() {
        currentStepPotentialLong = 0L;
        currentUsableFEPerTick = 0L;
        currentDissipatedFEPerTick = 0L;
        if (machineState == State.CONSUMING_REALITY || machineState == State.REALITY_LOCK || machineState == State.SINGULARITY_IGNITION) machineState = State.PAUSED_UNLOADED;
        diagnosticCode = "structure_unavailable";
    }

    /**
     * Builds a structure only when none exists, without validating it and without clearing
     * structureDirty, so a dirty flag still triggers a rebuild on the next tick.
     */
    public void ensureStructureInitialized() {
        if (f_58857_ == null) return;
        if (structure == null) {
            structure = new DevourerStructure(f_58857_, f_58858_, preferredRotation);
            preferredRotation = structure.rotation;
        }
    }

    /**
     * Called before arming and confirming so a player action gets a verdict in the same tick
     * instead of waiting for tick's sliced validation.
     */
    public void forceValidationStep() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (structure == null || structureDirty) {
            structure = new DevourerStructure(f_58857_, f_58858_, preferredRotation);
            preferredRotation = structure.rotation;
            structureDirty = false;
        }
        // Validate eagerly as long as every chunk of the structure is loaded.
        while (structure.isValidating() && structure.areAllChunksLoaded(f_58857_)) {
            // Each pass uses a budget of 8192. The loop ends when validation finishes or when some
            // chunk of the structure is not loaded, and in the latter case validation stays
            // pending.
            structure.stepValidation(f_58857_, 8192);
        }
        diagnosticCode = structure.getDiagnosticCode();
    }

    /**
     * The rotation only takes effect on the next rebuild, which the dirty flag schedules.
     */
    public void setPreferredRotation(Rotation rotation) {
        this.preferredRotation = rotation;
        this.structureDirty = true;
    }

    /**
     * Runs at most once per game time value. Whichever of tick, extraction or pedestal export runs
     * first in a new tick moves the old total into lastTickExportedFE and zeroes all counters.
     */
    private void resetExportBudgetIfNeeded() {
        if (f_58857_ == null) return;
        long now = f_58857_.m_46467_();
        if (exportBudgetTick != now) {
            exportBudgetTick = now;
            lastTickExportedFE = totalExportedThisTick;
            totalExportedThisTick = 0L;
            for (int i = 0; i < pedestalExportedThisTick.length; i++) pedestalExportedThisTick[i] = 0L;
        }
    }

    /**
     * Allows the smallest of the request, the channel's remaining per-pedestal budget and the
     * remaining aggregate budget. Example: per-pedestal limit 1000 with the channel at 700, and
     * aggregate limit 2500 with 2000 used; a request for 5000 is cut to min(5000, min(300, 500)) =
     * 300. Simulated calls read the budget but never charge it. Bad channels, non-positive
     * requests, client calls and invalid structures return 0.
     */
    public long extractFromPedestalChannel(int channelIndex, long maxExtract, boolean simulate) {
        if (f_58857_ == null || f_58857_.f_46443_ || channelIndex < 0 || channelIndex >= 4 || maxExtract <= 0) return 0L;
        if (structure == null || !structure.isValid()) return 0L;
        resetExportBudgetIfNeeded();
        long perPedestalLimit = DevourerConfig.pedestalThroughputPerTick();
        long aggLimit = DevourerConfig.aggregateThroughputPerTick();
        // Clamped at zero so that a configured limit below what was already exported this tick
        // cannot produce a negative allowance.
        long pedRem = Math.max(0L, perPedestalLimit - pedestalExportedThisTick[channelIndex]);
        long aggRem = Math.max(0L, aggLimit - totalExportedThisTick);
        long allowed = Math.min(maxExtract, Math.min(pedRem, aggRem));
        if (allowed <= 0L) return 0L;
        long extracted = energy.extractEnergyLong(allowed, simulate);
        if (!simulate && extracted > 0L) {
            pedestalExportedThisTick[channelIndex] += extracted;
            totalExportedThisTick += extracted;
            m_6596_();
        }
        return extracted;
    }

    /**
     * Intake has no per-tick budget; only the storage's own limits apply, and only a real,
     * non-zero transfer calls m_6596_.
     */
    public long receiveThroughIntake(long maxReceive, boolean simulate) {
        if (f_58857_ == null || f_58857_.f_46443_ || maxReceive <= 0) return 0L;
        long received = energy.receiveEnergyLong(maxReceive, simulate);
        if (!simulate && received > 0L) m_6596_();
        return received;
    }

    /**
     * For each output port with a valid channel, offers energy to each of the six neighbours,
     * skipping other ports and machines so energy is not fed back into the structure. It stops
     * entirely once storage is empty, and skips neighbours m_46805_ rejects. Cable neighbours must
     * not be forced disconnected and must accept input on the side given by dir.m_122424_().
     */
    private void exportEnergyFromPedestals(ServerLevel serverLevel) {
        if (structure == null || !structure.isValid() || energy.getLongEnergyStored() <= 0L) return;
        resetExportBudgetIfNeeded();
        for (BlockPos portPos : structure.outputPorts()) {
            int ch = getPedestalChannelForPort(portPos);
            if (ch < 0 || portPos == null || !serverLevel.m_46805_(portPos)) continue;
            for (Direction dir : Direction.values()) {
            if (energy.getLongEnergyStored() <= 0L) return;
            BlockPos adjPos = portPos.m_121945_(dir);
            if (!serverLevel.m_46805_(adjPos)) continue;
            BlockEntity adjBe = serverLevel.m_7702_(adjPos);
            if (adjBe == null || adjBe instanceof DevourerPortEntity || adjBe instanceof DevourerMachineEntity) continue;
            if (adjBe instanceof IEnergyCable cable && (cable.isForcedDisconnected(dir.m_122424_()) || !cable.getConnectionType(dir.m_122424_()).canReceive())) continue;
            IEnergyStorage receiver = adjBe.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_()).orElse(null);
            if (receiver == null || !receiver.canReceive()) continue;
            // Simulates first to learn what the storage and budgets permit, then charges only what
            // the receiver actually accepted, so a receiver that takes less does not use up
            // budget. A zero result ends this port's directions only; later ports are still tried.
            long available = extractFromPedestalChannel(ch, DevourerConfig.pedestalThroughputPerTick(), true);
            if (available <= 0L) break;
            long accepted;
            if (receiver instanceof IChaosEnergyStorage chaos) accepted = chaos.receiveEnergyLong(available, false);
            else accepted = receiver.receiveEnergy((int) Math.min(available, (long) Integer.MAX_VALUE), false);
            if (accepted > 0L) extractFromPedestalChannel(ch, accepted, false);
        }
        }
    }

    /**
     * Returns a new list sorted by ascending id. Target cycling and the fallback to the first
     * entry both depend on this order.
     */
    public List<RealityData> getDiscoveredRealities(ServerLevel serverLevel) {
        List<RealityData> list = new ArrayList<>(RealitySavedData.get(serverLevel).getAllRealities());
        list.sort(Comparator.comparingInt(r -> r.id));
        return list;
    }

    /**
     * Returns null only when nothing is discovered. When the stored id is absent it overwrites
     * selectedRealityId with the lowest id, so the field can change as a side effect of this
     * lookup.
     */
    @Nullable public RealityData getSelectedReality(ServerLevel serverLevel) {
        List<RealityData> list = getDiscoveredRealities(serverLevel);
        if (list.isEmpty()) return null;
        for (RealityData r : list) if (r.id == selectedRealityId) return r;
        selectedRealityId = list.get(0).id;
        return list.get(0);
    }

    /**
     * Ignored while locking, igniting or consuming. The id is not checked against the discovered
     * list; a later getSelectedReality falls back to the first entry.
     */
    public void selectRealityById(int realityId) {
        if (machineState == State.CONSUMING_REALITY || machineState == State.REALITY_LOCK || machineState == State.SINGULARITY_IGNITION) return;
        stopIfRetargetingWhilePaused(realityId);
        selectedRealityId = realityId;
        awaitingConfirmation = false;
        m_6596_();
    }

    /** Stops a paused machine and releases its reservation before the target changes. */
    private void stopIfRetargetingWhilePaused(int newRealityId) {
        // Acts only when the machine is enabled, the id actually changes, and the state is one of
        // the three paused states. It returns the machine to OFFLINE with cleared phase counters.
        if (!enabled || newRealityId == selectedRealityId) return;
        if (machineState != State.PAUSED_OUTPUT_FULL && machineState != State.PAUSED_SAFETY && machineState != State.PAUSED_UNLOADED) return;
        if (f_58857_ instanceof ServerLevel sl && selectedRealityId >= 0) DevourerSavedData.get(sl).releaseReservation(selectedRealityId, sl.m_46472_().m_135782_().toString(), f_58858_);
        enabled = false; machineState = State.OFFLINE; phaseTicks = 0; phaseDuration = 0; diagnosticCode = "offline";
    }

    /**
     * Checks in order and records the first failing reason in diagnosticCode: missing target or
     * target position, same 50000-block cell inside the rift realities dimension, already
     * collapsed, reserved by another terminal, and players present.
     */
    public boolean canTargetReality(ServerLevel serverLevel, @Nullable RealityData reality) {
        if (reality == null || reality.targetPos == null) { diagnosticCode = "no_reality_selected"; return false; }
        // Cannot consume the reality the machine is located in (if in a reality)
        if (serverLevel.m_46472_().equals(ModDimensions.RIFT_REALITIES_LEVEL_KEY)) {
            // floorDiv keeps negative coordinates in the right cell. For example, x = -1 gives
            // cell -1 and x = 49999 gives cell 0, so a machine at 49999 and a target at 50000 are
            // in different cells.
            int myRx = Math.floorDiv(f_58858_.m_123341_(), 50000);
            int myRz = Math.floorDiv(f_58858_.m_123343_(), 50000);
            int targetRx = Math.floorDiv(reality.targetPos.m_123341_(), 50000);
            int targetRz = Math.floorDiv(reality.targetPos.m_123343_(), 50000);
            if (myRx == targetRx && myRz == targetRz) {
                diagnosticCode = "cannot_consume_self_reality";
                return false;
            }
        }
        DevourerSavedData saved = DevourerSavedData.get(serverLevel);
        if (saved.isRealityCollapsed(serverLevel, reality.id, reality.targetPos)) { diagnosticCode = "reality_already_collapsed"; return false; }
        String dimStr = serverLevel.m_46472_().m_135782_().toString();
        if (saved.isReservedByOther(reality.id, dimStr, f_58858_)) { diagnosticCode = "reality_reserved_by_other"; return false; }
        if (DevourerSavedData.isRealityOccupiedByPlayers(serverLevel, reality)) { diagnosticCode = "reality_occupied_by_player"; return false; }
        return true;
    }

    /** Reserves the selected reality and starts consuming it once the player has confirmed. */
    public boolean startConsumptionConfirmed(ServerLevel serverLevel) {
        forceValidationStep();
        if (structure == null || !structure.isValid()) {
            diagnosticCode = structure == null ? "incomplete_structure" : structure.getDiagnosticCode();
            return false;
        }
        RealityData target = getSelectedReality(serverLevel);
        if (!canTargetReality(serverLevel, target)) return false;
        DevourerSavedData saved = DevourerSavedData.get(serverLevel);
        String dimStr = serverLevel.m_46472_().m_135782_().toString();
        if (!saved.reserveReality(serverLevel, target, dimStr, f_58858_)) {
            diagnosticCode = "reality_reservation_failed";
            return false;
        }
        DevourerSavedData.RealityConsumptionState st = saved.getOrCreateState(target);
        enabled = true;
        awaitingConfirmation = false;
        // A reality that is untouched (remaining at or above total) and not already ignited goes
        // through the lock phase. A partly consumed or already ignited reality resumes consumption
        // directly, using durationTicks from its saved state.
        if (ignitedRealityId != target.id && st.remainingPotentialEnergy.compareTo(st.totalPotentialEnergy) >= 0) {
            machineState = State.REALITY_LOCK;
            phaseTicks = 0;
            phaseDuration = DevourerConfig.lockTicks();
            diagnosticCode = "locking_reality";
        } else {
            ignitedRealityId = target.id;
            machineState = State.CONSUMING_REALITY;
            phaseTicks = 0;
            phaseDuration = st.durationTicks;
            diagnosticCode = "consuming_reality";
        }
        m_6596_();
        publish(true);
        return true;
    }

    public boolean handleAction(int action) {
        // Actions run only on a server level and only while this entity is not removed; otherwise
        // the call returns false.
        if (!(f_58857_ instanceof ServerLevel serverLevel) || m_58901_()) return false;
        switch (action) {
            case ACTION_ARM_CONSUME -> {
                forceValidationStep();
                if (structure == null || !structure.isValid()) {
                    diagnosticCode = structure == null ? "incomplete_structure" : structure.getDiagnosticCode();
                    publish(true); return false;
                }
                RealityData target = getSelectedReality(serverLevel);
                if (!canTargetReality(serverLevel, target)) { publish(true); return false; }
                awaitingConfirmation = true;
                // Opens a 200-tick confirmation window measured in game time.
                confirmationExpireTick = serverLevel.m_46467_() + 200L;
                diagnosticCode = "confirm_consumption";
                m_6596_(); publish(true); return true;
            }
            case ACTION_CONFIRM_CONSUME -> {
                // Without a live arm, confirmation returns false and does nothing, so a single
                // confirm packet cannot start consumption.
                if (!awaitingConfirmation) return false;
                return startConsumptionConfirmed(serverLevel);
            }
            case ACTION_PAUSE_STOP -> {
                // Stops from any state, including FAULT and COLLAPSING, moving straight to OFFLINE
                // and releasing any reservation held under the selected id.
                enabled = false; awaitingConfirmation = false; currentStepPotentialLong = 0L; currentUsableFEPerTick = 0L; currentDissipatedFEPerTick = 0L;
                if (selectedRealityId >= 0) DevourerSavedData.get(serverLevel).releaseReservation(selectedRealityId, serverLevel.m_46472_().m_135782_().toString(), f_58858_);
                machineState = State.OFFLINE; phaseTicks = 0; phaseDuration = 0; diagnosticCode = "offline";
                m_6596_(); publish(true); return true;
            }
            case ACTION_PREV_REALITY, ACTION_NEXT_REALITY -> {
                // Cycling is refused only while enabled and running. Paused or offline machines
                // may cycle, and a paused machine is stopped first by
                // stopIfRetargetingWhilePaused.
                if (enabled && (machineState == State.CONSUMING_REALITY || machineState == State.REALITY_LOCK || machineState == State.SINGULARITY_IGNITION)) return false;
                List<RealityData> list = getDiscoveredRealities(serverLevel);
                if (list.isEmpty()) return false;
                int idx = 0;
                // idx stays 0 when the stored id is not in the list, so cycling then starts from
                // the first entry.
                for (int i = 0; i < list.size(); i++) if (list.get(i).id == selectedRealityId) { idx = i; break; }
                // Wraps around both ends. With 3 realities, prev from index 0 gives (0 - 1 + 3) %
                // 3 = 2 and next from index 2 gives 3 % 3 = 0.
                int nextIdx = (action == ACTION_PREV_REALITY) ? (idx - 1 + list.size()) % list.size() : (idx + 1) % list.size();
                stopIfRetargetingWhilePaused(list.get(nextIdx).id);
                selectedRealityId = list.get(nextIdx).id;
                awaitingConfirmation = false;
                m_6596_(); publish(true); return true;
            }
            case ACTION_CANCEL_ARM -> { awaitingConfirmation = false; diagnosticCode = "ready"; m_6596_(); publish(true); return true; }
            default -> { return false; }
        }
    }

    /**
     * Order per tick: reset budgets and rates, expire the arm, rebuild if dirty, check chunks,
     * validate or audit, handle an invalid structure, resume from unload, run the state switch,
     * export, then publish without forcing.
     */
    public void tick() {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || m_58901_()) return;
        resetExportBudgetIfNeeded();
        currentStepPotentialLong = 0L; currentUsableFEPerTick = 0L; currentDissipatedFEPerTick = 0L;
        if (awaitingConfirmation && serverLevel.m_46467_() > confirmationExpireTick) {
            awaitingConfirmation = false;
            if (machineState == State.OFFLINE) diagnosticCode = "ready";
        }
        // Rebuilding clears the dirty flag and carries the resolved rotation forward, just as
        // forceValidationStep does.
        if (structure == null || structureDirty) { structure = new DevourerStructure(serverLevel, f_58858_, preferredRotation); preferredRotation = structure.rotation; structureDirty = false; }

        // All structure chunks must be loaded before any validation; otherwise running states
        // pause and the tick ends.
        if (!structure.areAllChunksLoaded(serverLevel)) { onStructureUnloaded(); publish(false); return; }
        if (structure.isValidating()) {
            // Validation is spread across ticks using the configured initial budget, and the tick
            // ends while it is still pending.
            structure.stepValidation(serverLevel, DevourerConfig.initialValidationBudget());
            if (structure.isValidating()) { diagnosticCode = "validating"; publish(false); return; }
        } else if (structure.isValid()) {
            // A valid structure is re-audited in slices. A failed audit means a pause if chunks
            // became unavailable, and a structural fault otherwise.
            if (!structure.stepPeriodicAudit(serverLevel, DevourerConfig.periodicAuditBudget())) {
                if (!structure.isChunksAvailable()) { onStructureUnloaded(); publish(false); return; }
                triggerStructuralFault(serverLevel); publish(true); return;
            }
        }
        if (!structure.isValid()) {
            diagnosticCode = structure.getDiagnosticCode();
            // Only machines that are not already OFFLINE or FAULT are faulted, so an idle invalid
            // structure just reports its diagnostic.
            if (machineState != State.OFFLINE && machineState != State.FAULT) triggerStructuralFault(serverLevel);
            publish(false); return;
        }
        // After chunks return, a reality that is already ignited resumes consumption directly, and
        // any other target restarts the lock phase. A disabled machine stays in PAUSED_UNLOADED.
        if (machineState == State.PAUSED_UNLOADED && enabled) {
            RealityData target = getSelectedReality(serverLevel);
            if (target != null && ignitedRealityId == target.id) machineState = State.CONSUMING_REALITY;
            else { machineState = State.REALITY_LOCK; phaseTicks = 0; phaseDuration = DevourerConfig.lockTicks(); }
        }
        switch (machineState) {
            // Keeps the collapse message shown after completion until another state overwrites it,
            // and does not overwrite the arm prompt.
            case OFFLINE, COLLAPSED_COMPLETE -> { if (!awaitingConfirmation && !"reality_collapsed_complete".equals(diagnosticCode)) diagnosticCode = "ready"; }
            case REALITY_LOCK -> {
                if (!enabled) { machineState = State.OFFLINE; break; }
                RealityData target = getSelectedReality(serverLevel);
                // The target is rechecked every lock tick; for example, a player entering the
                // reality drops the machine to OFFLINE.
                if (!canTargetReality(serverLevel, target)) { enabled = false; machineState = State.OFFLINE; break; }
                phaseDuration = DevourerConfig.lockTicks(); phaseTicks++; diagnosticCode = "locking_reality";
                if (phaseTicks >= phaseDuration) { machineState = State.SINGULARITY_IGNITION; phaseTicks = 0; phaseDuration = DevourerConfig.ignitionTicks(); diagnosticCode = "igniting_singularity"; }
                m_6596_();
            }
            case SINGULARITY_IGNITION -> {
                if (!enabled) { machineState = State.OFFLINE; break; }
                RealityData target = getSelectedReality(serverLevel);
                if (!canTargetReality(serverLevel, target)) { enabled = false; machineState = State.OFFLINE; break; }
                long costPerTick = DevourerConfig.ignitionFEPerTick();
                // Ignition costs ignitionFEPerTick on every counted tick. When storage cannot
                // cover it, the phase does not advance and the machine stays in ignition waiting
                // for energy.
                if (!energy.consumeInternal(costPerTick)) {
                    diagnosticCode = "awaiting_ignition_energy";
                    break;
                }
                phaseDuration = DevourerConfig.ignitionTicks(); phaseTicks++; diagnosticCode = "igniting_singularity";
                // On completion, the ignited id is recorded and the consumption duration is taken
                // from the target's tier.
                if (phaseTicks >= phaseDuration) { ignitedRealityId = target.id; machineState = State.CONSUMING_REALITY; phaseTicks = 0; phaseDuration = DevourerConfig.durationTicksForTier(target.tier); diagnosticCode = "consuming_reality"; }
                m_6596_();
            }
            case CONSUMING_REALITY -> {
                if (!enabled) { machineState = State.OFFLINE; break; }
                RealityData target = getSelectedReality(serverLevel);
                if (target == null) { enabled = false; machineState = State.OFFLINE; diagnosticCode = "no_reality_selected"; break; }
                // Players inside pause consumption instead of stopping it; PAUSED_SAFETY resumes
                // once they leave.
                if (DevourerSavedData.isRealityOccupiedByPlayers(serverLevel, target)) { machineState = State.PAUSED_SAFETY; diagnosticCode = "paused_player_inside"; m_6596_(); break; }
                // Exporting before the space check frees room, so a full buffer with connected
                // consumers can keep converting.
                exportEnergyFromPedestals(serverLevel);
                DevourerSavedData saved = DevourerSavedData.get(serverLevel);
                DevourerSavedData.RealityConsumptionState st = saved.getOrCreateState(target);
                if (st.remainingPotentialEnergy.signum() <= 0) { machineState = State.COLLAPSING; phaseTicks = 0; phaseDuration = DevourerConfig.collapseFinalizeTicks(); diagnosticCode = "collapsing_reality"; m_6596_(); break; }
                int eff = DevourerConfig.baseEfficiencyPercent();
                // The step is previewed before it is committed, so a step is never committed whose
                // usable energy the storage cannot hold. Example: capacity 1000 with 900 stored
                // gives free space 100, and a preview of 150 usable pauses the machine with
                // nothing consumed.
                BigEnergyMath.StepConversion preview = BigEnergyMath.computeStepConversion(st.totalPotentialEnergy, st.remainingPotentialEnergy, st.durationTicks, eff, st.efficiencyRemainder);
                long freeSpace = energy.getLongMaxEnergyStored() - energy.getLongEnergyStored();
                if (freeSpace <= 0L || freeSpace < preview.usableEnergyLong()) {
                    machineState = State.PAUSED_OUTPUT_FULL; diagnosticCode = "paused_output_full";
                    st.status = DevourerSavedData.Status.PAUSED; saved.m_77762_(); m_6596_(); break;
                }
                String dimStr = serverLevel.m_46472_().m_135782_().toString();
                // Commits the step in saved data and then adds the usable energy with saturation,
                // so the stored long cannot overflow.
                BigEnergyMath.StepConversion committed = saved.stepConsumeReality(serverLevel, target, eff, dimStr, f_58858_);
                currentStepPotentialLong = BigEnergyMath.toSaturatedLong(committed.stepPotential());
                currentUsableFEPerTick = committed.usableEnergyLong();
                currentDissipatedFEPerTick = BigEnergyMath.toSaturatedLong(committed.dissipatedEnergy());
                energy.setEnergy(BigEnergyMath.saturatedAdd(energy.getLongEnergyStored(), committed.usableEnergyLong()));
                diagnosticCode = "consuming_reality";
                // Rechecked after the commit so the step that empties the reality starts the
                // collapse phase in the same tick.
                if (st.remainingPotentialEnergy.signum() <= 0) { machineState = State.COLLAPSING; phaseTicks = 0; phaseDuration = DevourerConfig.collapseFinalizeTicks(); diagnosticCode = "collapsing_reality"; }
                m_6596_();
            }
            case PAUSED_OUTPUT_FULL -> {
                if (!enabled) { machineState = State.OFFLINE; break; }
                // Exports first and resumes only when free space covers a fresh preview, using the
                // same rule as CONSUMING_REALITY.
                exportEnergyFromPedestals(serverLevel);
                RealityData target = getSelectedReality(serverLevel);
                if (target == null) { machineState = State.OFFLINE; break; }
                DevourerSavedData.RealityConsumptionState st = DevourerSavedData.get(serverLevel).getOrCreateState(target);
                BigEnergyMath.StepConversion preview = BigEnergyMath.computeStepConversion(st.totalPotentialEnergy, st.remainingPotentialEnergy, st.durationTicks, DevourerConfig.baseEfficiencyPercent(), st.efficiencyRemainder);
                long freeSpace = energy.getLongMaxEnergyStored() - energy.getLongEnergyStored();
                if (freeSpace > 0L && freeSpace >= preview.usableEnergyLong()) { machineState = State.CONSUMING_REALITY; diagnosticCode = "consuming_reality"; m_6596_(); break; }
                diagnosticCode = "paused_output_full";
            }
            case PAUSED_SAFETY -> {
                if (!enabled) { machineState = State.OFFLINE; break; }
                RealityData target = getSelectedReality(serverLevel);
                // Resumes once the target has no players. Other targeting rules are not rechecked
                // here.
                if (target != null && !DevourerSavedData.isRealityOccupiedByPlayers(serverLevel, target)) { machineState = State.CONSUMING_REALITY; diagnosticCode = "consuming_reality"; m_6596_(); break; }
                diagnosticCode = "paused_player_inside";
            }
            case PAUSED_UNLOADED -> diagnosticCode = "structure_unavailable";
            case COLLAPSING -> {
                // Counts collapseFinalizeTicks, then disables the machine and lands in
                // COLLAPSED_COMPLETE, which tick treats like OFFLINE.
                phaseDuration = DevourerConfig.collapseFinalizeTicks(); phaseTicks++; diagnosticCode = "collapsing_reality";
                if (phaseTicks >= phaseDuration) { enabled = false; machineState = State.COLLAPSED_COMPLETE; phaseTicks = 0; phaseDuration = 0; diagnosticCode = "reality_collapsed_complete"; }
                m_6596_();
            }
            case FAULT -> {
                // A fault lasts at least 100 ticks and clears only once the structure is valid
                // again.
                phaseDuration = 100; phaseTicks++;
                if (phaseTicks >= phaseDuration && structure.isValid()) { machineState = State.OFFLINE; phaseTicks = 0; phaseDuration = 0; diagnosticCode = "ready"; }
                m_6596_();
            }
            default -> {}
        }
        // Runs in every state with stored energy. During consumption the export budget is already
        // partly used this tick, so this second pass can move only what remains.
        if (energy.getLongEnergyStored() > 0L) exportEnergyFromPedestals(serverLevel);
        publish(false);
    }

    private void triggerStructuralFault(ServerLevel serverLevel) {
        // Disables, disarms, zeroes rates and releases the reservation, so a broken structure
        // never keeps a reality held.
        enabled = false; awaitingConfirmation = false; machineState = State.FAULT; phaseTicks = 0; phaseDuration = 100;
        currentStepPotentialLong = 0L; currentUsableFEPerTick = 0L; currentDissipatedFEPerTick = 0L;
        if (selectedRealityId >= 0) DevourerSavedData.get(serverLevel).releaseReservation(selectedRealityId, serverLevel.m_46472_().m_135782_().toString(), f_58858_);
        diagnosticCode = structure == null ? "structural_fault" : structure.getDiagnosticCode();
        m_6596_();
    }

    /**
     * On the client this returns a copy of the synced view. On the server it builds the full
     * status tag from the structure, saved data, the selected reality and every discovered
     * reality.
     */
    public CompoundTag snapshot() {
        if (f_58857_ != null && f_58857_.f_46443_) return clientView.m_6426_();
        CompoundTag tag = new CompoundTag();
        boolean valid = structure != null && structure.isValid();
        boolean validating = structure == null || structure.isValidating();
        tag.m_128379_("Valid", valid); tag.m_128379_("Validating", validating); tag.m_128405_("ValidationProgress", structure == null ? 0 : structure.getValidationProgressBasisPoints()); tag.m_128379_("ChunksLoaded", structure == null || structure.isChunksAvailable());
        tag.m_128359_("State", machineState.name()); tag.m_128379_("Enabled", enabled); tag.m_128379_("AwaitingConfirm", awaitingConfirmation);
        tag.m_128405_("PhaseTicks", phaseTicks); tag.m_128405_("PhaseDuration", phaseDuration);
        tag.m_128356_("Energy", energy.getLongEnergyStored()); tag.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored());
        // Reports the larger of this tick's and last tick's exported total, so a value read just
        // after the budget rollover is not shown as zero.
        tag.m_128356_("UsableFEPerTick", currentUsableFEPerTick); tag.m_128356_("DissipatedFEPerTick", currentDissipatedFEPerTick); tag.m_128356_("ExportedFE", Math.max(totalExportedThisTick, lastTickExportedFE));
        tag.m_128405_("EfficiencyPercent", DevourerConfig.baseEfficiencyPercent()); tag.m_128359_("Diagnostic", diagnosticCode);
        if (structure != null) {
            tag.m_128359_("Rotation", structure.rotation.name()); tag.m_128405_("CompleteAnchors", structure.getCompleteAnchorCount()); tag.m_128405_("ActivePedestals", structure.getActivePedestalCount()); tag.m_128405_("ErrorCount", structure.getErrorCount());
            tag.m_128356_("SingularityCenter", structure.singularityCenterPos.m_121878_());
            // Geometric singularity location for clients.
            tag.m_128356_("VisualCenter", BlockPos.m_274446_(DevourerVisualGeometry.worldPoint(f_58858_, structure.rotation, DevourerVisualGeometry.localCenter())).m_121878_());
            tag.m_128356_("ValidationMicros", structure.getLastValidationSliceMicros());
            if (structure.getFirstProblemPos() != null) { tag.m_128356_("ProblemPos", structure.getFirstProblemPos().m_121878_()); tag.m_128359_("ExpectedBlock", structure.getExpectedBlockId()); tag.m_128359_("FoundBlock", structure.getFoundBlockId()); }
        }
        if (f_58857_ instanceof ServerLevel serverLevel) {
            DevourerSavedData saved = DevourerSavedData.get(serverLevel);
            tag.m_128359_("LifetimeExtractedText", BigEnergyMath.formatEnergy(saved.getLifetimeExtractedEnergy())); tag.m_128405_("TotalCollapsed", saved.getTotalRealitiesCollapsed());
            List<RealityData> discovered = getDiscoveredRealities(serverLevel);
            tag.m_128405_("DiscoveredCount", discovered.size());
            RealityData selected = getSelectedReality(serverLevel);
            if (selected != null) {
                DevourerSavedData.RealityConsumptionState st = saved.getOrCreateState(selected);
                tag.m_128405_("RealityId", selected.id); tag.m_128405_("RealityTier", selected.tier); tag.m_128359_("RealityTierName", RealityTier.getName(selected.tier));
                tag.m_128359_("RealityStatus", st.status.name()); tag.m_128405_("ProgressBP", st.progressBasisPoints());
                tag.m_128359_("TotalPotentialText", BigEnergyMath.formatEnergy(st.totalPotentialEnergy));
                tag.m_128359_("RemainingPotentialText", BigEnergyMath.formatEnergy(st.remainingPotentialEnergy));
                tag.m_128359_("ExtractedUsableText", BigEnergyMath.formatEnergy(st.extractedUsableEnergy));
                tag.m_128359_("DissipatedText", BigEnergyMath.formatEnergy(st.dissipatedEnergy));
                tag.m_128359_("TotalPotentialDec", st.totalPotentialEnergy.toString()); tag.m_128359_("RemainingPotentialDec", st.remainingPotentialEnergy.toString());
                tag.m_128359_("ExtractedUsableDec", st.extractedUsableEnergy.toString()); tag.m_128359_("DissipatedDec", st.dissipatedEnergy.toString());
                BigEnergyMath.StepConversion preview = BigEnergyMath.computeStepConversion(st.totalPotentialEnergy, st.remainingPotentialEnergy, st.durationTicks, DevourerConfig.baseEfficiencyPercent(), st.efficiencyRemainder);
                // On ticks with no committed step, the rate fields are replaced by the preview, so
                // the screen shows what the next step would yield.
                if (currentUsableFEPerTick == 0L) { tag.m_128356_("UsableFEPerTick", preview.usableEnergyLong()); tag.m_128356_("DissipatedFEPerTick", BigEnergyMath.toSaturatedLong(preview.dissipatedEnergy())); }
            }
            ListTag realityList = new ListTag();
            for (RealityData r : discovered) {
                DevourerSavedData.RealityConsumptionState rst = saved.getOrCreateState(r);
                CompoundTag rt = new CompoundTag(); rt.m_128405_("Id", r.id); rt.m_128405_("Tier", r.tier); rt.m_128359_("Status", rst.status.name()); rt.m_128405_("ProgressBP", rst.progressBasisPoints());
                realityList.add(rt);
            }
            tag.m_128365_("Realities", realityList);
        }
        return tag;
    }

    /**
     * Unforced calls are throttled to one snapshot every 5 ticks and send an update only when the
     * tag differs from the last one sent; forced calls always send. lastSyncTick advances even
     * when nothing is sent.
     */
    public void publish(boolean force) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        long now = f_58857_.m_46467_();
        if (!force && now - lastSyncTick < 5) return;
        lastSyncTick = now;
        CompoundTag next = snapshot();
        if (force || !next.equals(previousSnapshot)) { previousSnapshot = next.m_6426_(); f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2); }
    }

    @Override
    public @NotNull CompoundTag m_5995_() { return snapshot(); }
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) { CompoundTag tag = pkt.m_131708_(); if (tag != null) handleUpdateTag(tag); }
    @Override
    public void handleUpdateTag(CompoundTag tag) { this.clientView = tag.m_6426_(); }

    @Override
    public AABB getRenderBoundingBox() {
        Rotation rotation = structure != null ? structure.rotation : Rotation.NONE;
        if (structure == null && clientView.m_128441_("Rotation")) {
            try { rotation = Rotation.valueOf(clientView.m_128461_("Rotation")); } catch (IllegalArgumentException ignored) {}
        }
        return DevourerVisualGeometry.renderBounds(f_58858_, rotation);
    }

    /**
     * Energy accessors shared by client and server; the client reads the synced view.
     */
    @Override
    public long getLongEnergyStored() {
        return f_58857_ != null && f_58857_.f_46443_ ? clientView.m_128454_("Energy") : energy.getLongEnergyStored();
    }
    @Override
    public long getLongMaxEnergyStored() {
        return f_58857_ != null && f_58857_.f_46443_ ? clientView.m_128454_("MaxEnergy") : energy.getLongMaxEnergyStored();
    }
    @Override
    public void setClientEnergy(long energyAmount) {
        clientView.m_128356_("Energy", Math.max(0L, energyAmount));
        energy.setEnergy(energyAmount);
    }
    public State getMachineState() { return machineState; }
    public int getSelectedRealityId() { return selectedRealityId; }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Energy", energy.serializeNBT());
        tag.m_128359_("State", machineState.name()); tag.m_128379_("Enabled", enabled);
        tag.m_128405_("SelectedRealityId", selectedRealityId); tag.m_128405_("IgnitedRealityId", ignitedRealityId);
        tag.m_128405_("PhaseTicks", phaseTicks); tag.m_128405_("PhaseDuration", phaseDuration);
        if (preferredRotation != null) tag.m_128359_("Rotation", preferredRotation.name());
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("Energy", 10)) energy.deserializeNBT(tag.m_128469_("Energy"));
        if (tag.m_128425_("State", 8)) { try { machineState = State.valueOf(tag.m_128461_("State").toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException ex) { machineState = State.OFFLINE; } }
        enabled = tag.m_128471_("Enabled"); selectedRealityId = tag.m_128441_("SelectedRealityId") ? tag.m_128451_("SelectedRealityId") : -1;
        ignitedRealityId = tag.m_128441_("IgnitedRealityId") ? tag.m_128451_("IgnitedRealityId") : -1;
        phaseTicks = Math.max(0, tag.m_128451_("PhaseTicks")); phaseDuration = Math.max(0, tag.m_128451_("PhaseDuration"));
        if (tag.m_128425_("Rotation", 8)) { try { preferredRotation = Rotation.valueOf(tag.m_128461_("Rotation")); } catch (IllegalArgumentException ignored) { preferredRotation = null; } }
        structureDirty = true; clientView = tag.m_6426_();
    }

    @Override public @NotNull Component m_5446_() { return Component.m_237115_("block.chaosmod.reality_devourer_terminal"); }
    /**
     * The menu receives this entity and its f_58858_ position.
     */
    @Override public @Nullable AbstractContainerMenu m_7208_(int id, @NotNull Inventory inventory, @NotNull Player player) { return new DevourerMenu(id, inventory, this, f_58858_); }
    @Override public @Nullable Packet m_58483_() { return getUpdatePacket(); }

    /**
     * OFFLINE and COLLAPSED_COMPLETE are idle. REALITY_LOCK, SINGULARITY_IGNITION and
     * CONSUMING_REALITY are the running states that pause or fault. COLLAPSING ends in
     * COLLAPSED_COMPLETE, and FAULT returns to OFFLINE after its timer once the structure is
     * valid.
     */
    public enum State { OFFLINE, REALITY_LOCK, SINGULARITY_IGNITION, CONSUMING_REALITY, PAUSED_OUTPUT_FULL, PAUSED_UNLOADED, PAUSED_SAFETY, COLLAPSING, COLLAPSED_COMPLETE, FAULT }
}
