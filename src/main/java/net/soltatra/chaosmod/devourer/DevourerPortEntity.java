/*
 * Exposes one block of a multiblock devourer machine as a Forge energy endpoint that holds no
 * energy of its own. The block's DevourerPart sets its role. INTAKE ports accept energy and pass
 * it to the owning DevourerMachineEntity. ENERGY_PORT ports give out energy from the pedestal
 * channel the owner maps to this position. Every other part exposes no energy capability. The
 * owner is found lazily by resolveOwner and held weakly, so each transfer re-checks that the
 * cached machine still exists and still claims this port.
 */
package net.soltatra.chaosmod.devourer;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DevourerPortEntity extends BlockEntity {
    /**
     * Starts empty, so the first resolveOwner call always runs the search. A WeakReference does
     * not keep the machine alive; once it is collected, get() returns null and a new search
     * follows.
     */
    private WeakReference<DevourerMachineEntity> cachedOwner = new WeakReference<>(null);
    private LazyOptional<BigEnergyStorage> energyCap;

    public DevourerPortEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) DevourerContent.PORT_ENTITY.get(), pos, state);
        createCaps();
    }

    private void createCaps() {
        // Each call builds a new handler. reviveCaps relies on this because an invalidated
        // LazyOptional stays invalid.
        this.energyCap = LazyOptional.of(PortEnergyHandler::new);
    }

    public DevourerPart getPart() {
        // Read on every call rather than stored, so the part follows the block currently returned
        // by m_58900_(). Any block that is not a DevourerBlock counts as CASING.
        if (m_58900_().m_60734_() instanceof DevourerBlock db) return db.part;
        return DevourerPart.CASING;
    }

    @Nullable
    public DevourerMachineEntity resolveOwner() {
        // Returns null without searching when f_58857_ is null, when m_58901_() is true, or when
        // f_58857_.m_46805_(f_58858_) is false.
        if (f_58857_ == null || m_58901_() || !f_58857_.m_46805_(f_58858_)) return null;

        DevourerMachineEntity owner = cachedOwner.get();
        // The cached machine is reused only if it is present, its m_58901_() is false and it still
        // claims this position. A null search result is cached too, which just means the next call
        // searches again.
        if (owner == null || owner.m_58901_() || !owner.ownsPortPosition(f_58858_)) {
            owner = DevourerMachineEntity.findOwnerForPort(f_58857_, f_58858_);
            cachedOwner = new WeakReference<>(owner);
        }
        return owner;
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        DevourerPart part = getPart();
        // Checked per call, so the capability appears or disappears as the part changes. Both
        // energy parts share one handler, whose canReceive and canExtract split the direction.
        if (cap == ForgeCapabilities.ENERGY
                && (part == DevourerPart.ENERGY_PORT || part == DevourerPart.INTAKE)) {
            return energyCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (energyCap != null) energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        createCaps();
    }

    private final class PortEnergyHandler extends BigEnergyStorage {
        PortEnergyHandler() {
            // The capacity and rates passed here are not what callers see, because every override
            // below forwards to the owner.
            super(DevourerConfig.energyCapacity(),
                  DevourerConfig.pedestalThroughputPerTick(),
                  DevourerConfig.pedestalThroughputPerTick());
        }

        @Override public boolean canReceive() { return getPart() == DevourerPart.INTAKE; }
        @Override public boolean canExtract() { return getPart() == DevourerPart.ENERGY_PORT; }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            if (!canReceive() || maxReceive <= 0) return 0L;
            DevourerMachineEntity owner = resolveOwner();
            return owner != null ? owner.receiveThroughIntake(maxReceive, simulate) : 0L;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Widens the int argument, then clamps the long result. For example, an owner
            // accepting 3,000,000,000 is reported as 2,147,483,647.
            return (int) Math.min(Integer.MAX_VALUE, receiveEnergyLong(maxReceive, simulate));
        }

        @Override
        public long extractEnergyLong(long maxExtract, boolean simulate) {
            if (!canExtract() || maxExtract <= 0) return 0L;
            DevourerMachineEntity owner = resolveOwner();
            if (owner == null) return 0L;
            // A negative index means the owner maps no pedestal channel to this port, so nothing
            // is extracted.
            int channelIdx = owner.getPedestalChannelForPort(f_58858_);
            if (channelIdx < 0) return 0L;
            return owner.extractFromPedestalChannel(channelIdx, maxExtract, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) Math.min(Integer.MAX_VALUE, extractEnergyLong(maxExtract, simulate));
        }

        @Override public long getLongEnergyStored() {
            DevourerMachineEntity owner = resolveOwner();
            return owner != null ? owner.energy.getLongEnergyStored() : 0L;
        }

        @Override public long getLongMaxEnergyStored() {
            DevourerMachineEntity owner = resolveOwner();
            // With no owner, the port reports zero stored but the configured capacity as its
            // maximum.
            return owner != null ? owner.energy.getLongMaxEnergyStored() : DevourerConfig.energyCapacity();
        }

        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    }
}
