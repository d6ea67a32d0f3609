/*
 * Runs a multiblock plasma reactor from its terminal block on the server. Each tick it rechecks
 * the structure when flagged or every 20 ticks, pushes stored energy out through the energy ports,
 * then ramps a saturation level toward a target and burns darklight fluid, plus stellar fluid in
 * mode 1, to add energy to its buffer. A static per-level registry of loaded machines lets block
 * break and place events flag nearby reactors for revalidation, and lets ports find the reactor
 * that owns them. State reaches clients as a snapshot tag, sent by publish at most every 5 ticks
 * unless forced; the client keeps it in view and answers energy queries from it.
 */
package net.soltatra.chaosmod.plasma;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.stellar.StellarMachineEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes the static handlers onBlockBreak and onBlockPlace to the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "chaosmod")
public final class PlasmaMachineEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    // Loaded Machines
    private static final java.util.Map<Level, java.util.Set<PlasmaMachineEntity>> LOADED = new java.util.WeakHashMap<>();

    // Internal Storage
    public final BigEnergyStorage energy;
    /**
     * Accepts only fluids that pass the darklight predicate, and any change in its contents flags
     * the owning block entity as changed.
     */
    public final FluidTank darklightTank;
    public final FluidTank stellarTank;

    // Machine Structure, State & Config
    public PlasmaStructure structure;
    /**
     * Found by PlasmaStructure.findCenter, kept from the previous structure, or restored from
     * saved data, and sent to clients in the snapshot.
     */
    public BlockPos center;
    /**
     * Client-side copy of the last snapshot received, which the energy getters read on a client
     * level; on the server it stays empty unless setClientEnergy writes to it.
     */
    public CompoundTag view = new CompoundTag();
    /**
     * When true, the next tick revalidates the structure; set on load and by markDirtyAround, and
     * cleared by validateStructure.
     */
    public boolean dirty = true;
    public boolean enabled = true;
    /**
     * 0 burns darklight only; 1 also burns stellar fluid and uses the stellar maximum output.
     */
    public int mode = 0;
    /**
     * Percentage ceiling that action() keeps between 0 and 100; tick divides it by 100 to get the
     * highest saturation allowed.
     */
    public int configuredSaturation = 100;
    /**
     * Current output fraction that tick ramps toward its target by 0.025 per tick and drains by
     * 0.05 per tick whenever the reactor cannot run.
     */
    public float effectiveSaturation = 0.0F;
    public boolean autoFallback = true;
    public boolean onDemand = true;
    /**
     * Figures from the most recent tick, reset to zero whenever production stops and reported to
     * clients in the snapshot.
     */
    public long lastProducedFE = 0L;
    public int lastConsumedDarklight = 0;
    public int lastConsumedStellar = 0;
    public long lastExportedFE = 0L;
    /**
     * State key sent to clients, such as stopped, no_center, controlled or the structure's error
     * text.
     */
    public String statusState = "stopped";

    // Sync & Capabilities
    private long lastSync = -100L;
    /**
     * Rebuilt by createCaps on construction and in reviveCaps, since invalidateCaps invalidates
     * the old one.
     */
    private LazyOptional<BigEnergyStorage> energyCap;

    /**
     * Tank and energy capacities are read from PlasmaConfig when the entity is constructed.
     */
    public PlasmaMachineEntity(BlockPos pos, BlockState state) {
        super(PlasmaContent.TERMINAL_ENTITY.get(), pos, state);
        
        this.energy = new BigEnergyStorage(this, PlasmaConfig.ENERGY_CAPACITY.get(), 0L, PlasmaConfig.PORT_EXPORT_RATE.get());
        this.darklightTank = new FluidTank(PlasmaConfig.TANK_CAPACITY.get(), StellarMachineEntity::darklightFluid) {
            @Override protected void onContentsChanged() {
                PlasmaMachineEntity.this.m_6596_();
            }
        };
        this.stellarTank = new FluidTank(PlasmaConfig.TANK_CAPACITY.get(), StellarMachineEntity::stellarFluid) {
            @Override protected void onContentsChanged() {
                PlasmaMachineEntity.this.m_6596_();
            }
        };
        this.createCaps();
    }

    private void createCaps() {
        this.energyCap = LazyOptional.of(() -> this.energy);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Energy is exposed on every side through the same storage that tick fills and export
        // drains.
        if (cap == ForgeCapabilities.ENERGY) return this.energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating notifies holders cached on other blocks that this storage is gone.
        this.energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh LazyOptional is needed because the invalidated one can no longer hand out the
        // storage.
        this.createCaps();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Forces a structure check on the first tick after loading, since the structure itself is
        // not saved.
        this.dirty = true;
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Registers only on the server, so the static lookups never see client copies; the set
            // is synchronized and the map holds its level keys weakly.
            LOADED.computeIfAbsent(this.f_58857_, key -> java.util.Collections.synchronizedSet(new java.util.HashSet<>())).add(this);
        }
    }

    @Override
    public void m_7651_() {
        // Drops this machine from its level's set before the superclass removal runs, so
        // markDirtyAround and findOwner stop seeing it.
        if (this.f_58857_ != null && LOADED.containsKey(this.f_58857_)) {
            LOADED.get(this.f_58857_).remove(this);
        }
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        // A chunk unload also leaves the registry; onLoad adds the machine again when the chunk
        // loads.
        if (this.f_58857_ != null && LOADED.containsKey(this.f_58857_)) {
            LOADED.get(this.f_58857_).remove(this);
        }
        super.onChunkUnloaded();
    }

    /**
     * Returns the live set for the level, not a copy, or an empty set for a null or unregistered
     * level.
     */
    public static java.util.Set<PlasmaMachineEntity> getLoaded(Level level) {
        if (level == null) return java.util.Collections.emptySet();
        java.util.Set<PlasmaMachineEntity> set = LOADED.get(level);
        return set == null ? java.util.Collections.emptySet() : set;
    }

    /**
     * Flags each registered machine whose center or terminal lies within 45 blocks of pos, by
     * squared distance: offsets of 30 along x and 30 along z give 1800, which is in range, while
     * 40 and 30 give 2500, which is not.
     */
    public static void markDirtyAround(Level level, BlockPos pos) {
        // Client levels are skipped because nothing registers there.
        if (level == null || level.f_46443_) return;
        java.util.Set<PlasmaMachineEntity> set = LOADED.get(level);
        if (set == null) return;
        // 2025 = 45 blocks squared
        for (PlasmaMachineEntity machine : set) {
            if ((machine.center != null && machine.center.m_123331_(pos) <= 2025.0D) || machine.f_58858_.m_123331_(pos) <= 2025.0D) {
                machine.dirty = true;
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The level is taken from the breaking player, so a break without a player flags nothing.
        if (event.getPlayer() != null && event.getPlayer().m_9236_() != null) {
            markDirtyAround(event.getPlayer().m_9236_(), event.getPos());
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements in a full Level are handled; other level accessors are ignored.
        if (event.getLevel() instanceof Level level) {
            markDirtyAround(level, event.getPos());
        }
    }

    /**
     * Returns the first loaded machine whose valid structure lists portPos among its darklight,
     * stellar or energy ports or its terminals; invalid or unscanned structures are skipped, and
     * null means no owner was found.
     */
    public static PlasmaMachineEntity findOwner(Level level, BlockPos portPos) {
        if (level == null) return null;
        java.util.Set<PlasmaMachineEntity> set = LOADED.get(level);
        if (set == null) return null;
        for (PlasmaMachineEntity machine : set) {
            if (machine.structure == null || !machine.structure.isValid()) continue;
            if (machine.structure.darklightPorts.contains(portPos)
                    || machine.structure.stellarPorts.contains(portPos)
                    || machine.structure.energyPorts.contains(portPos)
                    || machine.structure.terminals.contains(portPos)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Returns whether the structure is valid, and always false on a client or without a level.
     * When findCenter fails, the center falls back to the current structure's center, or otherwise
     * keeps its earlier value, such as one read from saved data.
     */
    public boolean validateStructure() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return false;
        BlockPos foundCenter = PlasmaStructure.findCenter(this.f_58857_, this.f_58858_);
        if (foundCenter != null) this.center = foundCenter;
        else if (this.structure != null && this.structure.center != null) this.center = this.structure.center;

        // With no center, the structure is dropped and a forced publish reports no_center; dirty
        // is cleared, but tick still rechecks each tick because structure is now null.
        if (this.center == null) {
            this.structure = null;
            this.statusState = "no_center";
            this.dirty = false;
            this.publish(true);
            return false;
        }
        // The structure is rebuilt only when the center moves, so its validity carries over
        // between checks and the comparison below can detect a change.
        if (this.structure == null || !this.center.equals(this.structure.center)) {
            this.structure = new PlasmaStructure(this.center, this.f_58858_);
        }
        boolean previous = this.structure.isValid();
        this.structure.validate(this.f_58857_);
        // Clients get a forced update when validity flips or when a dirty flag caused this check;
        // routine checks rely on the throttled publish in tick.
        if (previous != this.structure.isValid() || this.dirty) this.publish(true);
        this.dirty = false;
        return this.structure.isValid();
    }

    /**
     * Order matters: structure check, then energy export (which runs even when the reactor is
     * disabled or held back), then the enable and MachineControl checks, the saturation ramp, the
     * fuel check and production.
     */
    public void tick() {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        long gameTime = this.f_58857_.m_46467_();
        // Revalidates when flagged, when there is no structure yet, or once every 20 game ticks.
        if (this.dirty || this.structure == null || gameTime % 20L == 0L) this.validateStructure();
        
        if (this.structure == null || !this.structure.isValid()) {
            // Saturation decays by 0.05 per tick while the structure is invalid, so a full 1.0
            // reaches 0 after 20 ticks.
            this.effectiveSaturation = Math.max(0.0F, this.effectiveSaturation - 0.05F);
            this.statusState = this.structure == null ? "no_center" : this.structure.getError();
            this.lastProducedFE = 0L;
            this.lastConsumedDarklight = 0;
            this.lastConsumedStellar = 0;
            this.publish(false);
            return;
        }

        // Each receiving neighbor of each port is offered up to PORT_EXPORT_RATE, capped by what
        // is stored; the rate limits single offers, not the tick total, so two receivers can take
        // twice the rate.
        long exportedThisTick = 0L;
        long exportBudget = PlasmaConfig.PORT_EXPORT_RATE.get();
        for (BlockPos portPos : this.structure.energyPorts) {
            if (this.energy.getLongEnergyStored() <= 0L) break;
            for (Direction dir : Direction.values()) {
                BlockEntity neighbor = this.f_58857_.m_7702_(portPos.m_121945_(dir));
                // Other ports and reactors are skipped so energy is not pushed back into this
                // structure.
                if (neighbor == null || neighbor instanceof PlasmaPortEntity || neighbor instanceof PlasmaMachineEntity) continue;
                // Asks the neighbor for its capability on the side that faces the port.
                LazyOptional<IEnergyStorage> cap = neighbor.getCapability(ForgeCapabilities.ENERGY, dir.m_122424_());
                if (!cap.isPresent()) continue;
                IEnergyStorage target = cap.orElse(null);
                if (target == null || !target.canReceive()) continue;
                long canExtract = Math.min(exportBudget, this.energy.getLongEnergyStored());
                // receiveEnergy takes an int, so offers above Integer.MAX_VALUE are clamped.
                int toSend = (int) Math.min(Integer.MAX_VALUE, canExtract);
                int accepted = target.receiveEnergy(toSend, false);
                if (accepted > 0) {
                    // Only what the target actually accepted is removed from the buffer.
                    this.energy.extractEnergyLong(accepted, false);
                    exportedThisTick += accepted;
                }
            }
        }
        // Set before the enable checks, so clients see export figures even while the reactor is
        // stopped.
        this.lastExportedFE = exportedThisTick;

        if (!this.enabled) {
            this.effectiveSaturation = Math.max(0.0F, this.effectiveSaturation - 0.05F);
            this.statusState = "stopped";
            this.lastProducedFE = 0L;
            this.lastConsumedDarklight = 0;
            this.lastConsumedStellar = 0;
            this.publish(false);
            return;
        }

        if (!MachineControl.tick(this)) {
            this.effectiveSaturation = Math.max(0.0F, this.effectiveSaturation - 0.05F);
            this.statusState = "controlled";
            this.lastProducedFE = 0L;
            this.lastConsumedDarklight = 0;
            this.lastConsumedStellar = 0;
            this.publish(false);
            return;
        }

        // A configuredSaturation of 75 gives a ceiling of 0.75.
        float maxAllowedSat = (float) this.configuredSaturation / 100.0F;
        float targetSat = maxAllowedSat;
        // In on-demand mode the target follows demand: free buffer space plus one second of this
        // tick's export, divided by one second of maximum output.
        if (this.onDemand) {
            long capacity = this.energy.getLongMaxEnergyStored();
            long currentStored = this.energy.getLongEnergyStored();
            long freeSpace = capacity - currentStored;
            // A full buffer with nothing exported this tick idles the reactor.
            if (freeSpace <= 0L && exportedThisTick == 0L) {
                targetSat = 0.0F;
            } else {
                long maxProduction = this.mode == 1 ? PlasmaConfig.STELLAR_MAX_FE.get() : PlasmaConfig.DARKLIGHT_MAX_FE.get();
                // With a maximum of 1000 FE per tick, 10000 FE free and nothing exported, the
                // ratio is 10000 / 20000 = 0.5, so a 0.75 ceiling gives a target of 0.375; the
                // ratio is capped at 1 and the divisor is at least 1.
                double neededRatio = Math.min(1.0, ((double) freeSpace + (double) exportedThisTick * 20.0D) / Math.max(1L, maxProduction * 20L));
                targetSat = (float) Math.min(maxAllowedSat, neededRatio * maxAllowedSat);
            }
        }
        // Moves at most 0.025 per tick toward the target without overshooting, so a ramp from 0 to
        // 1.0 takes 40 ticks.
        if (this.effectiveSaturation < targetSat) {
            this.effectiveSaturation = Math.min(targetSat, this.effectiveSaturation + 0.025F);
        } else if (this.effectiveSaturation > targetSat) {
            this.effectiveSaturation = Math.max(targetSat, this.effectiveSaturation - 0.025F);
        }

        // Saturation at or below 0.01 counts as off; the status shows idle_saturated in on-demand
        // mode and stopped otherwise.
        if (this.effectiveSaturation <= 0.01F) {
            this.lastProducedFE = 0L;
            this.lastConsumedDarklight = 0;
            this.lastConsumedStellar = 0;
            this.statusState = this.onDemand ? "idle_saturated" : "stopped";
            this.publish(false);
            return;
        }

        long maxFE = this.mode == 1 ? PlasmaConfig.STELLAR_MAX_FE.get() : PlasmaConfig.DARKLIGHT_MAX_FE.get();
        int baseDarklightRate = PlasmaConfig.DARKLIGHT_FUEL_RATE.get();
        int baseStellarRate = PlasmaConfig.STELLAR_FUEL_RATE.get();
        // Efficiency falls from 1.25 near zero saturation to 1.0 at full saturation, so low
        // saturation burns proportionally less darklight.
        float efficiency = 1.25F - 0.25F * this.effectiveSaturation;
        // Rounded, and at least 1: a base of 10 at saturation 0.5 gives 5 / 1.125 = 4.44, so 4; at
        // 1.0 it gives 10.
        int darklightNeeded = Math.max(1, Math.round((float) baseDarklightRate * this.effectiveSaturation / efficiency));
        // Stellar fluid is needed only in mode 1, at base rate times saturation with no efficiency
        // bonus, and at least 1.
        int stellarNeeded = this.mode == 1 ? Math.max(1, Math.round((float) baseStellarRate * this.effectiveSaturation)) : 0;

        boolean hasDarklight = this.darklightTank.getFluidAmount() >= darklightNeeded;
        boolean hasStellar = this.mode == 0 || this.stellarTank.getFluidAmount() >= stellarNeeded;

        // A lack of darklight stops production and drains saturation in either mode.
        if (!hasDarklight) {
            this.effectiveSaturation = Math.max(0.0F, this.effectiveSaturation - 0.05F);
            this.statusState = "missing_darklight";
            this.lastProducedFE = 0L;
            this.lastConsumedDarklight = 0;
            this.lastConsumedStellar = 0;
        } else if (!hasStellar) {
            // With fallback on, the mode switches to 0 and stays there, so the check below passes
            // and this same tick burns darklight without stellar fluid.
            if (this.autoFallback) {
                this.mode = 0;
                this.statusState = "fallback_darklight";
            } else {
                this.effectiveSaturation = Math.max(0.0F, this.effectiveSaturation - 0.05F);
                this.statusState = "missing_stellar";
                this.lastProducedFE = 0L;
                this.lastConsumedDarklight = 0;
                this.lastConsumedStellar = 0;
            }
        }

        // The tank levels were checked above, so both drains remove the full needed amounts.
        if (hasDarklight && (this.mode == 0 || this.stellarTank.getFluidAmount() >= stellarNeeded)) {
            this.darklightTank.drain(darklightNeeded, IFluidHandler.FluidAction.EXECUTE);
            if (this.mode == 1) this.stellarTank.drain(stellarNeeded, IFluidHandler.FluidAction.EXECUTE);
            // Output is maxFE times saturation, rounded, but only the free buffer space is stored;
            // lastProducedFE records the full amount, so 500 FE produced with 200 FE free stores
            // 200 and still reports 500.
            long feProduced = Math.round(maxFE * this.effectiveSaturation);
            long currentStored = this.energy.getLongEnergyStored();
            long maxStorage = this.energy.getLongMaxEnergyStored();
            long toStore = Math.min(feProduced, Math.max(0L, maxStorage - currentStored));
            if (toStore > 0L) this.energy.setEnergy(currentStored + toStore);
            this.lastProducedFE = feProduced;
            this.lastConsumedDarklight = darklightNeeded;
            this.lastConsumedStellar = this.mode == 1 ? stellarNeeded : 0;
            this.statusState = this.mode == 1 ? "stellar_resonance" : "darklight_reaction";
            this.m_6596_();
            MachineControl.worked(this);
        }
        this.publish(false);
    }

    /**
     * Sends a snapshot to clients tracking the chunk and notifies the level of a block update.
     * Unforced calls are limited to one per 5 game ticks; lastSync starts at -100 so the first
     * call goes through.
     */
    public void publish(boolean force) {
        if (this.f_58857_ == null || this.f_58857_.f_46443_) return;
        long time = this.f_58857_.m_46467_();
        if (!force && time - this.lastSync < 5L) return;
        this.lastSync = time;
        CompoundTag tag = this.snapshot();
        ModMessages.sendToTrackingChunk(this, new PlasmaStatePacket(this.f_58858_, tag));
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
    }

    /**
     * Builds the tag that publish sends and the update tag carries; positions are packed into
     * longs, and problem details appear only when the structure reports a problem position.
     */
    public CompoundTag snapshot() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Energy", this.energy.getLongEnergyStored());
        tag.m_128356_("MaxEnergy", this.energy.getLongMaxEnergyStored());
        tag.m_128405_("Darklight", this.darklightTank.getFluidAmount());
        tag.m_128405_("MaxDarklight", this.darklightTank.getCapacity());
        tag.m_128405_("Stellar", this.stellarTank.getFluidAmount());
        tag.m_128405_("MaxStellar", this.stellarTank.getCapacity());
        tag.m_128379_("Valid", this.structure != null && this.structure.isValid());
        tag.m_128359_("StatusState", this.statusState);
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128405_("Mode", this.mode);
        tag.m_128405_("ConfiguredSat", this.configuredSaturation);
        tag.m_128350_("EffectiveSat", this.effectiveSaturation);
        tag.m_128379_("AutoFallback", this.autoFallback);
        tag.m_128379_("OnDemand", this.onDemand);
        tag.m_128356_("ProducedFE", this.lastProducedFE);
        tag.m_128405_("ConsumedDarklight", this.lastConsumedDarklight);
        tag.m_128405_("ConsumedStellar", this.lastConsumedStellar);
        tag.m_128356_("ExportedFE", this.lastExportedFE);
        if (this.center != null) tag.m_128356_("Center", this.center.m_121878_());
        if (this.structure != null && this.structure.getProblemPos() != null) {
            tag.m_128356_("Problem", this.structure.getProblemPos().m_121878_());
            if (this.structure.getProblemExpectedPart() != null) tag.m_128359_("ProblemExpected", this.structure.getProblemExpectedPart().id);
            if (this.structure.getProblemFoundBlock() != null) tag.m_128359_("ProblemFound", this.structure.getProblemFoundBlock().toString());
        }
        return tag;
    }

    /**
     * Returns whether the code was known: 0 and 1 enable and disable, 2 and 3 pick the mode, 4 and
     * 5 toggle fallback and on-demand, 10 to 14 set 0 to 100 in steps of 25, and 20 and 21 step by
     * 5 within 0 to 100, so 97 plus 5 gives 100. An unknown code changes nothing and is not
     * published.
     */
    public boolean action(int action) {
        switch (action) {
            case 0 -> this.enabled = true;
            case 1 -> this.enabled = false;
            case 2 -> this.mode = 0;
            case 3 -> this.mode = 1;
            case 4 -> this.autoFallback = !this.autoFallback;
            case 5 -> this.onDemand = !this.onDemand;
            case 10 -> this.configuredSaturation = 0;
            case 11 -> this.configuredSaturation = 25;
            case 12 -> this.configuredSaturation = 50;
            case 13 -> this.configuredSaturation = 75;
            case 14 -> this.configuredSaturation = 100;
            case 20 -> this.configuredSaturation = Math.max(0, this.configuredSaturation - 5);
            case 21 -> this.configuredSaturation = Math.min(100, this.configuredSaturation + 5);
            default -> { return false; }
        }
        this.m_6596_();
        this.publish(true);
        return true;
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The terminal's unit box grown by 48 blocks on every side, giving a 97-block cube.
        return new AABB(this.f_58858_).m_82400_(48.0D);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Energy", this.energy.serializeNBT());
        tag.m_128365_("DarklightTank", this.darklightTank.writeToNBT(new CompoundTag()));
        tag.m_128365_("StellarTank", this.stellarTank.writeToNBT(new CompoundTag()));
        tag.m_128379_("Enabled", this.enabled);
        tag.m_128405_("Mode", this.mode);
        tag.m_128405_("ConfiguredSat", this.configuredSaturation);
        tag.m_128350_("EffectiveSat", this.effectiveSaturation);
        tag.m_128379_("AutoFallback", this.autoFallback);
        tag.m_128379_("OnDemand", this.onDemand);
        if (this.center != null) tag.m_128356_("Center", this.center.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Each key is read only if present, so a missing key keeps the constructor default.
        if (tag.m_128441_("Energy")) this.energy.deserializeNBT(tag.m_128469_("Energy"));
        if (tag.m_128441_("DarklightTank")) this.darklightTank.readFromNBT(tag.m_128469_("DarklightTank"));
        if (tag.m_128441_("StellarTank")) this.stellarTank.readFromNBT(tag.m_128469_("StellarTank"));
        if (tag.m_128441_("Enabled")) this.enabled = tag.m_128471_("Enabled");
        if (tag.m_128441_("Mode")) this.mode = tag.m_128451_("Mode");
        if (tag.m_128441_("ConfiguredSat")) this.configuredSaturation = tag.m_128451_("ConfiguredSat");
        if (tag.m_128441_("EffectiveSat")) this.effectiveSaturation = tag.m_128457_("EffectiveSat");
        if (tag.m_128441_("AutoFallback")) this.autoFallback = tag.m_128471_("AutoFallback");
        if (tag.m_128441_("OnDemand")) this.onDemand = tag.m_128471_("OnDemand");
        // The saved center lets validateStructure keep a center when findCenter finds none after
        // loading.
        if (tag.m_128441_("Center")) this.center = BlockPos.m_122022_(tag.m_128454_("Center"));
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        tag.m_128391_(this.snapshot());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        // Packet data takes the same path as a chunk's update tag.
        if (tag != null) this.handleUpdateTag(tag);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Keeps a full copy for client-side reads and mirrors only the center, saturation and mode
        // into fields; energy is answered from view.
        this.view = tag.m_6426_();
        if (tag.m_128441_("Center")) this.center = BlockPos.m_122022_(tag.m_128454_("Center"));
        if (tag.m_128441_("EffectiveSat")) this.effectiveSaturation = tag.m_128457_("EffectiveSat");
        if (tag.m_128441_("Mode")) this.mode = tag.m_128451_("Mode");
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.chaosmod.plasma_reactor_terminal");
    }

    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        return new PlasmaMenu(id, inv, this);
    }

    @Override public long getLongEnergyStored() {
        // On a client level the value comes from the last snapshot, and is 0 before any arrives;
        // otherwise it comes from the buffer.
        return this.f_58857_ != null && this.f_58857_.f_46443_ ? this.view.m_128454_("Energy") : this.energy.getLongEnergyStored();
    }
    @Override public long getLongMaxEnergyStored() {
        return this.f_58857_ != null && this.f_58857_.f_46443_ ? this.view.m_128454_("MaxEnergy") : this.energy.getLongMaxEnergyStored();
    }
    @Override public void setClientEnergy(long amount) {
        // Writes both the client view and the storage, so either getter path returns the new
        // amount.
        this.view.m_128356_("Energy", amount);
        this.energy.setEnergy(amount);
    }
}
