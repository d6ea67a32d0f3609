/*
 * Runs a multiblock generator terminal on the server, driven by tick(). Each tick it rebuilds or
 * audits a ZenithStructure and moves a state machine from OFFLINE through IGNITION, ACCELERATION
 * and CONVERGENCE into GENERATING. While generating it burns Zenith bar fuel into reserve units,
 * adds net FE to a BigEnergyStorage, turns burned units into condensate in the output slot, and
 * pushes energy out through the structure's ports under per-port and aggregate per-tick budgets. A
 * static per-level registry of loaded machines lets block, chunk and level events mark structures
 * dirty or unavailable, and lets port blocks find their owner. handleAction applies menu buttons;
 * snapshot builds the tag that publish sends to clients, where it is kept as clientView.
 */
package net.soltatra.chaosmod.zenith;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.compression.CompressedInventoryHelper;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IChaosEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.energy.IEnergyCable;
import net.soltatra.chaosmod.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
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
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "chaosmod")
public class ZenithMachineEntity extends BlockEntity implements MenuProvider, IEnergyBE {
    /**
     * Slot 0 takes only fuel; slot 1 holds produced condensate and is the only slot the external
     * item capability allows extraction from.
     */
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Action codes handled by handleAction; any other value is rejected there with a false result.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_POWER_MINUS_10 = 2;
    public static final int ACTION_POWER_MINUS_5 = 3;
    public static final int ACTION_POWER_PLUS_5 = 4;
    public static final int ACTION_POWER_PLUS_10 = 5;

    /**
     * Server-side registry of machines per level, filled by onLoad and read by markDirtyAround,
     * findOwnerForPort and onChunkUnload. Both the map keys and the per-level sets are weak, and
     * entries are also removed explicitly in m_7651_ and onLevelUnload.
     */
    private static final Map<Level, Set<ZenithMachineEntity>> LOADED = new WeakHashMap<>();

    public final ItemStackHandler items;
    public final BigEnergyStorage energy;
    /**
     * Null until the first tick or ensureStructureInitialized; it is replaced wholesale, never
     * edited, whenever a rebuild is due.
     */
    public ZenithStructure structure;
    /**
     * Null lets ZenithStructure pick a rotation; after each rebuild it is set to the structure's
     * rotation so later rebuilds keep that orientation. It is the only structure-related value
     * saved to NBT.
     */
    private Rotation preferredRotation = null;
    /**
     * Starts true so the first tick builds the structure; set again by load, onLoad, rotation
     * changes and nearby block events.
     */
    private boolean structureDirty = true;
    private State machineState = State.OFFLINE;
    private boolean enabled = false;
    /**
     * Kept within ZenithConfig.clampPowerPercent; it selects the fuel units per tick and the
     * gross, maintenance and net FE figures.
     */
    private int powerPercent = 100;
    /**
     * Progress counter inside the timed states; phaseDuration is re-read from config on every tick
     * of a phase, so config changes take effect mid-phase.
     */
    private int phaseTicks = 0;
    private int phaseDuration = 0;
    /**
     * Units from consumed bars not yet burned; each consumed bar adds ZenithConfig.fuelUnitsPerBar
     * with saturating addition.
     */
    private long fuelReserveUnits = 0L;
    /**
     * Burned units accumulated toward the next condensate; each produced item subtracts
     * ZenithConfig.fuelUnitsPerCondensate.
     */
    private long condensateProgressUnits = 0L;
    private long totalBarsConsumed = 0L;
    private long totalCondensateProduced = 0L;
    /**
     * Figures for the current tick only: zeroed at the start of every tick and set by IGNITION or
     * GENERATING. snapshot shows them only while GENERATING.
     */
    private long currentGrossFEPerTick = 0L;
    private long currentMaintenanceFEPerTick = 0L;
    private long currentNetFEPerTick = 0L;
    private int currentFuelUnitsPerTick = 0;
    /**
     * Per-port export totals for the current game tick; its length of 12 bounds the port index
     * extractFromPort accepts.
     */
    private final long[] portExportedThisTick = new long[12];
    private long totalExportedThisTick = 0L;
    /**
     * Previous tick's export total, kept so snapshot can show a value before this tick's exports
     * have happened.
     */
    private long lastTickExportedFE = 0L;
    /**
     * Game time the budgets belong to; Long.MIN_VALUE guarantees the first
     * resetExportBudgetIfNeeded call clears them.
     */
    private long exportBudgetTick = Long.MIN_VALUE;
    /**
     * Short status code sent to clients in the snapshot.
     */
    private String diagnosticCode = "validating";
    /**
     * Guards dropContents so the inventory is spilled only once.
     */
    private boolean dropped = false;
    /**
     * On the client, the last tag received from the server; snapshot and the energy getters read
     * it there.
     */
    public CompoundTag clientView = new CompoundTag();
    /**
     * Last tag sent, so publish can skip unforced updates that would change nothing.
     */
    private CompoundTag previousSnapshot = new CompoundTag();
    /**
     * Starts far in the past so the first unforced publish is not throttled.
     */
    private long lastSyncTick = -100L;
    private LazyOptional<IItemHandler> itemCap;
    private LazyOptional<BigEnergyStorage> energyCap;

