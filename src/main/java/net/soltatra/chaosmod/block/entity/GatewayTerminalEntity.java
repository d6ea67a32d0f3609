/*
 * Runs a gateway multiblock: on each tick that passes MachineControl.tick, it checks a 5x5 frame
 * beside itself, advances a timed scan that may discover a new reality, and opens or keeps open a
 * 3x3 portal interior by spending stored energy. Discovered realities sit in a list capped at ten,
 * and the selected one supplies the target position and the open and per-tick maintain costs. A
 * ContainerData view packs energy, flags and eight fields per reality into 88 integer slots for
 * GatewayMenu. State is saved under named NBT keys, and energy is exposed for input only, through
 * a capability wrapped by MachineSideAccess.
 */
package net.soltatra.chaosmod.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.custom.GatewayPortalBlock;
import net.soltatra.chaosmod.block.custom.GatewayTerminalBlock;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.screen.GatewayMenu;
import net.soltatra.chaosmod.world.dimension.ModDimensions;
import net.soltatra.chaosmod.world.reality.GeneratedReality;
import net.soltatra.chaosmod.world.reality.RealityData;
import net.soltatra.chaosmod.world.reality.RealityGatewayBounds;
import net.soltatra.chaosmod.world.reality.RealityRegionResolver;
import net.soltatra.chaosmod.world.reality.RealitySavedData;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.soltatra.chaosmod.world.reality.RealityTier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GatewayTerminalEntity extends BlockEntity implements MenuProvider {
    private static final long CAPACITY = 512_000_000L;
    private static final long MAX_RECEIVE = 16_000_000L;
    private static final int DEFAULT_ENERGY_TO_OPEN = 1000;
    private static final int DEFAULT_ENERGY_TO_MAINTAIN_PER_TICK = 1;
    /**
     * Scanning stops once discoveredRealities holds this many entries; deleteReality is how room
     * is made again.
     */
    private static final int MAX_REALITIES = 10;
    // 2400 ticks = 2 minutes
    public static final int SCAN_INTERVAL_TICKS = 2400;
    /**
     * Charged once at each completed interval whether or not the roll succeeds, and also required
     * in storage before progress may advance.
     */
    private static final int SCAN_ENERGY_COST = 1_000_000;
    /**
     * A scan succeeds unless the random float exceeds this, so about one completed interval in
     * twenty spends the energy and finds nothing.
     */
    private static final float SCAN_SUCCESS_CHANCE = 0.95f;

    /**
     * When true, generation accepts only tier 8 realities; when false, tier 8 is rejected, so the
     * two modes draw from disjoint pools.
     */
    private boolean chaosGatewayMode = false;
    private boolean isAssembled = false;
    private boolean portalCreated = false;
    /**
     * Set by setReturnPortal; while true, scanning, chaos conversion and the stability shutdown in
     * tick are all skipped.
     */
    private boolean hasReturnPortal = false;
    private BlockPos returnPortalPos = BlockPos.f_121853_;
    private String returnDimension = Level.f_46428_.m_135782_().toString();
    private final List<RealityData> discoveredRealities = new ArrayList<>();
    private int scanProgress = 0;
    /**
     * Can point past the end of the list (for example 0 with an empty list); getSelectedReality
     * returns null in that case.
     */
    private int selectedRealityIndex = 0;

    /**
     * Storage that accepts energy and refuses extraction.
     */
    private class GatewayEnergyStorage extends BigEnergyStorage {
        public GatewayEnergyStorage(long capacity, long maxReceive, long maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }
        @Override
        public boolean canReceive() { return true; }
        @Override
        public boolean canExtract() { return false; }
    }

    /**
     * maxExtract is 0, matching canExtract returning false.
     */
    private final GatewayEnergyStorage energyStorage = new GatewayEnergyStorage(CAPACITY, MAX_RECEIVE, 0L);
    /**
     * Recreated in onLoad and invalidated in invalidateCaps.
     */
    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.of(() -> energyStorage);
    protected final ContainerData data;

    public GatewayTerminalEntity(BlockPos pPos, BlockState pBlockState) {
        super(ModBlockEntities.GATEWAY_TERMINAL_BE.get(), pPos, pBlockState);
        // Slot layout: 0 and 1 are the low and high 32 bits of energy, 2 to 6 are flags and
        // counters, 7 to 86 hold eight fields for each of up to ten realities (7 + 10 * 8 = 87),
        // and 87 is chaos mode.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int pIndex) {
                // Example: 5,000,000,000 stored gives slot 0 the low half, 705,032,704, and slot 1
                // the high half, 1.
                if (pIndex == 0) return (int) (energyStorage.getLongEnergyStored() & 0xFFFFFFFFL);
                if (pIndex == 1) return (int) (energyStorage.getLongEnergyStored() >> 32);
                if (pIndex == 2) return isAssembled ? 1 : 0;
                if (pIndex == 3) return portalCreated ? 1 : 0;
                if (pIndex == 4) return scanProgress;
                if (pIndex == 5) return selectedRealityIndex;
                if (pIndex == 6) return discoveredRealities.size();
                if (pIndex == 87) return chaosGatewayMode ? 1 : 0;
                // Example: slot 23 gives base 16, so reality 2, field 0, its id; slots past the
                // list size return 0.
                int base = pIndex - 7;
                if (base < 0) return 0;
                int realityIndex = base / 8;
                int fieldIndex = base % 8;
                if (realityIndex >= 0 && realityIndex < discoveredRealities.size()) {
                    RealityData reality = discoveredRealities.get(realityIndex);
                    return switch (fieldIndex) {
                        case 0 -> reality.id;
                        case 1 -> reality.tier;
                        case 2 -> reality.sunCount;
                        // Packs world type and resource grade into one int, e.g. ordinal 2 and
                        // grade 3 give 13; the region is resolved twice for this.
                        case 3 -> RealityRegionResolver.resolve(reality.targetPos).worldType.ordinal() * 5
                                + RealityRegionResolver.resolve(reality.targetPos).resourceGrade;
                        case 4 -> reality.coreExtracted ? 1 : 0;
                        case 5 -> reality.openCost;
                        case 6 -> reality.maintainCost;
                        case 7 -> reality.skyType;
                        default -> 0;
                    };
                }
                return 0;
            }

            @Override
            public void m_8050_(int pIndex, int pValue) {
                // Only slots 0 to 5 and 87 are writable; reality fields and the count are
                // read-only here.
                switch (pIndex) {
                    case 0 -> {
                        long currentEnergy = energyStorage.getLongEnergyStored();
                        long mask = 0xFFFFFFFF00000000L;
                        // Keeps the stored high half and replaces the low half; masking pValue
                        // stops a negative int from sign-extending over the high bits.
                        currentEnergy = (currentEnergy & mask) | (pValue & 0xFFFFFFFFL);
                        energyStorage.setEnergy(currentEnergy);
                    }
                    case 1 -> {
                        long currentEnergy = energyStorage.getLongEnergyStored();
                        long mask = 0x00000000FFFFFFFFL;
                        // Keeps the low half and shifts pValue into the high 32 bits.
                        currentEnergy = (currentEnergy & mask) | ((long) pValue << 32);
                        energyStorage.setEnergy(currentEnergy);
                    }
                    case 2 -> isAssembled = pValue != 0;
                    case 3 -> portalCreated = pValue != 0;
                    case 4 -> scanProgress = pValue;
                    case 5 -> selectedRealityIndex = pValue;
                    case 87 -> chaosGatewayMode = pValue != 0;
                }
            }

            @Override
            public int m_6499_() { return 88; }
        };
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.f_46443_) return;

        // When MachineControl.tick refuses, an open portal is torn down and the structure check
        // and scan are skipped for this tick.
        if (!MachineControl.tick(this)) {
            if (portalCreated) {
                removePortalBlocks();
                portalCreated = false;
                m_6596_();
            }

            return;
        }

        if (level.m_5776_()) return;

        // Snapshots taken so m_155232_ is called only when assembly or portal state actually
        // changed.
        boolean wasAssembled = isAssembled;
        boolean wasPortalCreated = portalCreated;

        isAssembled = checkStructure();
        // Runs after checkStructure so the scan sees this tick's assembly result.
        scanForRealities();

        if (!isAssembled) {
            if (portalCreated) {
                removePortalBlocks();
                portalCreated = false;
            }
            if (wasAssembled != isAssembled || wasPortalCreated != portalCreated) {
                m_155232_(level, pos, state);
            }
            return;
        }

        long currentEnergy = energyStorage.getLongEnergyStored();
        RealityData selected = getSelectedReality();
        // An unavailable target shuts an outbound portal and stops here, but a return gateway
        // ignores stability data.
        if (!hasReturnPortal && selected != null && level instanceof ServerLevel serverLevel
                && RealityStabilitySavedData.get(serverLevel).unavailable(selected.targetPos)) {
            if (portalCreated) {
                removePortalBlocks();
                portalCreated = false;
                m_6596_();
            }
            return;
        }

        // открытие/поддержка портала
        int energyForOpen = selected != null ? selected.openCost : DEFAULT_ENERGY_TO_OPEN;
        int energyForMaintain = selected != null ? selected.maintainCost : DEFAULT_ENERGY_TO_MAINTAIN_PER_TICK;

        if (!portalCreated) {
            // Opening needs a selection and at least its open cost; e.g. openCost 1000 with 999
            // stored waits for more input.
            if (currentEnergy >= energyForOpen && selected != null) {
                energyStorage.consumeInternal(energyForOpen);
                createPortalBlocks();
                portalCreated = true;
            }
        } else {
            // The maintain cost is charged every tick; once short, the portal collapses and the
            // full open cost must be paid again later.
            if (currentEnergy >= energyForMaintain) {
                energyStorage.consumeInternal(energyForMaintain);
            } else {
                removePortalBlocks();
                portalCreated = false;
            }
        }

        // Сохраняем состояние если что-то изменилось
        if (wasAssembled != isAssembled || wasPortalCreated != portalCreated) {
            m_155232_(level, pos, state);
        }
    }

    public boolean isChaosGatewayMode() {
        return chaosGatewayMode;
    }

    /**
     * One-way conversion to chaos mode: return gateways and already converted terminals are
     * refused with a message and false.
     */
    public boolean activateChaosGateway(Player player, ItemStack catalyst) {
        if (hasReturnPortal) {
            player.m_213846_(Component.m_237113_("§c[Gateway] This return gateway cannot be converted."));
            return false;
        }

        if (chaosGatewayMode) {
            player.m_213846_(Component.m_237113_("§c[Gateway] This terminal is already locked to Chaos realities."));
            return false;
        }

        chaosGatewayMode = true;
        // Existing discoveries are dropped, since the generation filter now rejects every
        // non-chaos tier.
        discoveredRealities.clear();
        selectedRealityIndex = 0;
        scanProgress = 0;

        if (portalCreated) {
            removePortalBlocks();
            portalCreated = false;
        }

        // The catalyst is kept when player.m_150110_().f_35937_ is set, otherwise one item is
        // taken.
        if (!player.m_150110_().f_35937_) {
            catalyst.m_41774_(1);
        }

        player.m_213846_(Component.m_237113_("§4[Gateway] The terminal is now locked to Chaos realities."));
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
        return true;
    }

    //тикалка для сканирования реальностей
    private void scanForRealities() {
        if (f_58857_ == null || f_58857_.m_5776_()) return;
        if (!isAssembled) return;
        if (hasReturnPortal) return;
        if (discoveredRealities.size() >= MAX_REALITIES) return;
        // Progress pauses rather than resets while stored energy is below the scan cost.
        if (energyStorage.getLongEnergyStored() < SCAN_ENERGY_COST) return;

        scanProgress++;

        // Example: on the 2400th counted tick progress resets to 0, 1,000,000 energy is charged,
        // then the success roll happens.
        if (scanProgress >= SCAN_INTERVAL_TICKS) {
            scanProgress = 0;
            energyStorage.consumeInternal(SCAN_ENERGY_COST);
            if (f_58857_.m_213780_().m_188501_() > SCAN_SUCCESS_CHANCE) {
                m_6596_();
                return;
            }
            RealityData newReality = generateRandomReality();
            if (newReality == null) {
                m_6596_();
                return;
            }
            discoveredRealities.add(newReality);
            // The reality is also recorded in RealitySavedData so it is known beyond this
            // terminal.
            if (f_58857_ instanceof ServerLevel serverLevel) {
                RealitySavedData.get(serverLevel).addOrUpdateReality(newReality);
            }
            m_6596_();
        }
    }

    /**
     * Linear search by id, used to keep duplicate realities out of the list.
     */
    private boolean hasDiscoveredReality(int realityId) {
        for (RealityData existing : discoveredRealities) {
            if (existing.id == realityId) return true;
        }
        return false;
    }

    /**
     * Samples up to 512 random centres, skipping unavailable spots, tiers that do not match the
     * current mode, and ids already found; returns null if the dimension is missing, the bounds
     * give no centre, or every attempt is skipped.
     */
    private RealityData generateRandomReality() {
        RandomSource random = f_58857_.m_213780_();
        for (int attempts = 0; attempts < 512; attempts++) {
            ServerLevel realities = f_58857_.m_7654_().m_129880_(ModDimensions.RIFT_REALITIES_LEVEL_KEY);
            if (realities == null) return null;
            BlockPos pos = RealityGatewayBounds.randomCenter(realities.m_6857_(), random);
            if (pos == null) return null;
            if (RealityStabilitySavedData.get(realities).unavailable(pos)) continue;
            GeneratedReality generated = RealityRegionResolver.resolve(pos);
            boolean isChaosReality = generated.tier == 8;
            if (!chaosGatewayMode && isChaosReality) continue;
            if (chaosGatewayMode && !isChaosReality) continue;
            int realityId = RealityRegionResolver.getRealityId(generated);
            if (hasDiscoveredReality(realityId)) continue;
            // Costs depend only on the tier, via RealityTier.
            int openCost = RealityTier.getOpenEnergyCost(generated.tier);
            int maintainCost = RealityTier.getMaintainEnergyCost(generated.tier);
            return new RealityData(realityId, generated.tier, generated.sunCount,
                    generated.coreType, false, openCost, maintainCost, generated.skyType,
                    pos);
        }
        return null;
    }

    /**
     * Out-of-range indices are ignored; changing selection tears down any open portal, so the next
     * tick reopens it at the new reality's cost.
     */
    public void selectReality(int index) {
        if (index < 0 || index >= discoveredRealities.size()) return;

        if (portalCreated) {
            removePortalBlocks();
            portalCreated = false;
        }

        selectedRealityIndex = index;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Nullable
    public RealityData getSelectedReality() {
        if (selectedRealityIndex >= 0 && selectedRealityIndex < discoveredRealities.size()) {
            return discoveredRealities.get(selectedRealityIndex);
        }
        return null;
    }

    /**
     * Returns the selection unchanged while its target is still inside the bounds with a 64 margin
     * and still resolves to the same tier; otherwise it resamples up to 8192 centres for that tier
     * and rewrites the entry in place, keeping its id and costs. Returns null when nothing is
     * selected, the target is unavailable, or no match is found.
     */
    public RealityData prepareSelectedReality(ServerLevel realities) {
        RealityData selected = getSelectedReality();
        if (selected == null) return null;
        if (RealityStabilitySavedData.get(realities).unavailable(selected.targetPos)) {
            return null;
        }

        if (RealityGatewayBounds.contains(realities.m_6857_(), selected.targetPos, 64)
                && RealityRegionResolver.resolve(selected.targetPos).tier == selected.tier) {
            return selected;
        }

        for (int attempts = 0; attempts < 8192; attempts++) {
            BlockPos pos = RealityGatewayBounds.randomCenter(realities.m_6857_(), realities.f_46441_);
            if (pos == null) return null;
            if (RealityStabilitySavedData.get(realities).unavailable(pos)) continue;
            var generated = RealityRegionResolver.resolve(pos);
            if (generated.tier != selected.tier) continue;

            // Moving the target updates the fields that depend on location, then saves and syncs
            // the changed entry.
            selected.targetPos = pos;
            selected.sunCount = generated.sunCount;
            selected.skyType = generated.skyType;
            selected.coreType = generated.coreType;
            RealitySavedData.get(realities).addOrUpdateReality(selected);
            m_6596_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            return selected;
        }

        return null;
    }

    /**
     * Sets the flag that ContainerData field 4 reports for this reality; no-op without a
     * selection.
     */
    public void markSelectedRealityCoreExtracted() {
        RealityData selected = getSelectedReality();
        if (selected == null) return;

        selected.coreExtracted = true;
        m_6596_();
    }

    /**
     * Unlike tick, this neither tears down the portal nor calls m_155232_.
     */
    public void forceStructureCheck() {
        boolean wasAssembled = isAssembled;
        isAssembled = checkStructure();
        if (wasAssembled != isAssembled) {
            m_6596_();
        }
    }

    public boolean isAssembled() { return isAssembled; }
    /**
     * True for any stored energy, even less than an open cost.
     */
    public boolean hasPortalEnergy() { return energyStorage.getLongEnergyStored() > 0; }
    public long getEnergyStored() { return energyStorage.getLongEnergyStored(); }
    public boolean isPortalCreated() { return portalCreated; }

    /**
     * Ownership is tested against the 3x3 interior computed from the current facing.
     */
    public boolean isPortalPositionOwned(BlockPos portalPos) {
        return getPortalInteriorPositions().contains(portalPos);
    }

    /**
     * Turns this terminal into a return gateway pointing at frontPos in destinationLevel.
     */
    public void setReturnPortal(Level destinationLevel, BlockPos frontPos) {
        hasReturnPortal = true;
        returnPortalPos = frontPos;
        returnDimension = destinationLevel.m_46472_().m_135782_().toString();
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public boolean hasReturnPortal() { return hasReturnPortal; }
    public BlockPos getReturnPortalPos() { return returnPortalPos; }
    public String getReturnDimension() { return returnDimension; }

    /**
     * Scans a 5-wide, 5-tall plane along the right axis centred on the terminal: border cells must
     * be gateway frame, and the 3x3 interior must each pass m_60795_ or already be a gateway
     * portal.
     */
    private boolean checkStructure() {
        if (f_58857_ == null) return false;
        Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
        Direction right = facing.m_122427_();
        for (int r = -2; r <= 2; r++) {
            for (int y = 0; y <= 4; y++) {
                BlockPos checkPos = f_58858_.m_5484_(right, r).m_6630_(y);
                BlockState checkState = f_58857_.m_8055_(checkPos);
                // The terminal's own cell sits in the bottom row and is exempt from the frame
                // requirement.
                if (r == 0 && y == 0) {
                    if (!checkPos.equals(f_58858_)) return false;
                } else {
                    // Example: r = -2, y = 2 is on the side edge, so a frame block is required; r
                    // = 1, y = 2 is interior.
                    boolean isFrame = (y == 0 || y == 4 || r == -2 || r == 2);
                    if (isFrame) {
                        if (!checkState.m_60713_(ModBlocks.GATEWAY_FRAME.get())) return false;
                    } else {
                        if (!checkState.m_60795_() && !checkState.m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Yields the same nine cells that createPortalBlocks fills and removePortalBlocks clears.
     */
    private List<BlockPos> getPortalInteriorPositions() {
        List<BlockPos> inner = new ArrayList<>();
        Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
        Direction right = facing.m_122427_();
        for (int r = -1; r <= 1; r++) {
            for (int y = 1; y <= 3; y++) {
                inner.add(f_58858_.m_5484_(right, r).m_6630_(y));
            }
        }
        return inner;
    }

    /**
     * Fills interior cells with portal blocks, skipping occupied cells; the AXIS property is the
     * axis of the right direction so the portal lies in the frame's plane, and CHAOS follows the
     * current mode.
     */
    private void createPortalBlocks() {
        if (f_58857_ == null || f_58857_.m_5776_()) return;

        Direction facing = m_58900_().m_61143_(GatewayTerminalBlock.FACING);
        Direction right = facing.m_122427_();
        Direction.Axis axis = right.m_122434_();

        for (int r = -1; r <= 1; r++) {
            for (int y = 1; y <= 3; y++) {
                BlockPos pos = f_58858_.m_5484_(right, r).m_6630_(y);
                if (!f_58857_.m_8055_(pos).m_60795_() && !f_58857_.m_8055_(pos).m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                    continue;
                }

                f_58857_.m_7731_(pos, ModBlocks.GATEWAY_PORTAL.get().m_49966_()
                        .m_61124_(GatewayPortalBlock.AXIS, axis)
                        .m_61124_(GatewayPortalBlock.CHAOS, chaosGatewayMode), 3);
            }
        }
    }

    /**
     * Only gateway portal blocks are removed; anything else in the interior is left.
     */
    private void removePortalBlocks() {
        if (f_58857_ == null || f_58857_.m_5776_()) return;

        Direction facing = m_58900_().m_61143_(GatewayTerminalBlock.FACING);
        Direction right = facing.m_122427_();

        for (int r = -1; r <= 1; r++) {
            for (int y = 1; y <= 3; y++) {
                BlockPos pos = f_58858_.m_5484_(right, r).m_6630_(y);
                if (f_58857_.m_8055_(pos).m_60713_(ModBlocks.GATEWAY_PORTAL.get())) {
                    f_58857_.m_7471_(pos, false);
                }
            }
        }
    }

    /**
     * Also clears isAssembled, which stays false until the next tick rechecks the structure.
     */
    public void forceRemovePortal() {
        removePortalBlocks();
        portalCreated = false;
        isAssembled = false;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    /**
     * Both the side wrapper and the energy handle are invalidated so holders of them stop using
     * this entity.
     */
    @Override
    public void invalidateCaps() {
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyEnergy.invalidate();
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every capability passes through sideAccess.wrap, which receives the unwrapped result
        // from rawCapability.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    @NotNull
    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) return lazyEnergy.cast();
        return super.getCapability(cap, side);
    }

    /**
     * The return position is stored as a packed long, and each reality is written as one element
     * of a list.
     */
    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        nbt.m_128365_("energy", energyStorage.serializeNBT());
        nbt.m_128379_("isAssembled", isAssembled);
        nbt.m_128379_("portalCreated", portalCreated);
        nbt.m_128379_("hasReturnPortal", hasReturnPortal);
        nbt.m_128356_("returnPortalPos", returnPortalPos.m_121878_());
        nbt.m_128359_("returnDimension", returnDimension);
        nbt.m_128405_("scanProgress", scanProgress);
        nbt.m_128405_("selectedRealityIndex", selectedRealityIndex);
        nbt.m_128379_("chaosGatewayMode", chaosGatewayMode);
        ListTag realitiesList = new ListTag();
        for (RealityData reality : discoveredRealities) {
            realitiesList.add(reality.save());
        }
        nbt.m_128365_("discoveredRealities", realitiesList);
    }

    /**
     * Missing boolean and int keys read as false and 0, while energy, return position and return
     * dimension keep their current values when absent.
     */
    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        if (nbt.m_128441_("energy")) energyStorage.deserializeNBT(nbt.m_128423_("energy"));
        isAssembled = nbt.m_128471_("isAssembled");
        portalCreated = nbt.m_128471_("portalCreated");
        hasReturnPortal = nbt.m_128471_("hasReturnPortal");
        if (nbt.m_128441_("returnPortalPos")) {
            returnPortalPos = BlockPos.m_122022_(nbt.m_128454_("returnPortalPos"));
        }
        if (nbt.m_128441_("returnDimension")) {
            returnDimension = nbt.m_128461_("returnDimension");
        }
        chaosGatewayMode = nbt.m_128471_("chaosGatewayMode");
        scanProgress = nbt.m_128451_("scanProgress");
        selectedRealityIndex = nbt.m_128451_("selectedRealityIndex");
        // Cleared first so loading into an existing entity does not duplicate entries.
        discoveredRealities.clear();
        if (nbt.m_128441_("discoveredRealities")) {
            // 10 = compound tag type
            ListTag realitiesList = nbt.m_128437_("discoveredRealities", 10);
            for (int i = 0; i < realitiesList.size(); i++) {
                discoveredRealities.add(RealityData.load(realitiesList.m_128728_(i)));
            }
        }
    }

    /**
     * Removes one reality while keeping the selection on the same entry where possible: selected 3
     * with 1 deleted becomes 2.
     */
    public void deleteReality(int index) {
        if (index < 0 || index >= discoveredRealities.size()) return;

        discoveredRealities.remove(index);
        if (index < selectedRealityIndex) {
            selectedRealityIndex--;
        }

        // Clamps after deleting the last entries: with three realities and index 2 selected,
        // deleting 2 leaves size 2 and index 1; an empty list gives 0.
        if (selectedRealityIndex >= discoveredRealities.size()) {
            selectedRealityIndex = Math.max(0, discoveredRealities.size() - 1);
        }

        // The portal is torn down because the selection may now refer to another reality.
        if (portalCreated) {
            removePortalBlocks();
            portalCreated = false;
        }

        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public Component m_5446_() { return Component.m_237113_("Gateway Interface"); }

    @Override
    @Nullable
    public AbstractContainerMenu m_7208_(int pId, Inventory pPlayerInventory, Player pPlayer) {
        return new GatewayMenu(pId, pPlayerInventory, this, data);
    }
}
