/*
 * Holds energy, a requested chunk span (size) and forcedSize, the span whose tickets are currently
 * held. Each tick reports to MachineControl. For an anchor, it spends cost() energy and keeps
 * tickets matching size, releasing them when disconnected, unpowered or at an unavailable rift
 * position. Tickets are removed using forcedSize, so a size change drops the old square before
 * adding the new one.
 */
package net.soltatra.chaosmod.machine;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ModBlockEntities;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.world.reality.RealityStabilityEvents;
import net.soltatra.chaosmod.world.reality.RealityStabilitySavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.energy.IEnergyStorage;

/** Machine entity; as a dimensional anchor it spends energy each tick to keep a square of chunks force-loaded. */
public class InfrastructureEntity extends BlockEntity implements IEnergyBE {
    private final BigEnergyStorage energy;
    private LazyOptional<IEnergyStorage> cap;
    private int size = 3;
    private int forcedSize;

    public InfrastructureEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INFRASTRUCTURE.get(), pos, state);
        // Anchor states pass 256,000,000 and 16,000,000 as the first two numeric arguments; any
        // other state passes zero for both.
        energy = new BigEnergyStorage(this, state.m_60713_(ModBlocks.DIMENSIONAL_ANCHOR.get()) ? 256_000_000L : 0L, state.m_60713_(ModBlocks.DIMENSIONAL_ANCHOR.get()) ? 16_000_000L : 0L, 0L);
        cap = LazyOptional.of(() -> energy);
    }

    public boolean anchor() { return m_58900_().m_60713_(ModBlocks.DIMENSIONAL_ANCHOR.get()); }
    public int range() { return size; }
    /**
     * Releasing first drops the old square; the value is clamped to 3..10 (12 becomes 10, 1
     * becomes 3), and the next tick re-adds tickets.
     */
    public void range(int radius) { release(); size = Math.max(3, Math.min(10, radius)); m_6596_(); }
    /**
     * The cost grows with the cube of size: 27,000 at 3, 1,000,000 at 10.
     */
    public long cost() { return anchor() ? 1_000L * size * size * size : 0L; }

    /** Keeps the chunks force-loaded while enabled and powered, and records the work for the panel. */
    public void tick() {
        if (f_58857_.f_46443_) return;
        // This runs before the anchor check, so non-anchor machines still report to MachineControl
        // each tick.
        boolean connected = MachineControl.tick(this);
        if (!anchor()) return;
        if (!connected || !energy.consumeInternal(cost())) { release(); return; }
        if (RealityStabilityEvents.isRift(f_58857_) && RealityStabilitySavedData.get((ServerLevel) f_58857_).unavailable(f_58858_)) {
            release();
            return;
        }
        // Steady ticks add no tickets; re-forcing happens only after range(int), a release, or a
        // load with a different ForcedRange.
        if (forcedSize != size) {
            release();
            tickets(size, true);
            forcedSize = size;
        }
        MachineControl.worked(this);
        m_6596_();
    }

    /** Adds or removes forced-chunk tickets for a span-by-span square around this block's chunk. */
    private void tickets(int span, boolean add) {
        if (f_58857_ instanceof ServerLevel server) {
            ChunkPos center = new ChunkPos(f_58858_);
            // Offsets run from -(span/2) to span - span/2 - 1. Span 3 gives -1..1 and span 4 gives
            // -2..1, so even spans reach one chunk further toward negative x and z.
            for (int x = -(span / 2); x < span - span / 2; x++) for (int z = -(span / 2); z < span - span / 2; z++) {
                ForgeChunkManager.forceChunk(server, "chaosmod", f_58858_, center.f_45578_ + x, center.f_45579_ + z, add, true);
            }
        }
    }

    public void release() {
        // The guard makes repeated calls, as on every unpowered tick, do nothing once the tickets
        // are gone.
        if (forcedSize > 0) {
            tickets(forcedSize, false);
            forcedSize = 0;
            m_6596_();
        }
    }

    public static void registerTickets() {
        ForgeChunkManager.setForcedChunkLoadingCallback("chaosmod", (level, helper) -> {
            for (BlockPos pos : helper.getBlockTickets().keySet()) {
                BlockEntity entity = level.m_7702_(pos);
                // A saved ticket survives only if the block is still an anchor with enough stored
                // energy for one tick's cost and Enabled set in its MachineControl state.
                if (!(entity instanceof InfrastructureEntity machine) || !machine.anchor() || machine.getLongEnergyStored() < machine.cost() || !MachineControl.state(machine).m_128471_("Enabled")) {
                    helper.removeAllTickets(pos);
                }
            }
        });
    }

    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Energy", energy.serializeNBT()); tag.m_128405_("Range", size); tag.m_128405_("ForcedRange", forcedSize); }
    /**
     * ForcedRange is restored so release can remove tickets carried over from before the save.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); energy.deserializeNBT(tag.m_128423_("Energy")); size = Math.max(3, Math.min(10, tag.m_128451_("Range"))); forcedSize = tag.m_128451_("ForcedRange"); }
    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) { return capability == ForgeCapabilities.ENERGY ? cap.cast() : super.getCapability(capability, side); }
    @Override public void invalidateCaps() { super.invalidateCaps(); cap.invalidate(); }
    /**
     * A new LazyOptional is needed because invalidateCaps invalidated the previous one.
     */
    @Override public void reviveCaps() { super.reviveCaps(); cap = LazyOptional.of(() -> energy); }
    @Override public void setClientEnergy(long value) { energy.setEnergy(value); }
    @Override public long getLongEnergyStored() { return energy.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energy.getLongMaxEnergyStored(); }
}