    public ZenithMachineEntity(BlockPos pos, BlockState state) {
        super(ZenithContent.TERMINAL_ENTITY.get(), pos, state);
        // Internal handler: isItemValid allows only fuel in slot 0 and nothing in slot 1. The tick
        // code fills slot 1 through setStackInSlot, which Forge's ItemStackHandler does not check
        // against isItemValid.
        this.items = new ItemStackHandler(SLOT_COUNT) {
            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                if (stack.m_41619_()) return false;
                if (slot == INPUT_SLOT) return isValidFuelStack(stack);
                return false;
            }

            @Override
            protected void onContentsChanged(int slot) {
                ZenithMachineEntity.this.m_6596_();
            }
        };
        // Capacity and throughput limits come from config; the same port and aggregate limits are
        // applied again by extractFromPort.
        this.energy = new BigEnergyStorage(
                this,
                ZenithConfig.energyCapacity(),
                ZenithConfig.portThroughputPerTick(),
                ZenithConfig.aggregateThroughputPerTick()
        );
        // Capabilities are created here so getCapability never meets null fields.
        createCaps();
    }

    /**
     * Accepts plain Zenith bars, or a compressed matter item whose material is the Zenith bar and
     * which stores a positive amount. Both item handlers and countAvailableBarsInInput follow the
     * same rules.
     */
    public static boolean isValidFuelStack(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_150930_(ModItems.ZENITH_BAR.get())) return true;
        if (stack.m_41720_() instanceof CompressedMatterItem) {
            Item material = CompressedMatterItem.material(stack);
            return material == ModItems.ZENITH_BAR.get() && CompressedMatterItem.getStoredAmount(stack) > 0L;
        }
        return false;
    }

    /**
     * The external item view lets automation insert only valid fuel into slot 0 and extract only
     * from slot 1, so fuel cannot be pulled out and nothing can be pushed into the output.
     * Returning the input stack unchanged reports that nothing was inserted.
     */
    private void createCaps() {
        this.itemCap = LazyOptional.of(() -> new IItemHandler() {
            @Override public int getSlots() { return SLOT_COUNT; }
            @Override @NotNull public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
            @Override @NotNull public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
                if (slot != INPUT_SLOT || !isValidFuelStack(stack)) return stack;
                return items.insertItem(INPUT_SLOT, stack, simulate);
            }
            @Override @NotNull public ItemStack extractItem(int slot, int amount, boolean simulate) {
                if (slot != OUTPUT_SLOT) return ItemStack.f_41583_;
                return items.extractItem(OUTPUT_SLOT, amount, simulate);
            }
            @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
            @Override public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return slot == INPUT_SLOT && isValidFuelStack(stack);
            }
        });
        // The energy capability exposes the storage object itself, so external calls use its own
        // limits, not the port budgets.
        this.energyCap = LazyOptional.of(() -> energy);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same handlers are returned for every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        if (cap == ForgeCapabilities.ENERGY) return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (itemCap != null) itemCap.invalidate();
        if (energyCap != null) energyCap.invalidate();
    }

    /**
     * New LazyOptionals are needed because an invalidated LazyOptional stays invalid and cannot be
     * reused.
     */
    @Override
    public void reviveCaps() {
        super.reviveCaps();
        createCaps();
    }

    /**
     * A freshly loaded entity always rebuilds its structure on the next tick. It is registered
     * only when f_46443_ is false, so the registry holds server machines alone.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        structureDirty = true;
        if (f_58857_ != null && !f_58857_.f_46443_) LOADED.computeIfAbsent(f_58857_, ignored -> Collections.newSetFromMap(new WeakHashMap<>())).add(this);
    }

    /**
     * Removes this machine from its level's registry so event handlers and port lookups stop
     * finding it.
     */
    @Override
    public void m_7651_() {
        if (f_58857_ != null && LOADED.containsKey(f_58857_)) LOADED.get(f_58857_).remove(this);
        super.m_7651_();
    }

    /**
     * Marks a machine dirty when it has no structure yet, when its structure contains the changed
     * position, or when m_123333_ between its position and the changed one is at most 64. Machines
     * for which m_58901_ is true are skipped. The actual rebuild happens lazily on the machine's
     * next tick.
     */
    public static void markDirtyAround(Level level, BlockPos changedPos) {
        if (level == null || level.f_46443_) return;
        Set<ZenithMachineEntity> set = LOADED.get(level);
        if (set == null) return;
        for (ZenithMachineEntity machine : set) {
            if (!machine.m_58901_() && (machine.structure == null || machine.structure.contains(changedPos) || machine.m_58899_().m_123333_(changedPos) <= 64)) {
                machine.structureDirty = true;
            }
        }
    }

    @Nullable
    public static ZenithMachineEntity findOwnerForPort(Level level, BlockPos portPos) {
        if (level == null) return null;
        Set<ZenithMachineEntity> set = LOADED.get(level);
        if (set != null) {
            for (ZenithMachineEntity machine : set) {
                if (!machine.m_58901_() && machine.ownsPortPosition(portPos)) return machine;
            }
        }
        // Fall back to scanning loaded chunks within 48 blocks of the port.
        int minChunkX = SectionPos.m_123171_(portPos.m_123341_() - 48);
        int maxChunkX = SectionPos.m_123171_(portPos.m_123341_() + 48);
        int minChunkZ = SectionPos.m_123171_(portPos.m_123343_() - 48);
        int maxChunkZ = SectionPos.m_123171_(portPos.m_123343_() + 48);
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                if (!level.m_7232_(cx, cz)) continue;
                for (BlockEntity be : level.m_6325_(cx, cz).m_62954_().values()) {
                    if (be instanceof ZenithMachineEntity machine && !machine.m_58901_()) {
                        // A machine found by the scan may not have ticked yet, so its structure is
                        // built before testing ownership.
                        machine.ensureStructureInitialized();
                        if (machine.ownsPortPosition(portPos)) return machine;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when the layout marks pos as an interface position and the block currently there
     * maps to an interface part other than TERMINAL. A port position whose block was removed or
     * replaced therefore returns false.
     */
    public boolean ownsPortPosition(BlockPos pos) {
        ensureStructureInitialized();
        if (structure == null) return false;
        return structure.isInterfacePosition(pos)
                && ZenithStructure.interfacePart(ZenithStructure.partOf(f_58857_.m_8055_(pos)))
                && ZenithStructure.partOf(f_58857_.m_8055_(pos)) != ZenithPart.TERMINAL;
    }

    /**
     * Returns the slot of pos in energyPortPositions, or -1 when there is no structure or no
     * match; this index is the portIndex that extractFromPort expects.
     */
    public int getEnergyPortIndex(BlockPos pos) {
        ensureStructureInitialized();
        if (structure == null) return -1;
        for (int i = 0; i < structure.energyPortPositions.length; i++) {
            if (pos.equals(structure.energyPortPositions[i])) return i;
        }
        return -1;
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Only levels for which m_5776_ is false are forwarded, matching the server-only registry.
        if (event.getLevel() instanceof Level level && !level.m_5776_()) markDirtyAround(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level && !level.m_5776_()) markDirtyAround(level, event.getPos());
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof Level level) || level.m_5776_()) return;
        Set<ZenithMachineEntity> set = LOADED.get(level);
        if (set == null) return;
        int cx = event.getChunk().m_7697_().f_45578_;
        int cz = event.getChunk().m_7697_().f_45579_;
        for (ZenithMachineEntity machine : set) {
            if (machine.structure == null) continue;
            int minChunkX = SectionPos.m_123171_(machine.structure.minWorldPos.m_123341_());
            int maxChunkX = SectionPos.m_123171_(machine.structure.maxWorldPos.m_123341_());
            int minChunkZ = SectionPos.m_123171_(machine.structure.minWorldPos.m_123343_());
            int maxChunkZ = SectionPos.m_123171_(machine.structure.maxWorldPos.m_123343_());
            if (cx >= minChunkX && cx <= maxChunkX && cz >= minChunkZ && cz <= maxChunkZ) machine.onStructureUnloaded();
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Drops the level's whole set, so no later lookup can reach machines of an unloaded level.
        if (event.getLevel() instanceof Level level) LOADED.remove(level);
    }

    /**
     * Zeroes only the per-tick figures and sets the diagnostic. State, enabled, phase progress,
     * fuel and stored energy are kept, so the machine continues from the same point once its
     * chunks are back.
     */
    private void onStructureUnloaded() {
        currentGrossFEPerTick = 0L;
        currentMaintenanceFEPerTick = 0L;
        currentNetFEPerTick = 0L;
        currentFuelUnitsPerTick = 0;
        diagnosticCode = "structure_unavailable";
    }

    /**
     * Builds the structure lazily without clearing structureDirty and without stepping validation,
     * so a dirty flag still triggers a rebuild on the next tick.
     */
    public void ensureStructureInitialized() {
        if (f_58857_ == null) return;
        if (structure == null) {
            structure = new ZenithStructure(f_58857_, f_58858_, preferredRotation);
            preferredRotation = structure.rotation;
        }
    }

    /**
     * Uses the same rebuild rule as tick, including a rebuild whenever m_46467_ is a multiple of
     * 20 while the anchor is unresolved. It then steps validation in 4096 slices until it finishes
     * or a chunk is missing, so handleAction sees a finished result within one call.
     */
    public void forceValidationStep() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (structure == null || structureDirty || (!structure.hasResolvedAnchor() && f_58857_.m_46467_() % 20L == 0L)) {
            structure = new ZenithStructure(f_58857_, f_58858_, preferredRotation);
            preferredRotation = structure.rotation;
            structureDirty = false;
        }
        while (structure.isValidating() && structure.areAllChunksLoaded(f_58857_)) structure.stepValidation(f_58857_, 4096);
        diagnosticCode = structure.getDiagnosticCode();
    }

    /**
     * Marking dirty makes the next tick or validation step rebuild with the new rotation.
     */
    public void setPreferredRotation(Rotation rotation) {
        this.preferredRotation = rotation;
        this.structureDirty = true;
    }

    /**
     * Budgets are keyed to m_46467_. The first call in a new tick moves the running total into
     * lastTickExportedFE and zeroes every counter. tick, extractFromPort and exportEnergyFromPorts
     * all call it, so whichever runs first in a tick does the reset.
     */
    private void resetExportBudgetIfNeeded() {
        if (f_58857_ == null) return;
        long now = f_58857_.m_46467_();
        if (exportBudgetTick != now) {
            exportBudgetTick = now;
            lastTickExportedFE = totalExportedThisTick;
            totalExportedThisTick = 0L;
            for (int i = 0; i < portExportedThisTick.length; i++) portExportedThisTick[i] = 0L;
        }
    }

    /**
     * Allowed amount is min(request, port remaining, aggregate remaining). For example, with a
     * 1000 per-port limit, 700 already sent from this port, a 5000 aggregate limit with 4800 used
     * and a request of 1000, the result is min(1000, 300, 200) = 200. Only real, non-simulated
     * extractions count against the budgets. The index must be 0 to 11 and name a present port of
     * a valid structure.
     */
    public long extractFromPort(int portIndex, long maxExtract, boolean simulate) {
        if (f_58857_ == null || f_58857_.f_46443_ || portIndex < 0 || portIndex >= portExportedThisTick.length || maxExtract <= 0L) return 0L;
        if (structure == null || !structure.isValid() || structure.energyPortPositions[portIndex] == null) return 0L;
        resetExportBudgetIfNeeded();
        long perPortLimit = ZenithConfig.portThroughputPerTick();
        long aggregateLimit = ZenithConfig.aggregateThroughputPerTick();
        long portRemaining = Math.max(0L, perPortLimit - portExportedThisTick[portIndex]);
        long aggregateRemaining = Math.max(0L, aggregateLimit - totalExportedThisTick);
        long allowed = Math.min(maxExtract, Math.min(portRemaining, aggregateRemaining));
        if (allowed <= 0L) return 0L;
        long extracted = energy.extractEnergyLong(allowed, simulate);
        if (!simulate && extracted > 0L) {
            portExportedThisTick[portIndex] += extracted;
            totalExportedThisTick += extracted;
            m_6596_();
        }
        return extracted;
    }

    /**
     * No port budget applies to input; the amount accepted is whatever receiveEnergyLong on the
     * storage allows.
     */
    public long receiveThroughInjector(long maxReceive, boolean simulate) {
        if (f_58857_ == null || f_58857_.f_46443_ || maxReceive <= 0L) return 0L;
        long received = energy.receiveEnergyLong(maxReceive, simulate);
        if (!simulate && received > 0L) m_6596_();
        return received;
    }

    /**
     * Checks each port's six neighbours. It skips other ports and machines, cables that are forced
     * off or cannot receive on the facing side, and receivers that refuse energy. For each
     * remaining neighbour it simulates a full per-port extraction, offers that amount, and then
     * commits only what was accepted.
     */
    private void exportEnergyFromPorts(ServerLevel serverLevel) {
        if (structure == null || !structure.isValid() || energy.getLongEnergyStored() <= 0L) return;
        resetExportBudgetIfNeeded();
        for (int i = 0; i < structure.energyPortPositions.length; i++) {
            BlockPos portPos = structure.energyPortPositions[i];
            if (portPos == null || !serverLevel.m_46805_(portPos)) continue;
            for (Direction direction : Direction.values()) {
                if (energy.getLongEnergyStored() <= 0L) return;
                BlockPos adjacentPos = portPos.m_121945_(direction);
                if (!serverLevel.m_46805_(adjacentPos)) continue;
                BlockEntity adjacent = serverLevel.m_7702_(adjacentPos);
                if (adjacent == null || adjacent instanceof ZenithPortEntity || adjacent instanceof ZenithMachineEntity) continue;
                if (adjacent instanceof IEnergyCable cable && (cable.isForcedDisconnected(direction.m_122424_()) || !cable.getConnectionType(direction.m_122424_()).canReceive())) continue;
                IEnergyStorage receiver = adjacent.getCapability(ForgeCapabilities.ENERGY, direction.m_122424_()).orElse(null);
                if (receiver == null || !receiver.canReceive()) continue;
                long available = extractFromPort(i, ZenithConfig.portThroughputPerTick(), true);
                // A zero simulated amount means this port's or the aggregate budget is spent, so
                // the remaining directions of this port are skipped.
                if (available <= 0L) break;
                long accepted;
                // Chaos storages take long amounts; plain Forge receivers get the offer clamped to
                // Integer.MAX_VALUE because their API is int.
                if (receiver instanceof IChaosEnergyStorage chaos) accepted = chaos.receiveEnergyLong(available, false);
                else accepted = receiver.receiveEnergy((int) Math.min(available, Integer.MAX_VALUE), false);
                // Committing only the accepted amount keeps stored energy and the budgets matched
                // to what actually left.
                if (accepted > 0L) extractFromPort(i, accepted, false);
            }
        }
    }

    /**
     * A plain bar stack counts its item count; a compressed stack of Zenith bars counts its stored
     * amount. Any other item counts zero.
     */
    public long countAvailableBarsInInput() {
        ItemStack stack = items.getStackInSlot(INPUT_SLOT);
        if (stack.m_41619_()) return 0L;
        if (stack.m_150930_(ModItems.ZENITH_BAR.get())) return stack.m_41613_();
        if (stack.m_41720_() instanceof CompressedMatterItem) {
            Item material = CompressedMatterItem.material(stack);
            if (material == ModItems.ZENITH_BAR.get()) return CompressedMatterItem.getStoredAmount(stack);
        }
        return 0L;
    }

    /**
     * Asks CompressedInventoryHelper to remove one bar-equivalent from slot 0. On success the
     * reserve grows by fuelUnitsPerBar without overflowing, and the lifetime counter is
     * incremented.
     */
    private boolean consumeOneBarIntoReserve() {
        boolean consumed = CompressedInventoryHelper.consume(
                items,
                INPUT_SLOT,
                1,
                Ingredient.m_43929_(ModItems.ZENITH_BAR.get()),
                1L
        );
        if (consumed) {
            fuelReserveUnits = BigEnergyMath.saturatedAdd(fuelReserveUnits, ZenithConfig.fuelUnitsPerBar());
            totalBarsConsumed++;
            m_6596_();
            return true;
        }
        return false;
    }

    /**
     * True for an empty slot, or for condensate with room for count more items under its max stack
     * size. Any other item in the slot blocks output.
     */
    private boolean canFitCondensateOutput(int count) {
        ItemStack current = items.getStackInSlot(OUTPUT_SLOT);
        if (current.m_41619_()) return true;
        if (!current.m_150930_(ModItems.REALITY_CONDENSATE.get())) return false;
        return current.m_41613_() + count <= current.m_41741_();
    }

    /**
     * Emits condensate one item at a time while progress covers the cost and there is room. For
     * example, with a cost of 100, progress 250 and an empty slot, it makes two items and leaves
     * 50. When the slot fills, the leftover progress stays for later.
     */
    private void produceCondensateIfReady() {
        long unitCost = ZenithConfig.fuelUnitsPerCondensate();
        while (condensateProgressUnits >= unitCost && canFitCondensateOutput(1)) {
            // The stack is copied, grown and set back so the change passes through setStackInSlot
            // and its onContentsChanged.
            ItemStack out = items.getStackInSlot(OUTPUT_SLOT).m_41777_();
            if (out.m_41619_()) out = new ItemStack(ModItems.REALITY_CONDENSATE.get(), 1);
            else out.m_41769_(1);
            items.setStackInSlot(OUTPUT_SLOT, out);
            condensateProgressUnits -= unitCost;
            totalCondensateProduced++;
            m_6596_();
        }
    }

    /**
     * Returns true when the action was applied. START validates the structure right away and
     * checks fuel and output space; each failure sets a diagnostic and force-publishes it. STOP
     * and the power steps always succeed.
     */
    public boolean handleAction(int action) {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return false;
        switch (action) {
            case ACTION_START -> {
                forceValidationStep();
                if (structure == null || !structure.isValid()) {
                    diagnosticCode = structure != null ? structure.getDiagnosticCode() : "incomplete_structure";
                    publish(true);
                    return false;
                }
                if (fuelReserveUnits <= 0L && countAvailableBarsInInput() <= 0L) {
                    diagnosticCode = "missing_fuel";
                    publish(true);
                    return false;
                }
                if (!canFitCondensateOutput(1)) {
                    diagnosticCode = "output_full";
                    publish(true);
                    return false;
                }
                enabled = true;
                // Starting from FAULT or COOLDOWN goes straight to IGNITION without waiting for
                // that phase to end. In the running states only enabled is set.
                if (machineState == State.OFFLINE || machineState == State.FAULT || machineState == State.COOLDOWN) {
                    machineState = State.IGNITION;
                    phaseTicks = 0;
                    phaseDuration = ZenithConfig.ignitionTicks();
                    diagnosticCode = "igniting";
                }
                m_6596_();
                publish(true);
                return true;
            }
            case ACTION_STOP -> {
                enabled = false;
                // IGNITION is not in this list, so stopping during ignition goes straight to
                // OFFLINE without a cooldown.
                if (machineState == State.GENERATING || machineState == State.ACCELERATION || machineState == State.CONVERGENCE) {
                    machineState = State.COOLDOWN;
                    phaseTicks = 0;
                    phaseDuration = ZenithConfig.cooldownTicks();
                    diagnosticCode = "cooling_down";
                } else {
                    machineState = State.OFFLINE;
                    phaseTicks = 0;
                    phaseDuration = 0;
                    diagnosticCode = "offline";
                }
                currentGrossFEPerTick = 0L;
                currentMaintenanceFEPerTick = 0L;
                currentNetFEPerTick = 0L;
                currentFuelUnitsPerTick = 0;
                m_6596_();
                publish(true);
                return true;
            }
            case ACTION_POWER_MINUS_10 -> {
                // Power steps of 5 or 10 are clamped by config, so repeated presses stop at the
                // range limits.
                powerPercent = ZenithConfig.clampPowerPercent(powerPercent - 10);
                m_6596_();
                publish(true);
                return true;
            }
            case ACTION_POWER_MINUS_5 -> {
                powerPercent = ZenithConfig.clampPowerPercent(powerPercent - 5);
                m_6596_();
                publish(true);
                return true;
            }
            case ACTION_POWER_PLUS_5 -> {
                powerPercent = ZenithConfig.clampPowerPercent(powerPercent + 5);
                m_6596_();
                publish(true);
                return true;
            }
            case ACTION_POWER_PLUS_10 -> {
                powerPercent = ZenithConfig.clampPowerPercent(powerPercent + 10);
                m_6596_();
                publish(true);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    public void tick() {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || m_58901_()) return;
        // Resetting first means this tick's exports start from zero budgets.
        resetExportBudgetIfNeeded();
        currentGrossFEPerTick = 0L;
        currentMaintenanceFEPerTick = 0L;
        currentNetFEPerTick = 0L;
        currentFuelUnitsPerTick = 0;

        // Rebuild when there is no structure or it is dirty, and also when m_46467_ is a multiple
        // of 20 while the anchor is unresolved, so an unresolved structure is retried about once
        // every 20 ticks.
        if (structure == null || structureDirty
                || (!structure.hasResolvedAnchor() && f_58857_.m_46467_() % 20L == 0L)) {
            structure = new ZenithStructure(serverLevel, f_58858_, preferredRotation);
            preferredRotation = structure.rotation;
            structureDirty = false;
        }

        // With any structure chunk missing, the whole state machine is frozen for this tick rather
        // than faulted.
        if (!structure.areAllChunksLoaded(serverLevel)) {
            onStructureUnloaded();
            publish(false);
            return;
        }

        // Validation is spread over ticks using the initial budget; the machine does nothing else
        // until it finishes.
        if (structure.isValidating()) {
            structure.stepValidation(serverLevel, ZenithConfig.initialValidationBudget());
            if (structure.isValidating()) {
                diagnosticCode = "validating";
                publish(false);
                return;
            }
        } else if (structure.isValid()) {
            // A false audit result is treated as a structural fault only when chunks are still
            // available; missing chunks instead leave the machine frozen.
            if (!structure.stepPeriodicAudit(serverLevel, ZenithConfig.periodicAuditBudget())) {
                if (!structure.isChunksAvailable()) {
                    onStructureUnloaded();
                    publish(false);
                    return;
                }
                triggerStructuralFault();
                publish(true);
                return;
            }
        }

        // A structure that validated as invalid faults the machine only if it was running; OFFLINE
        // and FAULT just show the structure's diagnostic.
        if (!structure.isValid()) {
            diagnosticCode = structure.getDiagnosticCode();
            if (machineState != State.OFFLINE && machineState != State.FAULT) triggerStructuralFault();
            publish(false);
            return;
        }

        switch (machineState) {
            // An enabled machine with no reserve and no bars is switched back off instead of
            // igniting.
            case OFFLINE -> {
                diagnosticCode = "ready";
                if (enabled) {
                    if (fuelReserveUnits <= 0L && countAvailableBarsInInput() <= 0L) {
                        enabled = false;
                        diagnosticCode = "missing_fuel";
                        break;
                    }
                    machineState = State.IGNITION;
                    phaseTicks = 0;
                    phaseDuration = ZenithConfig.ignitionTicks();
                    diagnosticCode = "igniting";
                }
            }
            // Each ignition tick needs fuel in reserve, consuming one bar if the reserve is empty,
            // plus ignitionFEPerTick drawn from the internal buffer. The bar only fills the
            // reserve; ignition burns no units. If the energy is not there, phaseTicks does not
            // advance, so ignition lasts ignitionTicks powered ticks.
            case IGNITION -> {
                if (!enabled) {
                    enterCooldown("stopped");
                    break;
                }
                if (fuelReserveUnits <= 0L && !consumeOneBarIntoReserve()) {
                    enabled = false;
                    machineState = State.OFFLINE;
                    phaseTicks = 0;
                    diagnosticCode = "missing_fuel";
                    break;
                }
                long costPerTick = ZenithConfig.ignitionFEPerTick();
                if (!energy.consumeInternal(costPerTick)) {
                    diagnosticCode = "awaiting_ignition_energy";
                    break;
                }
                currentMaintenanceFEPerTick = costPerTick;
                phaseDuration = ZenithConfig.ignitionTicks();
                phaseTicks++;
                diagnosticCode = "igniting";
                if (phaseTicks >= phaseDuration) {
                    machineState = State.ACCELERATION;
                    phaseTicks = 0;
                    phaseDuration = ZenithConfig.accelerationTicks();
                    diagnosticCode = "accelerating";
                }
                m_6596_();
            }
            // Acceleration and convergence are pure timers, with no fuel or energy cost.
            case ACCELERATION -> {
                if (!enabled) {
                    enterCooldown("stopped");
                    break;
                }
                phaseDuration = ZenithConfig.accelerationTicks();
                phaseTicks++;
                diagnosticCode = "accelerating";
                if (phaseTicks >= phaseDuration) {
                    machineState = State.CONVERGENCE;
                    phaseTicks = 0;
                    phaseDuration = ZenithConfig.convergenceTicks();
                    diagnosticCode = "converging";
                }
                m_6596_();
            }
            case CONVERGENCE -> {
                if (!enabled) {
                    enterCooldown("stopped");
                    break;
                }
                phaseDuration = ZenithConfig.convergenceTicks();
                phaseTicks++;
                diagnosticCode = "converging";
                if (phaseTicks >= phaseDuration) {
                    machineState = State.GENERATING;
                    phaseTicks = 0;
                    phaseDuration = 0;
                    diagnosticCode = "generating";
                }
                m_6596_();
            }
            // The order matters. Output space is checked before any fuel is taken, energy is
            // exported before the full-buffer check so consumers can free room in the same tick,
            // and the reserve is topped up only after both checks pass.
            case GENERATING -> {
                if (!enabled) {
                    enterCooldown("stopped");
                    break;
                }
                int neededFuel = ZenithConfig.fuelUnitsPerTick(powerPercent);
                long unitCondensateCost = ZenithConfig.fuelUnitsPerCondensate();
                // Only a tick that would complete a condensate is blocked by a full output; other
                // ticks keep generating.
                if (condensateProgressUnits + neededFuel >= unitCondensateCost && !canFitCondensateOutput(1)) {
                    diagnosticCode = "output_full";
                    break;
                }
                exportEnergyFromPorts(serverLevel);
                if (energy.getLongEnergyStored() >= energy.getLongMaxEnergyStored()) {
                    diagnosticCode = "energy_buffer_full";
                    break;
                }
                // Pulls bars until the reserve covers this tick's demand or the input runs out.
                while (fuelReserveUnits < neededFuel && consumeOneBarIntoReserve()) {
                    // Consume bars until the reserve covers this tick's fuel demand.
                }
                if (fuelReserveUnits <= 0L) {
                    enabled = false;
                    enterCooldown("out_of_fuel");
                    break;
                }
                // The burned amount never exceeds neededFuel, an int, so the cast cannot overflow.
                int burnedUnits = (int) Math.min(neededFuel, fuelReserveUnits);
                fuelReserveUnits -= burnedUnits;
                condensateProgressUnits += burnedUnits;
                produceCondensateIfReady();
                long gross = ZenithConfig.grossFEPerTick(powerPercent);
                long maintenance = ZenithConfig.maintenanceFEPerTick(powerPercent);
                long net = ZenithConfig.netFEPerTick(powerPercent);
                // A partial burn scales the output down. For example, gross 1000, maintenance 200,
                // need 10 and burned 4 give gross 400, maintenance 80 and net 320.
                if (burnedUnits < neededFuel) {
                    gross = gross * burnedUnits / neededFuel;
                    maintenance = maintenance * burnedUnits / neededFuel;
                    net = Math.max(0L, gross - maintenance);
                }
                currentGrossFEPerTick = gross;
                currentMaintenanceFEPerTick = maintenance;
                currentNetFEPerTick = net;
                currentFuelUnitsPerTick = burnedUnits;
                diagnosticCode = "generating";
                // Net FE is written straight into the storage with saturating addition, not
                // through its receive limits.
                energy.setEnergy(BigEnergyMath.saturatedAdd(energy.getLongEnergyStored(), net));
                m_6596_();
            }
            // When the cooldown ends the machine goes to OFFLINE; the diagnostic says ready if
            // enabled is still set.
            case COOLDOWN -> {
                phaseDuration = ZenithConfig.cooldownTicks();
                phaseTicks++;
                diagnosticCode = "cooling_down";
                if (phaseTicks >= phaseDuration) {
                    machineState = State.OFFLINE;
                    phaseTicks = 0;
                    phaseDuration = 0;
                    diagnosticCode = enabled ? "ready" : "offline";
                }
                m_6596_();
            }
            // The fault waits cooldownTicks before returning to OFFLINE. Reaching this case
            // already requires a valid structure, since invalid ones return earlier.
            case FAULT -> {
                phaseDuration = ZenithConfig.cooldownTicks();
                phaseTicks++;
                if (phaseTicks >= phaseDuration && structure.isValid()) {
                    machineState = State.OFFLINE;
                    phaseTicks = 0;
                    phaseDuration = 0;
                    diagnosticCode = "ready";
                }
                m_6596_();
            }
        }

        // A second export lets energy generated this tick leave in the same tick, within what
        // remains of the budgets.
        if (energy.getLongEnergyStored() > 0L) exportEnergyFromPorts(serverLevel);
        // This unforced publish is throttled and skipped when nothing changed.
        publish(false);
    }

    /**
     * Leaves enabled unchanged; callers that want the machine off clear it themselves.
     */
    private void enterCooldown(String code) {
        machineState = State.COOLDOWN;
        phaseTicks = 0;
        phaseDuration = ZenithConfig.cooldownTicks();
        diagnosticCode = code;
        m_6596_();
    }

    /**
     * Shuts the machine down and removes a quarter of stored energy using integer division. For
     * example, 1001 FE becomes 1001 - 250 = 751.
     */
    private void triggerStructuralFault() {
        enabled = false;
        machineState = State.FAULT;
        phaseTicks = 0;
        phaseDuration = ZenithConfig.cooldownTicks();
        currentGrossFEPerTick = 0L;
        currentMaintenanceFEPerTick = 0L;
        currentNetFEPerTick = 0L;
        currentFuelUnitsPerTick = 0;
        long current = energy.getLongEnergyStored();
        energy.setEnergy(current - (current / 4L));
        diagnosticCode = structure != null ? structure.getDiagnosticCode() : "structural_fault";
        m_6596_();
    }

    /**
     * On the client it returns a copy of the last received view. On the server, outside
     * GENERATING, the FE and fuel fields show config figures for the current power so the screen
     * can preview them. ExportedFE takes the larger of this tick's and last tick's totals, so it
     * does not drop to zero before this tick's exports run. The problem fields are written only
     * when the structure reports a first problem position.
     */
    public CompoundTag snapshot() {
        if (f_58857_ != null && f_58857_.f_46443_) return clientView.m_6426_();
        CompoundTag tag = new CompoundTag();
        boolean valid = structure != null && structure.isValid();
        // Validating is reported as true while no structure exists yet.
        boolean validating = structure == null || structure.isValidating();
        tag.m_128379_("Valid", valid);
        tag.m_128379_("Validating", validating);
        tag.m_128379_("ChunksLoaded", structure == null || structure.isChunksAvailable());
        tag.m_128359_("State", machineState.name());
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("PowerPercent", powerPercent);
        tag.m_128405_("PhaseTicks", phaseTicks);
        tag.m_128405_("PhaseDuration", phaseDuration);
        tag.m_128356_("Energy", energy.getLongEnergyStored());
        tag.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored());
        tag.m_128356_("GrossFE", machineState == State.GENERATING ? currentGrossFEPerTick : ZenithConfig.grossFEPerTick(powerPercent));
        tag.m_128356_("MaintenanceFE", machineState == State.GENERATING ? currentMaintenanceFEPerTick : ZenithConfig.maintenanceFEPerTick(powerPercent));
        tag.m_128356_("NetFE", machineState == State.GENERATING ? currentNetFEPerTick : ZenithConfig.netFEPerTick(powerPercent));
        tag.m_128356_("ExportedFE", Math.max(totalExportedThisTick, lastTickExportedFE));
        tag.m_128356_("FuelReserveUnits", fuelReserveUnits);
        tag.m_128356_("FuelUnitsPerBar", ZenithConfig.fuelUnitsPerBar());
        tag.m_128405_("FuelUnitsPerTick", machineState == State.GENERATING && currentFuelUnitsPerTick > 0 ? currentFuelUnitsPerTick : ZenithConfig.fuelUnitsPerTick(powerPercent));
        tag.m_128356_("AvailableBars", countAvailableBarsInInput());
        tag.m_128356_("CondensateProgressUnits", condensateProgressUnits);
        tag.m_128356_("CondensateCostUnits", ZenithConfig.fuelUnitsPerCondensate());
        tag.m_128356_("TotalBarsConsumed", totalBarsConsumed);
        tag.m_128356_("TotalCondensateProduced", totalCondensateProduced);
        tag.m_128359_("Diagnostic", diagnosticCode);
        if (structure != null) {
            tag.m_128359_("Rotation", structure.rotation.name());
            tag.m_128405_("ActiveBeams", structure.getActiveBeamGuideSystems());
            tag.m_128405_("ActivePorts", structure.getActiveEnergyPorts());
            tag.m_128405_("ErrorCount", structure.getErrorCount());
            tag.m_128356_("CorePos", structure.reactionCorePos.m_121878_());
            tag.m_128356_("ValidationMicros", structure.getLastValidationSliceMicros());
            if (structure.getFirstProblemPos() != null) {
                tag.m_128356_("ProblemPos", structure.getFirstProblemPos().m_121878_());
                tag.m_128359_("ExpectedBlock", structure.getExpectedBlockId());
                tag.m_128359_("FoundBlock", structure.getFoundBlockId());
            }
        }
        return tag;
    }

    /**
     * Unforced calls are limited to one every 5 ticks and send an update only when the tag differs
     * from the last one sent. A forced call skips both checks.
     */
    public void publish(boolean force) {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        long now = f_58857_.m_46467_();
        if (!force && now - lastSyncTick < 5L) return;
        lastSyncTick = now;
        CompoundTag next = snapshot();
        if (force || !next.equals(previousSnapshot)) {
            previousSnapshot = next.m_6426_();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /**
     * Clients receive the snapshot here, not the saved data.
     */
    @Override public @NotNull CompoundTag m_5995_() { return snapshot(); }
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    @Override public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) handleUpdateTag(tag);
    }

    /**
     * The client replaces its whole view with a copy of the received tag.
     */
    @Override public void handleUpdateTag(CompoundTag tag) { this.clientView = tag.m_6426_(); }

    @Override public AABB getRenderBoundingBox() {
        // The box is padded around the structure bounds; before a structure exists, a fixed box
        // around the terminal is used.
        if (structure != null) return new AABB(structure.minWorldPos.m_7918_(-2, -2, -2), structure.maxWorldPos.m_7918_(3, 4, 3));
        return new AABB(f_58858_.m_7918_(-50, -5, -50), f_58858_.m_7918_(50, 8, 50));
    }

    /**
     * Clients read energy from the last snapshot; the server reads the storage itself.
     */
    @Override public long getLongEnergyStored() {
        return f_58857_ != null && f_58857_.f_46443_ ? clientView.m_128454_("Energy") : energy.getLongEnergyStored();
    }

    @Override public long getLongMaxEnergyStored() {
        return f_58857_ != null && f_58857_.f_46443_ ? clientView.m_128454_("MaxEnergy") : energy.getLongMaxEnergyStored();
    }

    /**
     * Updates both the displayed value, clamped at zero, and the storage.
     */
    @Override public void setClientEnergy(long energyAmount) {
        clientView.m_128356_("Energy", Math.max(0L, energyAmount));
        energy.setEnergy(energyAmount);
    }

    public State getMachineState() { return machineState; }
    public int getPowerPercent() { return powerPercent; }
    public long getFuelReserveUnits() { return fuelReserveUnits; }
    public long getCondensateProgressUnits() { return condensateProgressUnits; }

    /**
     * Runs once and only where f_46443_ is false. It disables the machine and clears each slot
     * before dropping its stack at the block centre.
     */
    public void dropContents() {
        if (dropped || f_58857_ == null || f_58857_.f_46443_) return;
        dropped = true;
        enabled = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = items.getStackInSlot(i);
            if (!stack.m_41619_()) {
                items.setStackInSlot(i, ItemStack.f_41583_);
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D, stack);
            }
        }
        m_6596_();
    }

    /**
     * The structure and per-tick figures are not saved; load marks the structure dirty so it is
     * rebuilt.
     */
    @Override protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128365_("Energy", energy.serializeNBT());
        tag.m_128359_("State", machineState.name());
        tag.m_128379_("Enabled", enabled);
        tag.m_128405_("PowerPercent", powerPercent);
        tag.m_128405_("PhaseTicks", phaseTicks);
        tag.m_128405_("PhaseDuration", phaseDuration);
        tag.m_128356_("FuelReserveUnits", fuelReserveUnits);
        tag.m_128356_("CondensateProgressUnits", condensateProgressUnits);
        tag.m_128356_("TotalBarsConsumed", totalBarsConsumed);
        tag.m_128356_("TotalCondensateProduced", totalCondensateProduced);
        if (preferredRotation != null) tag.m_128359_("Rotation", preferredRotation.name());
    }

    /**
     * Missing or bad values fall back: an unknown State becomes OFFLINE, a missing PowerPercent
     * becomes 100 before clamping, negative counters become zero, and an unknown rotation becomes
     * null. State is matched upper-cased, but Rotation is matched as stored. The loaded tag is
     * also kept as clientView.
     */
    @Override public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("Items", 10)) items.deserializeNBT(tag.m_128469_("Items"));
        if (tag.m_128425_("Energy", 10)) energy.deserializeNBT(tag.m_128469_("Energy"));
        if (tag.m_128425_("State", 8)) {
            try { machineState = State.valueOf(tag.m_128461_("State").toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ex) { machineState = State.OFFLINE; }
        }
        enabled = tag.m_128471_("Enabled");
        powerPercent = ZenithConfig.clampPowerPercent(tag.m_128441_("PowerPercent") ? tag.m_128451_("PowerPercent") : 100);
        phaseTicks = Math.max(0, tag.m_128451_("PhaseTicks"));
        phaseDuration = Math.max(0, tag.m_128451_("PhaseDuration"));
        fuelReserveUnits = Math.max(0L, tag.m_128454_("FuelReserveUnits"));
        condensateProgressUnits = Math.max(0L, tag.m_128454_("CondensateProgressUnits"));
        totalBarsConsumed = Math.max(0L, tag.m_128454_("TotalBarsConsumed"));
        totalCondensateProduced = Math.max(0L, tag.m_128454_("TotalCondensateProduced"));
        if (tag.m_128425_("Rotation", 8)) {
            try { preferredRotation = Rotation.valueOf(tag.m_128461_("Rotation")); }
            catch (IllegalArgumentException ignored) { preferredRotation = null; }
        }
        structureDirty = true;
        clientView = tag.m_6426_();
    }

    @Override public @NotNull Component m_5446_() { return Component.m_237115_("block.chaosmod.zenith_accelerator_terminal"); }
    @Override public @Nullable AbstractContainerMenu m_7208_(int id, @NotNull Inventory inventory, @NotNull Player player) {
        return new ZenithMenu(id, inventory, this, f_58858_);
    }

    @Override public @Nullable Packet m_58483_() { return getUpdatePacket(); }

    /**
     * A normal run goes OFFLINE, IGNITION, ACCELERATION, CONVERGENCE, GENERATING and then COOLDOWN
     * back to OFFLINE; FAULT is entered only on structural problems.
     */
    public enum State { OFFLINE, IGNITION, ACCELERATION, CONVERGENCE, GENERATING, COOLDOWN, FAULT }
}
