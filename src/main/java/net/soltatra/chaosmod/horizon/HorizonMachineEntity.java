/*
 * Runs a multiblock machine terminal that works recipes in two modes. Mode 0 condenses inputs into
 * an output, which can go straight into the singularity core. Mode 1 transmutes inputs while
 * spending mass stored on a blackhole item in the core. Each server tick, tick() rechecks the
 * cached HorizonStructure and refills stability from the flux slots, then either starts a job
 * (findRecipe, with output room checked by planOutput) or advances the reserved job and ends it
 * through finishJob and commitOutput. A static per-level registry of loaded terminals lets block,
 * chunk and level events mark structures for rescan. Clients see only the snapshot tag, which
 * publish() sends at most once per 10 game ticks unless forced.
 */
package net.soltatra.chaosmod.horizon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class HorizonMachineEntity extends BlockEntity
        implements MenuProvider, IEnergyBE, MachineStability {
    /**
     * Slot layout: 0..8 are inputs, 9..17 outputs, 18..20 flux and 21 the singularity core; every
     * *_END is exclusive, so loops run while start <= slot < end.
     */
    public static final int INPUT_START = 0;

    public static final int INPUT_END = 9;

    public static final int OUTPUT_START = 9;

    public static final int OUTPUT_END = 18;

    public static final int FLUX_START = 18;

    public static final int FLUX_END = 21;

    public static final int SINGULARITY_SLOT = 21;

    /**
     * Must equal SINGULARITY_SLOT + 1; load forces the saved handler size to this value.
     */
    public static final int SLOT_COUNT = 22;

    public static final String MASS_TAG = "HorizonMass";

    public static final String CAPACITY_TAG = "HorizonMassCapacity";

    /**
     * Upper clamp for stored, capacity and job mass, applied when tags are read and when a job is
     * loaded, so any larger tag value is treated as this cap.
     */
    private static final long MAX_SAFE_MASS = 1_000_000_000_000_000L;

    /**
     * Server-side terminals per level, keyed weakly and held in weak sets, so a dropped level or
     * entity can leave without explicit removal; filled in onLoad, pruned on removal and cleared
     * per level when the level unloads.
     */
    private static final Map<Level, Set<HorizonMachineEntity>> LOADED = new WeakHashMap<>();

    public final ItemStackHandler items;

    public final BigEnergyStorage energy;

    public final FluidTank tank;

    /**
     * Tracks stability that jobs consume and flux from slots 18..20 refills; once it is depleted,
     * tick disables the machine and calls MachineFailure.explode.
     */
    public final RefinerStability stability = new RefinerStability(18);

    /**
     * Cached structure scan, rebuilt by tick whenever it is null or dirty and then validated over
     * several ticks through step.
     */
    public HorizonStructure structure;

    /**
     * Copy of the last snapshot tag; client-side getters and snapshot() on the client read from
     * it, while the server sets it only on load.
     */
    public CompoundTag view = new CompoundTag();

    public boolean enabled;

    /**
     * Starts true so the first tick builds a structure; events, actions and failed audits set it
     * again.
     */
    public boolean dirty = true;

    /**
     * 0 condenses and 1 transmutes; load clamps it to 0..1.
     */
    public int mode;

    /**
     * 0..2, picked by actions 3..5; scales recipe cost, duration, mass and stability drain.
     */
    public int intensity;

    /**
     * 1 sends a mode 0 result into the empty core instead of the output slots; only 0 or 1 are
     * stored.
     */
    public int condenseTarget;

    /**
     * True only during a tick whose job step succeeded, because tick resets it to false first;
     * while true, mode, intensity, condenseTarget and the core cannot change.
     */
    private boolean active;

    /**
     * Set when a transmute job uses up the core's mass; it only drives the DEPLETED label in
     * snapshot and install clears it.
     */
    private boolean depleted;

    /**
     * Makes dropContents run only once per instance.
     */
    private boolean dropped;

    private int progress;

    /**
     * Ticks the job needs; a zero duration or an empty jobOutput means there is no job (see
     * hasJob).
     */
    private int duration;

    /**
     * Energy charged on every tick of job progress, not once per job.
     */
    private long jobEnergy;

    /**
     * Mass taken from the core when a mode 1 job finishes; 0 for mode 0.
     */
    private long jobMass;

    /**
     * Energy spent this tick, reported to the client; reset to 0 at the start of each tick.
     */
    private long usage;

    private long completed;

    /**
     * Starts far in the past so the first unforced publish is not held back by the 10-tick limit.
     */
    private long lastSync = -100;

    /**
     * Mode and intensity as they were when the job started; intensity may change while the machine
     * is idle between ticks, and the job keeps using jobIntensity.
     */
    private int jobMode;

    private int jobIntensity;

    /**
     * Status key sent to the client in snapshot; set on every tick path that publishes.
     */
    private String state = "stopped";

    /**
     * Id of the job's recipe; getRecipe looks it up by this id, and an empty value falls back to
     * findRecipe.
     */
    private String recipeId = "";

    /**
     * Copy of the recipe output reserved when the job starts; finishJob places a fresh copy of it.
     */
    private ItemStack jobOutput = ItemStack.f_41583_;

    /**
     * Last snapshot sent, used by publish to skip unchanged updates.
     */
    private CompoundTag previous = new CompoundTag();

    /**
     * Saved "Escrow" stacks that did not fit back into the inputs on load; the next server tick
     * drops them at the terminal.
     */
    private final List<ItemStack> escrowOverflow = new ArrayList<>();

    private LazyOptional<BigEnergyStorage> energyCap;

    private LazyOptional<IFluidHandler> fluidCap;

    public HorizonMachineEntity(BlockPos pos, BlockState state) {
        super(HorizonContent.MACHINE_ENTITY.get(), pos, state);
        // The core holds a single item; every other slot holds up to 64.
        this.items = new ItemStackHandler(SLOT_COUNT) {
            @Override
            public int getSlotLimit(int slot) { return slot == SINGULARITY_SLOT ? 1 : 64; }
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                if (stack.m_41619_()) return false;
                if (slot >= INPUT_START && slot < INPUT_END) return !RefinerStability.isFlux(stack);
                if (slot >= FLUX_START && slot < FLUX_END) return RefinerStability.isFlux(stack);
                return slot == SINGULARITY_SLOT && stack.m_150930_(ModItems.BLACKHOLE.get())
                        && canRemoveSingularity() && mass(stack) > 0;
            }
            @Override
            protected void onContentsChanged(int slot) {
                // Every change that leaves a core item writes its mass and capacity into the tag,
                // so later reads no longer depend on config defaults.
                if (slot == SINGULARITY_SLOT && !getStackInSlot(slot).m_41619_()) normalizeSingularity(getStackInSlot(slot));
                m_6596_();
            }
        };
        // Power comes in through the InputPower capability; tick draws it with consumeInternal.
        this.energy = new BigEnergyStorage(this, HorizonConfig.ENERGY_CAPACITY.get(),
                HorizonConfig.ENERGY_INPUT.get(), 0).withReceiveBudget();
        // The tank validator accepts only darklight fluid; any change marks the entity changed.
        this.tank = new FluidTank(HorizonConfig.FLUID_CAPACITY.get(),
                StellarMachineEntity::darklightFluid) { @Override protected void onContentsChanged() { m_6596_(); } };
        createCaps();
    }

    /**
     * A job exists only while both a reserved output and a positive duration are set.
     */
    public boolean hasJob() { return !this.jobOutput.m_41619_() && this.duration > 0; }
    public boolean canRemoveSingularity() { return !this.active; }
    public boolean active() { return this.active; }
    /**
     * A blackhole without a numeric mass tag gets config SINGULARITY_MASS * 1000; otherwise the
     * tag value is clamped to 0..MAX_SAFE_MASS, and any other item gives 0. Example:
     * SINGULARITY_MASS 5 and no tag gives 5000.
     */
    public static long mass(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_150930_(ModItems.BLACKHOLE.get())) return 0;
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128425_(MASS_TAG, 99) ? HorizonConfig.SINGULARITY_MASS.get() * 1000
                : Math.max(0, Math.min(MAX_SAFE_MASS, tag.m_128454_(MASS_TAG)));
    }

    /**
     * Capacity defaults the same way, is clamped to 1..MAX_SAFE_MASS and raised to at least the
     * current mass. Example: capacity tag 0 with mass 300 gives max(300, max(1, 0)) = 300.
     */
    public static long massCapacity(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        long capacity = tag == null || !tag.m_128425_(CAPACITY_TAG, 99)
                ? HorizonConfig.SINGULARITY_MASS.get() * 1000
                : tag.m_128454_(CAPACITY_TAG);
        return Math.max(mass(stack), Math.max(1, Math.min(MAX_SAFE_MASS, capacity)));
    }

    /**
     * Writes the computed mass and capacity back into the stack's tag, creating the tag if needed;
     * stacks that are not blackholes are left untouched.
     */
    public static void normalizeSingularity(ItemStack stack) {
        if (!stack.m_150930_(ModItems.BLACKHOLE.get())) return;

        long mass = mass(stack);
        long capacity = massCapacity(stack);
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(MASS_TAG, mass);
        tag.m_128356_(CAPACITY_TAG, capacity);
    }
    /**
     * On the client these getters read the synced view; on the server they read the live storage.
     */
    @Override public long getLongEnergyStored() { return this.f_58857_ != null && this.f_58857_.f_46443_ ? this.view.m_128454_("Energy") : this.energy.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return this.f_58857_ != null && this.f_58857_.f_46443_ ? this.view.m_128454_("MaxEnergy") : this.energy.getLongMaxEnergyStored(); }
    /**
     * Stores the amount both in the view (clamped to at least 0) and in the storage.
     */
    @Override public void setClientEnergy(long amount) { this.view.m_128356_("Energy", Math.max(0L, amount)); this.energy.setEnergy(amount); }
    @Override public int getMachineStability() { return this.f_58857_ != null && this.f_58857_.f_46443_ ? this.view.m_128451_("Stability") : this.stability.display(); }

    /**
     * Capabilities expose wrapper objects rather than the storages themselves; reviveCaps calls
     * this again to replace the invalidated ones.
     */
    private void createCaps() {
        energyCap = LazyOptional.of(InputPower::new);
        fluidCap = LazyOptional.of(InputFluid::new);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // The same handlers are returned for every side; side is ignored.
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        if (cap == ForgeCapabilities.FLUID_HANDLER) return fluidCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
        fluidCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        createCaps();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Forces a fresh structure scan on the first tick after loading; only server instances
        // join LOADED so events can reach them.
        this.dirty = true;
        if (this.f_58857_ != null && !this.f_58857_.f_46443_)
            LOADED.computeIfAbsent(this.f_58857_, level -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
    }

    @Override
    public void m_7651_() {
        // Unregisters on removal so events stop reaching this instance.
        if (this.f_58857_ != null && LOADED.containsKey(this.f_58857_)) LOADED.get(this.f_58857_).remove(this);
        super.m_7651_();
    }

    /**
     * Searches the 3x3x3 cube around a part for a loaded, non-removed terminal, x first, then y,
     * then z, from -1; the first match wins and null means none.
     */
    public static HorizonMachineEntity owner(Level level, BlockPos part) {
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            BlockPos pos = part.m_7918_(x, y, z);
            if (level.m_46805_(pos) && level.m_7702_(pos) instanceof HorizonMachineEntity be && !be.m_58901_()) return be;
        }
        return null;
    }

    /**
     * Server only: every loaded terminal whose structure counts pos as relevant is marked for
     * rescan and set inactive.
     */
    public static void invalidateNear(Level level, BlockPos pos) {
        if (level == null || level.f_46443_) return;
        for (HorizonMachineEntity be : LOADED.getOrDefault(level, Set.of())) {
            if (!be.m_58901_() && be.structure != null && be.structure.relevant(pos)) { be.dirty = true; be.active = false; }
        }
    }
    @SubscribeEvent public static void placed(BlockEvent.EntityPlaceEvent event) { if (event.getLevel() instanceof Level level) invalidateNear(level, event.getPos()); }
    /**
     * Break events carry no level, so the breaking player's level is used.
     */
    @SubscribeEvent public static void broken(BlockEvent.BreakEvent event) { invalidateNear(event.getPlayer().m_9236_(), event.getPos()); }
    @SubscribeEvent public static void unloaded(LevelEvent.Unload event) { if (event.getLevel() instanceof Level level) LOADED.remove(level); }
    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        for (HorizonMachineEntity be : LOADED.getOrDefault(level, Set.of()))
            if (be.structure != null && be.structure.containsChunk(event.getChunk().m_7697_().f_45578_, event.getChunk().m_7697_().f_45579_))
                be.dirty = true;
    }

    @SubscribeEvent
    public static void chunkUnloaded(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level) || level.f_46443_) return;
        for (HorizonMachineEntity be : LOADED.getOrDefault(level, Set.of()))
            if (be.structure != null && be.structure.containsChunk(event.getChunk().m_7697_().f_45578_, event.getChunk().m_7697_().f_45579_)) {
                be.active = false;
                be.usage = 0;
            }
    }

    /**
     * Menu buttons by number: 0 toggles enabled (turning off drops the job), 1..2 pick mode 0..1
     * and drop the job, 3..5 pick intensity 0..2, 6 installs a singularity, 7 removes it, 8
     * toggles condenseTarget. Returns false without changes for the client side, a stale entity,
     * an unknown number or a blocked request; success marks the entity changed and
     * force-publishes.
     */
    public boolean action(int action) {
        // Also rejects an instance that is no longer the block entity at its own position.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || m_58901_()
                || this.f_58857_.m_7702_(this.f_58858_) != this) return false;
        if (action == 0) {
            this.enabled = !this.enabled;
            if (!this.enabled) { this.active = false; this.usage = 0; this.progress = 0; this.duration = 0; this.jobOutput = ItemStack.f_41583_; this.recipeId = ""; }
            else this.dirty = true;
        } else if (action == 1 || action == 2) {
            if (this.active) return false;
            // Example: action 2 sets mode 1.
            this.mode = action - 1;
            this.progress = 0;
            this.duration = 0;
            this.jobOutput = ItemStack.f_41583_;
            this.recipeId = "";
        } else if (action >= 3 && action <= 5) {
            if (this.active) return false;
            this.intensity = action - 3;
        } else if (action == 6) {
            // Uses install with output slots searched first.
            if (!canRemoveSingularity() || !this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_() || !install(true)) return false;
        } else if (action == 7) {
            if (!canRemoveSingularity() || this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_() || !removeSingularity()) return false;
        } else if (action == 8) {
            if (this.active) return false;
            this.condenseTarget = this.condenseTarget == 0 ? 1 : 0;
        } else return false;
        m_6596_();
        publish(true);
        return true;
    }

    public boolean install(boolean includeOutput) {
        // Takes one positive-mass blackhole into the empty core, searching output slots first when
        // includeOutput is true and then input slots, each in slot order; the first match is used.
        // Returns false with nothing changed if a job step is active, the core is full or no
        // candidate exists.
        if (!canRemoveSingularity() || !this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_()) return false;
        if (includeOutput) {
            for (int slot = OUTPUT_START; slot < OUTPUT_END; slot++) {
                ItemStack candidate = this.items.getStackInSlot(slot);
                if (candidate.m_150930_(ModItems.BLACKHOLE.get()) && mass(candidate) > 0) {
                    ItemStack singularity = this.items.extractItem(slot, 1, false);
                    normalizeSingularity(singularity);
                    this.items.setStackInSlot(SINGULARITY_SLOT, singularity);
                    this.depleted = false;
                    m_6596_();
                    return true;
                }
            }
        }
        // tick and finishJob pass false, so automatic refills come only from the inputs.
        for (int slot = INPUT_START; slot < INPUT_END; slot++) {
            ItemStack candidate = this.items.getStackInSlot(slot);
            if (candidate.m_150930_(ModItems.BLACKHOLE.get()) && mass(candidate) > 0) {
                ItemStack singularity = this.items.extractItem(slot, 1, false);
                normalizeSingularity(singularity);
                this.items.setStackInSlot(SINGULARITY_SLOT, singularity);
                this.depleted = false;
                m_6596_();
                return true;
            }
        }
        return false;
    }

    public boolean removeSingularity() {
        // The core item is removed only after planOutput finds room for it in the outputs, so
        // commitOutput cannot fail here.
        if (!canRemoveSingularity()) return false;
        ItemStack slotStack = this.items.getStackInSlot(SINGULARITY_SLOT);
        if (slotStack.m_41619_() || !canOutput(slotStack)) return false;
        ItemStack singularity = slotStack.m_41777_();
        normalizeSingularity(singularity);
        commitOutput(singularity);
        this.items.setStackInSlot(SINGULARITY_SLOT, ItemStack.f_41583_);
        return true;
    }

    public void tick() {
        if (!(this.f_58857_ instanceof ServerLevel server) || m_58901_()) return;
        // Drops escrow leftovers from load at the block centre, once.
        for (ItemStack stack : this.escrowOverflow) Containers.m_18992_(this.f_58857_, this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5, stack);
        this.escrowOverflow.clear();
        // These stay false unless this tick's job step succeeds, so every early return below
        // leaves the machine idle.
        this.active = false;
        this.usage = 0;
        if (this.structure == null || this.dirty) { HorizonBlock.orientControls(this.f_58857_, this.f_58858_); this.structure = new HorizonStructure(this.f_58858_, m_58900_()); this.dirty = false; }
        // Validation is spread over ticks, with the work per tick taken from config.
        if (this.structure.validating()) this.structure.step(this.f_58857_, HorizonConfig.VALIDATION_WORK.get());
        if (!this.structure.valid()) { this.state = this.structure.validating() ? "validating" : this.structure.error; publish(false); return; }
        if (!this.structure.loaded(this.f_58857_)) { this.state = "unloaded"; publish(false); return; }
        // A failed audit forces a full rescan next tick.
        if (!this.structure.unchanged(this.f_58857_, HorizonConfig.AUDIT_WORK.get())) { this.dirty = true; this.state = "validating"; publish(false); return; }
        // The non-short-circuit | runs both refill and regenerate every tick, even when the first
        // reports a change.
        if (this.stability.refillFrom(3, new RangedWrapper(this.items, FLUX_START, FLUX_END), 3)
                | this.stability.regenerate(3)) m_6596_();
        // Runs before the enabled check, so depletion disables the machine, force-publishes
        // "failure" and explodes even when it is switched off.
        if (this.stability.depleted()) { this.enabled = false; this.state = "failure"; publish(true); MachineFailure.explode(server, this.f_58858_, 3); return; }
        if (!this.enabled) { this.state = "stopped"; publish(false); return; }
        if (!MachineControl.tick(this)) { this.state = "controlled"; publish(false); return; }
        if (!hasJob()) {
            // Condensing into the core needs an empty core before a job can start.
            if (this.mode == 0 && this.condenseTarget == 1 && !this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_()) { this.state = "core_occupied"; publish(false); return; }
            // Transmuting refills an empty core from the input slots before it checks for mass.
            if (this.mode == 1 && this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_()) install(false);
            if (this.mode == 1 && (this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_()
                    || mass(this.items.getStackInSlot(SINGULARITY_SLOT)) <= 0)) { this.state = "missing_singularity"; publish(false); return; }
            HorizonProcessRecipe recipe = findRecipe();
            if (recipe == null) { publish(false); return; }
            ItemStack output = recipe.output.m_41777_();
            if (output.m_150930_(ModItems.BLACKHOLE.get())) normalizeSingularity(output);
            // Output room is checked only when the result goes to the output slots; condensing
            // into the core skips it.
            if (this.mode != 0 || this.condenseTarget != 1) {
                if (!canOutput(output)) { this.state = "output_full"; publish(false); return; }
            }
            long cost = recipe.energy(this.intensity);
            // Starting needs one tick's cost in storage; that same cost is then charged on every
            // tick of the job.
            if (this.energy.getLongEnergyStored() < cost) { this.state = "missing_energy"; publish(false); return; }
            this.jobOutput = output; this.jobMode = this.mode; this.jobIntensity = this.intensity;
            this.duration = recipe.duration(this.intensity); this.jobEnergy = cost; this.jobMass = this.mode == 1 ? recipe.massMilli(this.intensity) : 0; this.recipeId = recipe.id.toString(); this.progress = 0; m_6596_();
        }
        // Runs every tick, including the one that started the job, and checks the job's recipe
        // again.
        HorizonProcessRecipe recipe = getRecipe();
        // The job is dropped if its recipe is gone, belongs to another mode or has a different id;
        // progress and the energy already charged are lost.
        if (recipe == null || recipe.mode != this.jobMode
                || (!this.recipeId.isEmpty() && !recipe.id.toString().equals(this.recipeId))) { this.progress = 0; this.duration = 0; this.jobOutput = ItemStack.f_41583_; this.recipeId = ""; publish(false); return; }
        int itemCount = 0;
        // Adds the counts of all matching input slots; example: slots of 40 and 30 give 70, which
        // is checked against inputCount.
        for (int slot = INPUT_START; slot < INPUT_END; slot++) if (recipe.input.test(this.items.getStackInSlot(slot))) itemCount += this.items.getStackInSlot(slot).m_41613_();
        if (itemCount < recipe.inputCount) { this.state = "missing_items"; publish(false); return; }
        // Fluid must be present every tick but is drained only in finishJob.
        if (!this.tank.getFluid().isFluidEqual(recipe.fluid) || this.tank.getFluidAmount() < recipe.fluid.getAmount()) { this.state = "missing_fluid"; publish(false); return; }
        if (this.jobMode == 0 && this.condenseTarget == 1) { if (!this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_()) { this.state = "core_occupied"; publish(false); return; } }
        else if (!canOutput(this.jobOutput)) { this.state = "output_full"; publish(false); return; }
        ItemStack singularity = this.items.getStackInSlot(SINGULARITY_SLOT);
        // Core mass must cover jobMass every tick but is deducted only at finish.
        if (this.jobMode == 1 && mass(singularity) < this.jobMass) { this.state = "missing_singularity"; publish(false); return; }
        // If the charge fails the tick stops without resetting progress, so the job resumes once
        // power returns.
        if (!this.energy.consumeInternal(this.jobEnergy)) { this.state = "missing_energy"; publish(false); return; }
        this.usage = this.jobEnergy; this.active = true; this.progress++;
        // Stability drain scales as 100 << jobIntensity: 100, 200 or 400 for intensities 0, 1 and
        // 2.
        this.stability.processFrom(3, this.items, 100 * (1 << this.jobIntensity), new RangedWrapper(this.items, FLUX_START, FLUX_END), 3);
        this.stability.refillFrom(3, new RangedWrapper(this.items, FLUX_START, FLUX_END), 3);
        this.state = this.jobMode == 0 ? "condensing" : "transmuting"; m_6596_(); MachineControl.worked(this);
        // A step that leaves stability depleted does not finish the job; the failure check at the
        // start of the next tick handles it.
        if (this.progress >= this.duration && !this.stability.depleted()) finishJob(recipe);
        publish(false);
    }

    /**
     * Returns the first recipe of the current mode, in id-string order, whose items, core mass and
     * fluid are all available. state keeps the reason for the last rejection; example: if recipe a
     * lacks items and b lacks fluid, state ends as "missing_fluid".
     */
    private HorizonProcessRecipe findRecipe() {
        List<HorizonProcessRecipe> matches = this.f_58857_.m_7465_().m_44013_(HorizonContent.PROCESS_TYPE.get()).stream()
                .filter(candidate -> candidate.mode == this.mode)
                .sorted(Comparator.comparing(candidate -> candidate.id.toString()))
                .toList();
        this.state = this.mode == 1 && mass(this.items.getStackInSlot(SINGULARITY_SLOT)) <= 0 ? "missing_singularity" : "missing_items";
        for (HorizonProcessRecipe recipe : matches) {
            // The long count is capped at Integer.MAX_VALUE before it is compared.
            int available = (int) Math.min(Integer.MAX_VALUE,
                    CompressedInventoryHelper.countAvailable(items, INPUT_START, INPUT_END, recipe.input));
            if (available < recipe.inputCount) continue;
            if (this.mode == 1 && mass(this.items.getStackInSlot(SINGULARITY_SLOT)) < recipe.massMilli(this.intensity)) {
                this.state = "missing_singularity"; continue;
            }
            if (this.tank.getFluid().isFluidEqual(recipe.fluid) && this.tank.getFluidAmount() >= recipe.fluid.getAmount()) return recipe;
            this.state = "missing_fluid";
        }
        return null;
    }

    /**
     * Finds the stored id through the recipe manager; an unparsable id or a recipe of another type
     * falls back to findRecipe, whose result the id check in tick then rejects.
     */
    private HorizonProcessRecipe getRecipe() {
        if (this.f_58857_ != null && !this.recipeId.isEmpty()) {
            ResourceLocation id = ResourceLocation.m_135820_(this.recipeId);
            if (id != null && this.f_58857_.m_7465_().m_44043_(id).orElse(null) instanceof HorizonProcessRecipe recipe) return recipe;
        }
        return findRecipe();
    }

    private void finishJob(HorizonProcessRecipe recipe) {
        // Ingredients and fluid are taken only now, at completion, not per tick.
        CompressedInventoryHelper.consume(this.items, INPUT_START, INPUT_END, recipe.input, recipe.inputCount);
        this.tank.drain(recipe.fluid, IFluidHandler.FluidAction.EXECUTE);
        if (this.jobMode == 1) {
            ItemStack singularity = this.items.getStackInSlot(SINGULARITY_SLOT);
            // Example: mass 5000 with jobMass 2000 leaves 3000; jobMass 5000 leaves 0, which
            // empties the core.
            long remaining = mass(singularity) - this.jobMass;
            if (remaining <= 0) {
                this.items.setStackInSlot(SINGULARITY_SLOT, ItemStack.f_41583_); this.depleted = true;
                // An emptied core is refilled from the inputs right away when a candidate exists
                // there.
                install(false);
            } else {
                // Normalizing first writes the capacity from the old mass, so in the example
                // capacity stays 5000 while mass drops to 3000.
                normalizeSingularity(singularity);
                singularity.m_41784_().m_128356_(MASS_TAG, remaining);
            }
        }
        ItemStack output = this.jobOutput.m_41777_();
        // Condensing into the core also switches the machine off, so the next job needs it enabled
        // again.
        if (this.jobMode == 0 && this.condenseTarget == 1) {
            normalizeSingularity(output);
            this.items.setStackInSlot(SINGULARITY_SLOT, output);
            this.depleted = false;
            this.enabled = false;
            this.active = false;
        } else commitOutput(output);
        // The counter wraps to 0 instead of overflowing.
        this.completed = this.completed == Long.MAX_VALUE ? 0 : this.completed + 1;
        this.jobOutput = ItemStack.f_41583_; this.duration = 0; this.progress = 0; this.jobMass = 0; this.jobEnergy = 0; this.recipeId = ""; m_6596_();
    }

    /**
     * Simulates placing result into copies of the output slots without touching the handler;
     * returns the new contents of all nine slots, or null if any part of result does not fit.
     */
    private List<ItemStack> planOutput(ItemStack result) {
        List<ItemStack> plan = new ArrayList<>(9);
        for (int slot = OUTPUT_START; slot < OUTPUT_END; slot++) plan.add(this.items.getStackInSlot(slot).m_41777_());
        ItemStack remainder = result.m_41777_();
        // First pass merges into matching stacks, second pass fills empty slots
        for (int pass = 0; pass < 2; pass++) for (int i = 0; i < plan.size() && !remainder.m_41619_(); i++) {
            ItemStack slot = plan.get(i);
            if ((pass == 0 ? slot.m_41619_() || !ItemStack.m_150942_(slot, remainder) : !slot.m_41619_())) continue;
            // The amount moved is limited by room under the max stack size; example: 20 items into
            // a slot holding 50 of max 64 moves 14 and leaves 6 for later slots.
            int moved = Math.min(remainder.m_41613_(), remainder.m_41741_() - (slot.m_41619_() ? 0 : slot.m_41613_()));
            if (moved <= 0) continue;
            if (slot.m_41619_()) { ItemStack copy = remainder.m_41777_(); copy.m_41764_(moved); plan.set(i, copy); }
            else slot.m_41769_(moved);
            remainder.m_41774_(moved);
        }
        return remainder.m_41619_() ? plan : null;
    }

    /**
     * An empty stack never counts as placeable.
     */
    private boolean canOutput(ItemStack stack) { return !stack.m_41619_() && planOutput(stack) != null; }

    /**
     * Writes every planned slot with setStackInSlot, which skips isItemValid, since output slots
     * reject normal insertion.
     */
    private void commitOutput(ItemStack stack) {
        List<ItemStack> plan = planOutput(stack);
        if (plan == null) throw new IllegalStateException("Reserved Horizon output has no destination");
        for (int i = 0; i < plan.size(); i++) this.items.setStackInSlot(OUTPUT_START + i, plan.get(i));
    }

    /**
     * Builds the status tag that becomes the client's view; on the client it returns a copy of
     * that view instead.
     */
    public CompoundTag snapshot() {
        if (this.f_58857_ != null && this.f_58857_.f_46443_) return this.view.m_6426_();
        CompoundTag tag = new CompoundTag();
        // Valid needs a clean, fully validated structure that is also loaded.
        tag.m_128379_("Valid", this.f_58857_ != null && this.structure != null && !this.dirty
                && this.structure.valid() && this.structure.loaded(this.f_58857_));
        tag.m_128379_("Validating", this.dirty || this.structure == null || this.structure.validating());
        tag.m_128405_("ValidationProgress", this.structure == null ? 0 : this.structure.progress());
        tag.m_128359_("Error", this.structure == null ? "" : this.structure.error);
        tag.m_128359_("State", this.state); tag.m_128356_("Completed", this.completed);
        // The problem position is stored as a packed long.
        if (this.structure != null && this.structure.problem != null) tag.m_128356_("Problem", this.structure.problem.m_121878_());
        tag.m_128405_("Mode", this.mode); tag.m_128405_("Intensity", this.intensity);
        tag.m_128379_("Enabled", this.enabled); tag.m_128379_("Active", this.active);
        tag.m_128405_("CondenseTarget", this.condenseTarget);
        tag.m_128379_("HasSingularity", !this.items.getStackInSlot(SINGULARITY_SLOT).m_41619_());
        tag.m_128405_("Progress", this.progress); tag.m_128405_("Duration", this.duration);
        tag.m_128356_("Energy", this.energy.getLongEnergyStored()); tag.m_128356_("MaxEnergy", this.energy.getLongMaxEnergyStored());
        tag.m_128356_("Usage", this.usage); tag.m_128405_("Fluid", this.tank.getFluidAmount());
        tag.m_128405_("MaxFluid", this.tank.getCapacity()); tag.m_128405_("Stability", this.stability.display());
        long required = hasJob() ? this.jobEnergy : 0;
        // With no job and on the server, previews the first recipe of the mode by id, even if it
        // cannot start now.
        if (!hasJob() && this.f_58857_ != null && !this.f_58857_.f_46443_) {
            Optional<HorizonProcessRecipe> recipe = this.f_58857_.m_7465_().m_44013_(HorizonContent.PROCESS_TYPE.get()).stream()
                    .filter(candidate -> candidate.mode == this.mode)
                    .min(Comparator.comparing(candidate -> candidate.id.toString()));
            if (recipe.isPresent()) {
                HorizonProcessRecipe selected = recipe.get();
                required = selected.energy(this.intensity); tag.m_128405_("RecipeDuration", selected.duration(this.intensity));
                tag.m_128405_("RecipeFluid", selected.fluid.getAmount()); tag.m_128356_("RecipeMass", selected.massMilli(this.intensity));
            }
        }
        tag.m_128356_("RequiredEnergy", required);
        ItemStack singularity = this.items.getStackInSlot(SINGULARITY_SLOT);
        tag.m_128356_("Mass", mass(singularity)); tag.m_128356_("MaxMass", massCapacity(singularity));
        // Label priority: a condensing job shows FORMING, then an occupied core STABILIZED, then
        // DEPLETED, else EMPTY.
        tag.m_128359_("Singularity", hasJob() && this.jobMode == 0 ? "FORMING" : !singularity.m_41619_() ? "STABILIZED" : this.depleted ? "DEPLETED" : "EMPTY");
        // Without a structure the centre falls back to 31 blocks above the terminal.
        tag.m_128356_("Center", (this.structure != null ? this.structure.center : this.f_58858_.m_6630_(31)).m_121878_());
        tag.m_128388_("Projectors", this.structure != null ? this.structure.projectors.stream().mapToLong(BlockPos::m_121878_).toArray() : new long[0]);
        return tag;
    }

    /**
     * Unforced calls run at most once per 10 game ticks, and even forced ones send a block update
     * (flag 2) only when forced or when the tag differs from the last one sent.
     */
    private void publish(boolean force) {
        long now = this.f_58857_.m_46467_();
        if (!force && now - this.lastSync < 10) return;
        this.lastSync = now;
        CompoundTag next = snapshot();
        if (force || !next.equals(this.previous)) {
            this.previous = next.m_6426_();
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /**
     * The update tag is the status snapshot, not the saved data, so inventories are never sent
     * through it.
     */
    @Override public CompoundTag m_5995_() { return snapshot(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) { CompoundTag tag = pkt.m_131708_(); if (tag != null) handleUpdateTag(tag); }
    /**
     * Replaces the whole view with a copy of the incoming tag.
     */
    @Override public void handleUpdateTag(CompoundTag tag) { this.view = tag.m_6426_(); }
    /**
     * Server side uses the structure bounds, with max widened by one to cover the last block;
     * otherwise a cube from -33 to +34 around the synced centre, 67 blocks wide.
     */
    @Override public AABB getRenderBoundingBox() {
        if (this.structure != null) return new AABB(this.structure.min, this.structure.max.m_7918_(1, 1, 1));
        BlockPos center = this.f_58857_ != null && this.f_58857_.f_46443_ && this.view.m_128441_("Center")
                ? BlockPos.m_122022_(this.view.m_128454_("Center")) : this.f_58858_.m_6630_(31);
        return new AABB(center.m_7918_(-33, -33, -33), center.m_7918_(34, 34, 34));
    }
    @Override public Component m_5446_() { return Component.m_237115_("block.chaosmod.event_horizon_forge_terminal"); }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return new HorizonMenu(id, inventory, this, this.f_58858_); }

    /**
     * Runtime status such as active, state and usage is not saved; the next tick rebuilds it.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", this.items.serializeNBT());
        tag.m_128365_("Energy", this.energy.serializeNBT());
        tag.m_128365_("Tank", this.tank.writeToNBT(new CompoundTag()));
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128405_("Mode", this.mode);
        tag.m_128405_("Intensity", this.intensity); tag.m_128405_("CondenseTarget", this.condenseTarget);
        tag.m_128379_("Depleted", this.depleted);
        tag.m_128356_("Completed", this.completed);
        CompoundTag job = new CompoundTag();
        job.m_128365_("Output", this.jobOutput.m_41739_(new CompoundTag())); job.m_128405_("Mode", this.jobMode);
        job.m_128405_("Intensity", this.jobIntensity); job.m_128405_("Progress", this.progress); job.m_128405_("Duration", this.duration);
        job.m_128356_("Energy", this.jobEnergy); job.m_128356_("Mass", this.jobMass); job.m_128359_("Recipe", this.recipeId);
        tag.m_128365_("Job", job);
        this.stability.save(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("Items")) {
            CompoundTag stored = tag.m_128469_("Items").m_6426_();
            // Forces the handler size to SLOT_COUNT whatever size was saved.
            stored.m_128405_("Size", SLOT_COUNT);
            this.items.deserializeNBT(stored);
        }
        normalizeSingularity(this.items.getStackInSlot(SINGULARITY_SLOT));
        if (tag.m_128441_("Energy")) this.energy.deserializeNBT(tag.m_128469_("Energy"));
        if (tag.m_128441_("Tank")) this.tank.readFromNBT(tag.m_128469_("Tank"));
        // Any saved fluid other than darklight is discarded.
        if (!this.tank.isEmpty() && !StellarMachineEntity.darklightFluid(this.tank.getFluid())) this.tank.setFluid(FluidStack.EMPTY);
        // Raises tank capacity when needed so a saved amount larger than the config capacity is
        // kept.
        this.tank.setCapacity(Math.max(this.tank.getCapacity(), this.tank.getFluidAmount()));
        if (tag.m_128441_("Enabled")) this.enabled = tag.m_128471_("Enabled");
        if (tag.m_128441_("Mode")) this.mode = Math.max(0, Math.min(1, tag.m_128451_("Mode")));
        if (tag.m_128441_("CondenseTarget")) this.condenseTarget = Math.max(0, Math.min(1, tag.m_128451_("CondenseTarget")));
        if (tag.m_128441_("Intensity")) this.intensity = Math.max(0, Math.min(2, tag.m_128451_("Intensity")));
        if (tag.m_128441_("Depleted")) this.depleted = tag.m_128471_("Depleted");
        if (tag.m_128441_("Completed")) this.completed = Math.max(0, tag.m_128454_("Completed"));
        if (tag.m_128441_("Job")) {
            CompoundTag job = tag.m_128469_("Job");
            this.jobOutput = ItemStack.m_41712_(job.m_128469_("Output")); this.jobMode = Math.max(0, Math.min(1, job.m_128451_("Mode")));
            this.jobIntensity = Math.max(0, Math.min(2, job.m_128451_("Intensity")));
            // Duration is clamped to at least 1, so only an empty jobOutput clears the job on
            // load.
            this.duration = Math.max(1, Math.min(7200000, job.m_128451_("Duration")));
            this.progress = Math.max(0, Math.min(this.duration, job.m_128451_("Progress")));
            this.jobEnergy = Math.max(1, Math.min(8000000000000L, job.m_128454_("Energy")));
            this.jobMass = Math.max(0, Math.min(MAX_SAFE_MASS, job.m_128454_("Mass")));
            this.recipeId = job.m_128461_("Recipe");
        }
        // Stacks stored under "Escrow" are returned to the input slots. Whatever does not fit is
        // dropped at the terminal on the next server tick.
        for (Tag entry : tag.m_128437_("Escrow", 10)) if (entry instanceof CompoundTag item) {
            ItemStack stack = ItemStack.m_41712_(item);
            // insertItem applies isItemValid, so flux items cannot go back into input slots and
            // end up in the overflow.
            for (int slot = INPUT_START; slot < INPUT_END && !stack.m_41619_(); slot++) stack = this.items.insertItem(slot, stack, false);
            if (!stack.m_41619_()) this.escrowOverflow.add(stack);
        }
        // A job without output is cleared completely.
        if (this.jobOutput.m_41619_()) { this.duration = 0; this.progress = 0; this.jobMass = 0; this.jobEnergy = 0; }
        this.stability.load(tag);
        // Loading always forces a rescan and an idle state, and fills view from the saved tag.
        this.dirty = true; this.active = false; this.view = tag.m_6426_();
    }

    /**
     * Empties every slot at the terminal centre once and switches the machine off; the reserved
     * output and the tank contents are discarded, not dropped.
     */
    public void dropContents() {
        if (this.dropped || this.f_58857_ == null || this.f_58857_.f_46443_) return;
        this.dropped = true;
        this.active = false;
        this.enabled = false;
        for (int slot = 0; slot < SLOT_COUNT; slot++) { ItemStack stack = this.items.extractItem(slot, 64, false); if (!stack.m_41619_()) Containers.m_18992_(this.f_58857_, this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5, stack); }
        this.jobOutput = ItemStack.f_41583_; this.tank.setFluid(FluidStack.EMPTY); m_6596_();
    }
    @Override public Packet m_58483_() { return getUpdatePacket(); }

    /**
     * Receive-only energy face for other blocks: it forwards into energy only while this instance
     * is still the loaded block entity at its position, and reports 0 otherwise.
     */
    private final class InputPower extends BigEnergyStorage {
        InputPower() { super(0L, 1L, 0L); }
        private boolean valid() { return !m_58901_() && f_58857_ != null && f_58857_.m_46805_(f_58858_) && f_58857_.m_7702_(f_58858_) == HorizonMachineEntity.this; }
        @Override public long receiveEnergyLong(long amount, boolean simulate) {
            if (!valid() || amount <= 0) return 0;
            long accepted = HorizonMachineEntity.this.energy.receiveEnergyLong(amount, simulate);
            if (!simulate && accepted > 0) m_6596_();
            return accepted;
        }
        /**
         * The cast is safe because the amount accepted never exceeds the int amount offered.
         */
        @Override public int receiveEnergy(int amount, boolean simulate) { return (int) receiveEnergyLong(amount, simulate); }
        @Override public long getLongEnergyStored() { return valid() ? HorizonMachineEntity.this.energy.getLongEnergyStored() : 0; }
        @Override public long getLongMaxEnergyStored() { return valid() ? HorizonMachineEntity.this.energy.getLongMaxEnergyStored() : 0; }
        @Override public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongEnergyStored()); }
        @Override public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, getLongMaxEnergyStored()); }
    }

    /**
     * Fill-only fluid face: fills go to the tank, whose validator accepts only darklight, and both
     * drain methods return empty so nothing can pull fluid out.
     */
    private final class InputFluid implements IFluidHandler {
        private boolean valid() { return !m_58901_() && f_58857_ != null && f_58857_.m_7702_(f_58858_) == HorizonMachineEntity.this; }
        @Override public int getTanks() { return 1; }
        /**
         * Returns a copy so callers cannot change the tank's contents through it.
         */
        @Override public FluidStack getFluidInTank(int tank) { return tank == 0 ? HorizonMachineEntity.this.tank.getFluid().copy() : FluidStack.EMPTY; }
        @Override public int getTankCapacity(int tank) { return tank == 0 ? HorizonMachineEntity.this.tank.getCapacity() : 0; }
        @Override public boolean isFluidValid(int tank, FluidStack resource) { return tank == 0 && StellarMachineEntity.darklightFluid(resource); }
        @Override public int fill(FluidStack resource, FluidAction action) { return valid() ? tank.fill(resource, action) : 0; }
        @Override public FluidStack drain(int amount, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
    }
}
