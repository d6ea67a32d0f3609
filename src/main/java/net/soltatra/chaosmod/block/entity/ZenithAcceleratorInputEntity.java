/*
 * Runs a particle accelerator from its input block, on the server only. Each tick it re-validates
 * the ring, applies the enable, permission, fuel and power gates, and then advances an
 * AcceleratorCycle. While the cycle orbits it uses up fuel bars from a one-slot inventory and
 * 8,000,000 energy per working tick. On a collision at half charge or more it pays energy to the
 * center rod and drops condensate there. The cycle, beamItem, consumptionBuffer and
 * operationEnabled are shared by tick, the item handler rules, the menu data and save/load, and
 * load clears structure state so the next tick re-checks the ring.
 */
package net.soltatra.chaosmod.block.entity;

import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.ProgressionEnergy;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.screen.ZenithAcceleratorMenu;
import net.soltatra.chaosmod.world.AcceleratorCycle;
import net.soltatra.chaosmod.world.AcceleratorLayout;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZenithAcceleratorInputEntity extends BlockEntity implements MenuProvider, IEnergyBE {

    /**
     * Number of int slots displayData exposes; get answers indexes 0 to 20 and returns 0 for any
     * other index.
     */
    public static final int DISPLAY_COUNT = 21;

    /**
     * Toggle set from outside through setOperationEnabled; load treats a tag without this key as
     * enabled.
     */
    private boolean operationEnabled;
    /**
     * Set when a failing cycle ends in tick and cleared when a new cycle starts; displayData index
     * 20 shows it as 2.
     */
    private boolean failedCycle;

    public boolean operationEnabled() {
        return operationEnabled;
    }

    /**
     * Turning on is refused while a cycle is still active, for example one winding down after
     * being turned off. Turning off during CHARGING resets at once and discards the beam and
     * buffer; in later stages it only requests a stop, so tick lets the cycle finish.
     */
    public void setOperationEnabled(boolean enabled) {
        if (enabled && !operationEnabled && cycle.active()) return;
        operationEnabled = enabled;
        if (!enabled) {
            if (cycle.stage() == AcceleratorCycle.Stage.CHARGING) resetMachine(); else cycle.requestStop();
        }
        setChanged();
    }

    /**
     * Fraction of fuel cost carried between ticks; whole units are taken from the slot and the
     * rest stays here, and load rejects values outside 0 to below 1.
     */
    private float consumptionBuffer = 0f;
    /**
     * Energy drawn in the current tick, zeroed at the start of tick and set to 8,000,000 on a
     * powered working tick; shown as two 16-bit halves at indexes 17 and 18.
     */
    private int actualConsumption;
    private boolean isAssembled = false;
    /**
     * Set by checkStructure, and not null only while isAssembled is true.
     */
    private BlockPos rodPos = null;

    private final AcceleratorCycle cycle = new AcceleratorCycle();

    /**
     * Both receive paths mark the block entity dirty only after a real, non-simulated transfer
     * that accepted energy, so stored energy gets saved without dirtying on queries.
     */
    private final BigEnergyStorage energyStorage = new BigEnergyStorage(this, 512_000_000L, 32_000_000L, 0L) {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            if (!simulate && received > 0) ZenithAcceleratorInputEntity.this.setChanged();
            return received;
        }
        @Override
        public long receiveEnergyLong(long maxReceive, boolean simulate) {
            long received = super.receiveEnergyLong(maxReceive, simulate);
            if (!simulate && received > 0) ZenithAcceleratorInputEntity.this.setChanged();
            return received;
        }
    };

    private LazyOptional<IEnergyStorage> lazyEnergy = LazyOptional.empty();

    private ItemStack beamItem = ItemStack.EMPTY;

    private boolean structureChecked = false;
    private AcceleratorLayout.Error structureError = AcceleratorLayout.Error.MISSING_ROD;

    public final ContainerData displayData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Zero means not assembled, so each stage is reported as its ordinal plus one to
                // stay distinct from that.
                case 0 -> !isAssembled ? 0 : cycle.stage().ordinal() + 1;
                case 1 -> structureError.ordinal();
                // Speed as a percent of 1.5; for example speed 0.75 gives 50.
                case 2 -> (int) (cycle.speed() / 1.5 * 100);
                // Fill percent of the 512,000,000 capacity; 256,000,000 stored gives 50.
                case 3 -> (int) (energyStorage.getLongEnergyStored() * 100L / 512_000_000L);
                // Low-power flag for the same 8,000,000 threshold that tick needs before it draws
                // energy.
                case 4 -> energyStorage.getLongEnergyStored() < 8_000_000L ? 1 : 0;
                // Mirrors the stop condition in tick: active, charge below half and an empty slot.
                case 5 -> cycle.active() && cycle.charge() < 0.5 && itemHandler.getStackInSlot(0).isEmpty() ? 1 : 0;
                case 6 -> ProgressionEnergy.collisionYield(beamItem.is(ModItems.ZENITH_BAR.get()), cycle.charge());
                case 7 -> cycle.releasing() || cycle.stage() == AcceleratorCycle.Stage.INJECTION ? 1 : 0;
                // stored energy is synced as four 16-bit parts
                case 8, 9, 10, 11 -> (int) (energyStorage.getLongEnergyStored() >>> ((index - 8) * 16) & 0xFFFFL);
                case 12 -> operationEnabled ? 1 : 0;
                case 13 -> (int) (cycle.charge() * 100);
                // Rounded collector fill, or -1 when getCollectorEnergyPercent cannot read the
                // rod.
                case 14 -> (int) Math.round(getCollectorEnergyPercent());
                // Checks the loaded beam item first and falls back to the slot only when no beam
                // is loaded.
                case 15 -> (!beamItem.isEmpty() ? beamItem : itemHandler.getStackInSlot(0)).is(ModItems.ZENITH_BAR.get()) ? 1 : 0;
                case 16 -> MachineControl.state(ZenithAcceleratorInputEntity.this).getBoolean("Allowed") ? 1 : 0;
                case 17, 18 -> actualConsumption >>> ((index - 17) * 16) & 0xFFFF;
                case 19 -> cycle.countdown();
                // 1 while the beam is failing, 2 after a failed cycle has ended, otherwise 0.
                case 20 -> cycle.failing() ? 1 : failedCycle ? 2 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            return DISPLAY_COUNT;
        }
    };

    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Only zenith bars fit; while a cycle with a loaded beam is active, the stack must
            // also match the beam item and its tags.
            return stack.is(ModItems.ZENITH_BAR.get()) && (!cycle.active() || beamItem.isEmpty() || ItemStack.isSameItemSameTags(stack, beamItem));
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            if (!isItemValid(slot, stack)) {
                return stack;
            }

            return super.insertItem(slot, stack, simulate);
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Blocks outside extraction for the whole cycle; tick itself shrinks the stack
            // directly and bypasses this.
            if (cycle.active()) return ItemStack.EMPTY;
            return super.extractItem(slot, amount, simulate);
        }
    };
    private LazyOptional<IItemHandler> lazyItemHandler = LazyOptional.empty();

    public ZenithAcceleratorInputEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ZENITH_INPUT_BE.get(), pos, blockState);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Zenith Accelerator Input");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new ZenithAcceleratorMenu(id, inv, this);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) return;
        if (!(level instanceof ServerLevel server)) return;

        actualConsumption = 0;
        // Checked every tick until the first check and while a cycle runs, otherwise once per 20
        // game ticks.
        if (!structureChecked || cycle.active() || level.getGameTime() % 20L == 0) checkStructure();
        // An unassembled ring drops any cycle in progress, and its beam, at once.
        if (!isAssembled || rodPos == null) {
            resetMachine();
            return;
        }

        // When not allowed or turned off, an idle machine stays idle and a charging one resets. A
        // later stage only gets a stop request and falls through, so the rest of tick winds it
        // down.
        boolean allowed = MachineControl.tick(this);
        if (!allowed || !operationEnabled) {
            if (!cycle.active()) return;
            if (cycle.stage() == AcceleratorCycle.Stage.CHARGING) {
                resetMachine();
                return;
            }
            cycle.requestStop();
        }
        ItemStack fuel = itemHandler.getStackInSlot(0);
        // Because && binds tighter than ||, this stops on a slot item that no longer fits the
        // beam, or on an empty slot while charge is under 0.5.
        if (cycle.active() && (!fuel.isEmpty() && !itemHandler.isItemValid(0, fuel) || fuel.isEmpty() && cycle.charge() < 0.5)) {
            cycle.requestStop();
        }

        // Power means enough stored for one full 8,000,000 draw; an unpowered cycle past CHARGING
        // keeps ticking without drawing, until its stop completes.
        boolean powered = energyStorage.getLongEnergyStored() >= 8_000_000L;
        if (!powered) {
            if (!cycle.active()) return;
            if (cycle.stage() == AcceleratorCycle.Stage.CHARGING) {
                resetMachine();
                return;
            }
            cycle.requestStop();
        }

        // A failing beam only advances and shows one particle at its orbit position; it uses no
        // fuel or energy and does not report work. When it ends, the machine resets and records
        // the failure.
        if (cycle.failing()) {
            AcceleratorCycle.Motion motion = cycle.tick();
            Vec3 end = AcceleratorLayout.orbit(pos, state.getValue(BlockStateProperties.HORIZONTAL_FACING), motion.to());
            server.sendParticles(ParticleTypes.END_ROD, end.x, end.y, end.z, 1, 0, 0, 0, 0);
            if (!cycle.active()) {
                resetMachine();
                failedCycle = true;
            }
            setChanged();
            return;
        }

        if (!cycle.active()) {
            // A new cycle needs a valid item in the slot; beamItem is a one-count copy, and the
            // slot is not shrunk here.
            if (fuel.isEmpty() || !itemHandler.isItemValid(0, fuel)) return;
            beamItem = fuel.copy();
            beamItem.setCount(1);
            failedCycle = false;
            cycle.start();
        }

        // Outside injection and release, an empty slot releases the beam once charge is at least
        // half. Below half, the tick returns before drawing energy. A different item in the slot
        // aborts the cycle.
        if (cycle.stage() != AcceleratorCycle.Stage.INJECTION && !cycle.releasing()) {
            if (fuel.isEmpty()) {
                if (cycle.charge() < 0.5) return;
                cycle.release();
            } else if (!ItemStack.isSameItemSameTags(fuel, beamItem)) {
                resetMachine();
                return;
            }

            // Fuel is spent only while orbiting below full charge. For example, a cost of 0.3 per
            // tick fills the buffer to 0.3, 0.6, 0.9 and then 1.2, which takes one bar and leaves
            // 0.2. If the slot holds fewer bars than owed, the owed units are dropped from the
            // buffer and this tick skips energy use and cycle advance.
            if (cycle.stage() == AcceleratorCycle.Stage.ORBIT && !cycle.releasing() && cycle.charge() < 1) {
                consumptionBuffer += ProgressionEnergy.acceleratorMaterialCost(beamItem.is(ModItems.ZENITH_BAR.get()), cycle.charge());
                int count = (int) consumptionBuffer;
                if (count > 0) {
                    if (fuel.getCount() < count) {
                        consumptionBuffer -= count;
                        return;
                    }
                    fuel.shrink(count);
                    consumptionBuffer -= count;
                }
            }
        }

        if (powered) {
            energyStorage.consumeInternal(8_000_000L);
            actualConsumption = 8_000_000;
        }
        // Reported on every working tick, even an unpowered wind-down tick that drew no energy.
        MachineControl.worked(this);

        // Charge is read before advancing, so the collision payout uses the charge that the beam
        // carried into this tick.
        double collisionCharge = cycle.charge();
        AcceleratorCycle.Motion motion = cycle.tick();
        // Releases the beam as soon as the fuel runs out or the charge reaches full.
        if (fuel.isEmpty() || cycle.charge() >= 1) cycle.release();
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (motion.stage() == AcceleratorCycle.Stage.ORBIT || motion.stage() == AcceleratorCycle.Stage.INJECTION) {
            // Places one particle per 0.2 of progress, with at least one. For example, from 1.0 to
            // 1.5 gives ceil(2.5) = 3 points, at about 1.167, 1.333 and 1.5; only the last point
            // also shows the beam item.
            int samples = Math.max(1, (int) Math.ceil((motion.to() - motion.from()) / 0.2D));
            for (int i = 1; i <= samples; i++) {
                double progress = motion.from() + (motion.to() - motion.from()) * i / samples;
                Vec3 pos2 = motion.stage() == AcceleratorCycle.Stage.ORBIT ? AcceleratorLayout.orbit(pos, facing, progress) : AcceleratorLayout.injection(pos, facing, progress);
                server.sendParticles(ParticleTypes.END_ROD, pos2.x, pos2.y, pos2.z, 1, 0, 0, 0, 0);
                if (i == samples) server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, beamItem), pos2.x, pos2.y, pos2.z, 1, 0, 0, 0, 0);
            }
        }
        // Collisions below half charge pay nothing. Any paying collision resets the machine, even
        // when no rod entity is found at rodPos.
        if (motion.collision() && collisionCharge >= 0.5) {
            if (level.getBlockEntity(rodPos) instanceof CenterAcceleratorRodEntity rod) {
                boolean bar = beamItem.is(ModItems.ZENITH_BAR.get());
                rod.receiveBurstEnergy(ProgressionEnergy.collisionRecovery(collisionCharge));
                int remaining = ProgressionEnergy.collisionYield(bar, collisionCharge);
                // Splits the yield into stacks no larger than the condensate's max stack size;
                // with a yield of 150 and a max of 64, that drops 64, 64 and 22.
                while (remaining > 0) {
                    int count = Math.min(remaining, ModItems.REALITY_CONDENSATE.get().getMaxStackSize());
                    ItemEntity drop = new ItemEntity(server, rodPos.getX() + 0.5D, rodPos.getY() + 1.1D, rodPos.getZ() + 0.5D, new ItemStack(ModItems.REALITY_CONDENSATE.get(), count));
                    drop.setDeltaMovement(0D, 0.12D, 0D);
                    drop.setNoPickUpDelay();
                    server.addFreshEntity(drop);
                    remaining -= count;
                }
                server.sendParticles(ParticleTypes.EXPLOSION, rodPos.getX() + 0.5D, rodPos.getY() + 0.3125D, rodPos.getZ() + 0.5D, 1, 0, 0, 0, 0);
                level.playSound(null, rodPos, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 1.5F, 1.2F);
            }
            resetMachine();
        }
        setChanged();
    }

    /**
     * Clears the cycle, beam and buffer but leaves the slot contents, operationEnabled and
     * failedCycle alone. It marks the entity dirty only when something was actually set, so idle
     * ticks that call it do not dirty the entity.
     */
    private void resetMachine() {
        boolean changed = cycle.active() || !beamItem.isEmpty() || consumptionBuffer != 0f;
        cycle.reset();
        beamItem = ItemStack.EMPTY;
        consumptionBuffer = 0f;
        if (changed) setChanged();
    }

    @Override
    public void setClientEnergy(long energy) {
        energyStorage.setEnergy(energy);
    }

    @Override
    public long getLongEnergyStored() {
        return energyStorage.getLongEnergyStored();
    }

    @Override
    public long getLongMaxEnergyStored() {
        return energyStorage.getLongMaxEnergyStored();
    }

    public int getInputCount() {
        return itemHandler.getStackInSlot(0).getCount();
    }

    public double getBeamCharge() {
        return cycle.charge();
    }

    /**
     * Lets outside code end the charging early; tick then handles the release like any other.
     */
    public void releaseBeam() {
        cycle.release();
    }

    public double getCollectorEnergyPercent() {
        // Returns -1 when there is no level or rod, or the rod's chunk is not loaded; the
        // instanceof test below also gives -1 for a non-energy block or zero capacity. A rod
        // holding 25 of 100 gives 25.
        if (level == null || rodPos == null || !level.hasChunkAt(rodPos)) return -1D;
        return level.getBlockEntity(rodPos) instanceof IEnergyBE energy && energy.getLongMaxEnergyStored() > 0 ? 100D * energy.getLongEnergyStored() / energy.getLongMaxEnergyStored() : -1D;
    }

    public boolean isRunning() {
        return cycle.active();
    }

    private AcceleratorLayout.Piece readPiece(BlockPos pipePos) {
        // Positions in unloaded chunks read as OTHER with no facing, so the ring counts as broken
        // instead of reading those blocks.
        if (!level.hasChunkAt(pipePos)) return new AcceleratorLayout.Piece(AcceleratorLayout.Kind.OTHER, null);
        BlockState state = level.getBlockState(pipePos);
        AcceleratorLayout.Kind kind = state.isAir() ? AcceleratorLayout.Kind.AIR : state.is(ModBlocks.CENTER_ACCELERATOR_ROD.get()) ? AcceleratorLayout.Kind.ROD :
                state.is(ModBlocks.ZENITH_ACCELERATOR.get()) ? AcceleratorLayout.Kind.STRAIGHT :
                        state.is(ModBlocks.ZENITH_ACCELERATOR_CURVE.get()) ? AcceleratorLayout.Kind.CORNER :
                                state.is(ModBlocks.ZENITH_ACCELERATOR_INPUT.get()) ? AcceleratorLayout.Kind.INPUT : AcceleratorLayout.Kind.OTHER;
        // Blocks without a horizontal facing, such as air, get a null facing.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
        return new AcceleratorLayout.Piece(kind, facing);
    }

    /**
     * Validation runs against this block's facing, and rodPos is derived only from a layout with
     * no error.
     */
    private void checkStructure() {
        boolean wasAssembled = isAssembled;
        Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        structureError = AcceleratorLayout.validate(worldPosition, facing, this::readPiece);
        isAssembled = structureError == AcceleratorLayout.Error.NONE;
        rodPos = isAssembled ? AcceleratorLayout.center(worldPosition, facing) : null;
        structureChecked = true;
        // Fireworks show only on the change from unassembled to assembled, not on every successful
        // check.
        if (!wasAssembled && isAssembled && level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.FIREWORK, rodPos.getX() + 0.5D, rodPos.getY() + 0.5D, rodPos.getZ() + 0.5D, 12, 0.3D, 0.2D, 0.3D, 0.02D);
        }
        if (wasAssembled != isAssembled) setChanged();
    }

    /**
     * Spills only the real slot contents; beamItem is a copy and is not dropped.
     */
    public void drops() {
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.setItem(i, itemHandler.getStackInSlot(i));
        }

        Containers.dropContents(this.level, this.worldPosition, inventory);
    }

    private final MachineSideAccess sideAccess = new MachineSideAccess(this);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Every capability, including the parent's, goes through sideAccess.wrap with the
        // requested side.
        return sideAccess.wrap(cap, side, rawCapability(cap, side));
    }

    private <T> LazyOptional<T> rawCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if(cap == ForgeCapabilities.ITEM_HANDLER) {
            return lazyItemHandler.cast();
        } else if (cap == ForgeCapabilities.ENERGY) {
            return lazyEnergy.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Handlers are exposed only after onLoad; before that both optionals are empty.
        lazyItemHandler = LazyOptional.of(() -> itemHandler);
        lazyEnergy = LazyOptional.of(() -> energyStorage);
    }

    @Override
    public void invalidateCaps()  {
        // The side wrapper is invalidated along with the raw optionals, so cached side views stop
        // resolving too.
        sideAccess.invalidate();
        super.invalidateCaps();
        lazyItemHandler.invalidate();
        lazyEnergy.invalidate();
    }

    @Override
    protected void saveAdditional(CompoundTag nbt) {
        super.saveAdditional(nbt);
        nbt.put("inventory", itemHandler.serializeNBT());
        nbt.put("energyData", energyStorage.serializeNBT());
        // Marks the current cycle format; load restores cycle fields only when this is exactly 2.
        nbt.putInt("cycleVersion", 2);
        nbt.putBoolean("OperationEnabled", operationEnabled);
        nbt.putBoolean("releasing", cycle.releasing());
        nbt.putBoolean("FailingBeam", cycle.failing());
        nbt.putBoolean("FailedCycle", failedCycle);
        nbt.putString("stage", cycle.stage().name());
        nbt.putInt("countdown", cycle.countdown());
        nbt.putDouble("speed", cycle.speed());
        nbt.putDouble("distance", cycle.distance());
        nbt.put("beamItem", beamItem.save(new CompoundTag()));
        nbt.putFloat("consumptionBuffer", consumptionBuffer);
    }

    @Override
    public void load(CompoundTag nbt) {
        super.load(nbt);
        operationEnabled = !nbt.contains("OperationEnabled") || nbt.getBoolean("OperationEnabled");
        itemHandler.deserializeNBT(nbt.getCompound("inventory"));
        energyStorage.deserializeNBT(nbt.getCompound("energyData"));
        energyStorage.setEnergy(energyStorage.getLongEnergyStored());
        failedCycle = nbt.getBoolean("FailedCycle");

        // Clearing first means a tag without the marker, or with an unknown stage, loads as an
        // idle machine.
        cycle.reset();
        beamItem = ItemStack.EMPTY;
        consumptionBuffer = 0f;
        if (nbt.getInt("cycleVersion") == 2) try {
            cycle.restore(AcceleratorCycle.Stage.valueOf(nbt.getString("stage")), nbt.getInt("countdown"), nbt.getDouble("speed"), nbt.getDouble("distance"));
            // restore takes only stage, countdown, speed and distance, so a releasing or failing
            // beam, or an injection below half charge, is brought back as a stop request.
            if (nbt.getBoolean("releasing") || nbt.getBoolean("FailingBeam") || cycle.stage() == AcceleratorCycle.Stage.INJECTION && cycle.charge() < 0.5) cycle.requestStop();
            beamItem = ItemStack.of(nbt.getCompound("beamItem"));
            consumptionBuffer = nbt.getFloat("consumptionBuffer");
            // A missing or unfit beam item, or a buffer outside 0 to below 1, discards the
            // restored cycle.
            if (beamItem.isEmpty() || !itemHandler.isItemValid(0, beamItem) || !Float.isFinite(consumptionBuffer) || consumptionBuffer < 0 || consumptionBuffer >= 1) resetMachine();
        } catch (IllegalArgumentException ignored) {
            resetMachine();
        }
        // Applies the same rule as setOperationEnabled for a machine saved as turned off.
        if (!operationEnabled && cycle.active()) if (cycle.stage() == AcceleratorCycle.Stage.CHARGING) resetMachine(); else cycle.requestStop();
        // Structure state is not saved, so it is cleared and the next tick validates the ring
        // again before running.
        isAssembled = false;
        structureChecked = false;
        rodPos = null;
    }
}
