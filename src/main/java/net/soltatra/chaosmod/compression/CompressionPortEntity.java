/*
 * Exposes item and energy capabilities on a port block that forward to the machine core the port
 * belongs to, so neighbours reach the core's inventories and energy store through it. owner()
 * finds that core and holds it in a weak cache, re-resolving through
 * CompressionMachineEntity.owner when the cached entity fails its checks. Both handler classes
 * call owner() on each operation and act empty or refusing when it yields null. The part read from
 * the block state decides which capability is offered, and toggleIO flips OUTPUT, which switches
 * the item handler between the core's input and output handlers.
 */
package net.soltatra.chaosmod.compression;

import java.lang.ref.WeakReference;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

public final class CompressionPortEntity extends BlockEntity {
    /**
     * Held weakly, so this reference alone does not keep the core reachable; it starts empty so
     * the first owner() call performs a lookup.
     */
    private WeakReference<CompressionMachineEntity> cached = new WeakReference<>(null);
    private LazyOptional<IItemHandler> items;
    private LazyOptional<BigEnergyStorage> energy;

    public CompressionPortEntity(BlockPos pos, BlockState state) {
        super(CompressionContent.PORT_ENTITY.get(), pos, state);
        createCaps();
    }

    /**
     * Also called from reviveCaps, because an optional that invalidateCaps has invalidated stays
     * invalid and must be replaced.
     */
    private void createCaps() {
        items = LazyOptional.of(Items::new);
        energy = LazyOptional.of(Power::new);
    }

    // Resolves the formed core that contains this port, re-looking it up when the cached one is stale.
    public CompressionMachineEntity owner() {
        // Returns null when f_58857_ is null, m_58901_ is true, m_46805_ fails for f_58858_, or
        // m_7702_ at f_58858_ is not this very instance, so a port that is not the current entity
        // at its own position forwards nothing.
        if (f_58857_ == null || m_58901_() || !f_58857_.m_46805_(f_58858_)
                || f_58857_.m_7702_(f_58858_) != this) return null;
        CompressionMachineEntity machine = cached.get();
        // The cached core is reused only while it passes the same kind of checks at its own
        // position; otherwise a fresh lookup replaces the cache, which may then hold null.
        if (machine == null || machine.m_58901_() || !f_58857_.m_46805_(machine.m_58899_())
                || f_58857_.m_7702_(machine.m_58899_()) != machine) {
            machine = CompressionMachineEntity.owner(f_58857_, f_58858_);
            cached = new WeakReference<>(machine);
        }
        // A resolved core still counts only when available() holds and its structure's states map
        // contains this port's position.
        return machine != null && machine.available()
                && machine.structure.states.containsKey(f_58858_) ? machine : null;
    }

    private CompressionPart part() {
        return CompressionStructure.part(m_58900_());
    }

    public boolean isOutput() {
        return CompressionStructure.output(m_58900_());
    }

    /**
     * Returns the OUTPUT value after the flip; when f_58857_ is null, f_46443_ is set, or the part
     * is not an item port, nothing changes and the current isOutput() is returned.
     */
    public boolean toggleIO() {
        CompressionPart part = part();
        if (f_58857_ == null || f_58857_.f_46443_ || part == null || !part.itemPort()) return isOutput();
        BlockState before = m_58900_();
        BlockState next = before.m_61122_(CompressionBlock.OUTPUT);
        // The core is looked up directly rather than through owner(), and before the state write,
        // so its record can be compared against the old state.
        CompressionMachineEntity core = CompressionMachineEntity.owner(f_58857_, f_58858_);
        // This local boolean shadows the weak-reference field of the same name; it is true only
        // when the core's recorded state for this position equals the state before the toggle.
        boolean cached = core != null && core.available()
                && before.equals(core.structure.states.get(f_58858_));
        CompressionStructure.aligned(() -> f_58857_.m_7731_(f_58858_, next, 3));
        if (core != null) {
            // On a match the core's record is patched in place with refreshPort and dirty is
            // cleared; on a mismatch dirty is set to true instead.
            if (cached) {
                core.structure.refreshPort(f_58858_, next);
                core.dirty = false;
            } else {
                core.dirty = true;
            }
            core.m_6596_();
        }
        m_6596_();
        return next.m_61143_(CompressionBlock.OUTPUT);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // part() is read on every query, so a change of block state takes effect without
        // rebuilding the optionals; the side argument is ignored for both capabilities.
        if (cap == ForgeCapabilities.ITEM_HANDLER && part() != null && part().itemPort()) return items.cast();
        if (cap == ForgeCapabilities.ENERGY && part() == CompressionPart.ENERGY) return energy.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        items.invalidate();
        energy.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        createCaps();
    }

    /**
     * Nine slots are always advertised, but each call re-resolves the target and bounds-checks the
     * slot against the target's own count, so out-of-range slots read as empty and insertions come
     * back whole.
     */
    private final class Items implements IItemHandler {
        private IItemHandler target() {
            var machine = owner();
            return machine == null ? null : isOutput() ? machine.output : machine.input;
        }

        @Override
        public int getSlots() {
            return 9;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            IItemHandler target = target();
            return target == null || slot < 0 || slot >= target.getSlots()
                    ? ItemStack.f_41583_ : target.getStackInSlot(slot).m_41777_();
        }

        @Override
        public int getSlotLimit(int slot) {
            // Depends only on the OUTPUT flag: slot 3 gives 64 for an output port, while an input
            // port gives 64 only for slot 0 and 0 for any other slot.
            return slot < 0 || slot >= (isOutput() ? 9 : 1) ? 0 : 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            IItemHandler target = target();
            return target != null && slot >= 0 && slot < target.getSlots()
                    && target.isItemValid(slot, stack);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            IItemHandler target = target();
            return target == null || slot < 0 || slot >= target.getSlots()
                    ? stack : target.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            IItemHandler target = target();
            // A non-positive amount returns ItemStack.f_41583_ without calling the target.
            return target == null || slot < 0 || slot >= target.getSlots() || amount <= 0
                    ? ItemStack.f_41583_ : target.extractItem(slot, amount, simulate);
        }
    }

    // Forwards received energy to the owning core; never gives energy out.
    private final class Power extends BigEnergyStorage {
        Power() {
            super(0, 1, 0);
        }

        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            CompressionMachineEntity machine = owner();
            if (machine == null || maxReceive <= 0) return 0;
            long accepted = machine.energy.receiveEnergyLong(maxReceive, simulate);
            // Only a real, nonzero transfer calls m_6596_ on the core, so simulated offers leave
            // it unmarked.
            if (!simulate && accepted > 0) machine.m_6596_();
            return accepted;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return (int) receiveEnergyLong(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public long extractEnergyLong(long maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public long getLongEnergyStored() {
            CompressionMachineEntity machine = owner();
            return machine == null ? 0 : machine.getLongEnergyStored();
        }

        @Override
        public long getLongMaxEnergyStored() {
            CompressionMachineEntity machine = owner();
            return machine == null ? 0 : machine.getLongMaxEnergyStored();
        }

        @Override
        public int getEnergyStored() {
            // Clamped before narrowing, so a core holding 3,000,000,000 reports 2,147,483,647
            // instead of a wrapped negative value.
            return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored());
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored());
        }
    }
}
