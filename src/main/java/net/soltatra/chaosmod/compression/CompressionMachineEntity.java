/*
 * Runs the core of a 13x11x13 multiblock that stores raw items and packed compressed units as long
 * counts. It compresses them into compressed matter items, unpacks them back into raw stock, or
 * fills a reservoir item, paying energy and stability as it works. A static per-level registry of
 * loaded cores, kept by onLoad and m_7651_, lets owner map any position in the box to its core and
 * lets block, chunk and level events mark a structure dirty. tick first rebuilds and steps the
 * CompressionStructure validation, and only once that is valid, loaded and unchanged does it run
 * absorb, stability, release and one job step. The Input and Output handlers gate automation on
 * available(), and snapshot is the tag that publish sends and the other side keeps in view.
 */
package net.soltatra.chaosmod.compression;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.block.entity.MachineFailure;
import net.soltatra.chaosmod.block.entity.RefinerStability;
import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.machine.MachineStability;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.RangedWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "chaosmod")
public final class CompressionMachineEntity extends BlockEntity implements IEnergyBE, MachineStability {
    // Loaded cores per level, used to find the owner of a structure block and to invalidate on block changes
    private static final Map<net.minecraft.world.level.Level, Set<CompressionMachineEntity>> LOADED = new WeakHashMap<>();

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Materials per page in storageSnapshot and materialPage; with 5 stored materials there are (5
     * + 2 - 1) / 2 = 3 pages.
     */
    public static final int STORAGE_PAGE_SIZE = 2;
/**
 * Last material moved out of slot 0 by absorb; manualDepositVersion counts each such move, so a
 * reader can tell a new deposit from one already seen even when the item repeats.
 */
private Item manualDepositItem;
    private long manualDepositVersion;
    /**
     * Set by requestFormation and cleared once reportFormationResult handles a finished
     * validation; formationPlayer and formationTerminal carry the request to that report, which
     * may come on a later tick.
     */
    private boolean reportFormation;
    private UUID formationPlayer;
    private BlockPos formationTerminal;
    /**
     * Long.MIN_VALUE means no request yet, so the 40-tick cooldown check is skipped the first time
     * instead of subtracting from it.
     */
    private long lastFormationRequest = Long.MIN_VALUE;

    /**
     * Raw counts per item. Insertion order fixes the order of candidates(), storage pages and
     * selection cycling, and deduct removes entries that reach zero, so a present key has a
     * positive amount.
     */
    public final LinkedHashMap<Item, Long> stock = new LinkedHashMap<>();
    /**
     * Packed unit counts per item and level; an item counts as one stored type whether it sits
     * here, in stock, or in both.
     */
    public final LinkedHashMap<Packed, Long> packed = new LinkedHashMap<>();
    /**
     * Capacity and input rate are read from CompressionConfig when the entity is built; all work
     * draws from it through consumeInternal, whose false return tick treats as an energy shortage.
     */
    public final BigEnergyStorage energy = new BigEnergyStorage(this, CompressionConfig.CAPACITY.get(), CompressionConfig.INPUT.get(), 0L).withReceiveBudget();
    public final RefinerStability stability = new RefinerStability(0);
    /**
     * Slot 0 is the deposit slot that absorb drains, or the reservoir in mode 2; slots 1 to 3 hold
     * flux, which the stability refill reads through RangedWrapper(slots, 1, 4), whose upper bound
     * is exclusive.
     */
    public final ItemStackHandler slots = new FixedSlots(4) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot == 0 ? CompressedMatterItem.eligible(stack) || CompressedMatterItem.canonical(stack) || CompressedMatterItem.isCompressedMatter(stack) : RefinerStability.isFlux(stack);
        }
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };
    /**
     * Refuses every insert through the handler, so only insertOutput and release fill these nine
     * slots, through setStackInSlot, which does not consult isItemValid.
     */
    public final ItemStackHandler outputs = new FixedSlots(9) {
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
        @Override protected void onContentsChanged(int slot) { m_6596_(); }
    };
    /**
     * Automation views: input stores into stock, packed or the flux slots and never exposes items,
     * while output exposes and extracts the nine outputs while available() holds.
     */
    public final IItemHandler input = new Input();
    public final IItemHandler output = new Output();
    public CompressionStructure structure;
    /**
     * dirty makes the next tick build a fresh CompressionStructure; it starts true so a placed or
     * loaded core validates before doing any work.
     */
    public boolean dirty = true, enabled;
    /**
     * mode 0 compresses stock into items, 1 unpacks packed units into stock, 2 fills a reservoir;
     * compressionLevel stays 1 or 2 because action flips it with 3 - level.
     */
    public int mode, compressionLevel = 1;
    public Item selected;
    /**
     * Last tag received through handleUpdateTag; when f_46443_ is set, energy reads and particles
     * use this copy instead of the live fields.
     */
    public CompoundTag view = new CompoundTag();
    /**
     * The job fields describe one compression or decompression in progress. jobMode records the
     * mode it was prepared for, so resources() fails if mode changes. completed counts finished
     * jobs and stops at Long.MAX_VALUE.
     */
    private boolean active;private int progress, jobTicks, jobLevel, jobMode; private Item jobItem; private long jobUnits, jobEnergy, completed;
    /**
     * lastSync starts at -100 so the first publish is never throttled; usage is the energy drawn
     * in the current tick and is cleared at the start of every tick.
     */
    private long lastSync = -100; private String state = "stopped"; private long usage;

    public CompressionMachineEntity(BlockPos position, BlockState state) { super(CompressionContent.MACHINE_ENTITY.get(), position, state); }

    /**
     * Finds the core owning a position in three steps: the position itself if it holds a core,
     * then any registered core whose box contains it, then a scan of every possible core offset.
     * The scan covers x and z within 6 and y from 0 to 10 downward, the inverse of
     * structureBounds. For example, a block 10 above and 6 east of a core finds it at offset (-6,
     * -10, 0).
     */
    public static CompressionMachineEntity owner(net.minecraft.world.level.Level level, BlockPos position) {
        if (level == null || !level.m_46805_(position)) return null;
        var block = level.m_7702_(position);
        if (block instanceof CompressionMachineEntity machine) return machine;
        for (var machine : LOADED.getOrDefault(level, Set.of())) {
            // Requiring the core to still be the block entity at its own position skips stale
            // registry entries left behind after a replacement.
            if (!machine.m_58901_() && machine.structureBounds(position) && level.m_46805_(machine.f_58858_) && level.m_7702_(machine.f_58858_) == machine) {
                return machine;
            }
        }
        // Fall back to scanning every core position whose structure could contain this block
        for (int y = 0; y <= 10; y++) {
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    // Offsets only go downward because structureBounds puts the core on the bottom
                    // layer of its structure.
                    var candidate = position.m_7918_(x, -y, z);
                    if (level.m_46805_(candidate) && level.m_7702_(candidate) instanceof CompressionMachineEntity machine && machine.structureBounds(position)) {
                        return machine;
                    }
                }
            }
        }
        return null;
    }

    /**
     * x and z within 6 of the core and y from its level up to 10 above: 13 by 11 by 13 blocks with
     * the core at local (6,0,6).
     */
    private boolean structureBounds(BlockPos position) { return Math.abs(position.m_123341_() - f_58858_.m_123341_()) <= 6 && position.m_123342_() >= f_58858_.m_123342_() && position.m_123342_() <= f_58858_.m_123342_() + 10 && Math.abs(position.m_123343_() - f_58858_.m_123343_()) <= 6; }

    /**
     * Registers only when f_46443_ is false. The inner set is backed by a WeakHashMap too, so
     * LOADED does not keep a core alive if it is dropped without m_7651_ running.
     */
    @Override public void onLoad() { super.onLoad(); dirty = true; if (f_58857_ != null && !f_58857_.f_46443_) LOADED.computeIfAbsent(f_58857_, key -> Collections.newSetFromMap(new WeakHashMap<>())).add(this); }

    /**
     * Unregisters before super runs, so later events no longer reach this core.
     */
    @Override public void m_7651_() { if (f_58857_ != null && !f_58857_.f_46443_ && LOADED.containsKey(f_58857_)) LOADED.get(f_58857_).remove(this); super.m_7651_(); }

    /**
     * Marks nearby cores for revalidation when the changed position is not cached in their
     * structure, is not loaded, or no longer matches the cached state. Calls made while
     * CompressionStructure.aligning is set are ignored. A block placed in the same state it was
     * cached with therefore leaves the structure valid.
     */
    public static void invalidateNear(net.minecraft.world.level.Level level, BlockPos changed) {
        if (level == null || level.f_46443_ || CompressionStructure.aligning) return;
        for (var machine : LOADED.getOrDefault(level, Set.of())) {
            if (!machine.structureBounds(changed)) continue;
            var cached = machine.structure == null ? null : machine.structure.states.get(changed);
            if (cached == null || !level.m_46805_(changed) || !cached.equals(level.m_8055_(changed))) {
                machine.dirty = true;
                machine.active = false;
            }
        }
    }

    /**
     * Placement goes through the state comparison in invalidateNear.
     */
    @SubscribeEvent public static void placed(BlockEvent.EntityPlaceEvent event) { if (event.getLevel() instanceof net.minecraft.world.level.Level level) invalidateNear(level, event.getPos()); }
    @SubscribeEvent public static void broken(BlockEvent.BreakEvent event) {
        // The break event fires before the block is removed, so any structure holding the position is rebuilt.
        var level = event.getPlayer().m_9236_();
        if (level.f_46443_) return;
        for (var machine : LOADED.getOrDefault(level, Set.of())) {
            if (machine.structureBounds(event.getPos())) { machine.dirty = true; machine.active = false; }
        }
    }
    /**
     * Removing the level key drops all of its registered cores at once.
     */
    @SubscribeEvent public static void unloaded(LevelEvent.Unload event) { if (event.getLevel() instanceof net.minecraft.world.level.Level level && !level.f_46443_) LOADED.remove(level); }
    /**
     * Marks a core dirty when the loaded chunk column falls inside the x and z span of its box,
     * found by shifting the minimum and maximum block coordinate right by 4. For a core at x = 20
     * the span 14..26 gives chunk columns 0..1; the arithmetic shift floors negatives, so x = -3
     * gives -9 >> 4 = -1.
     */
    @SubscribeEvent public static void chunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof net.minecraft.world.level.Level level) || level.f_46443_) return;
        for (var machine : LOADED.getOrDefault(level, Set.of())) {
            var chunk = event.getChunk().m_7697_();
            if (chunk.f_45578_ >= machine.f_58858_.m_123341_() - 6 >> 4 && chunk.f_45578_ <= machine.f_58858_.m_123341_() + 6 >> 4
                    && chunk.f_45579_ >= machine.f_58858_.m_123343_() - 6 >> 4 && chunk.f_45579_ <= machine.f_58858_.m_123343_() + 6 >> 4) {
                machine.dirty = true;
            }
        }
    }



    /**
     * Only logs a warning with the terminal position; no state changes.
     */
    public static void logMissingCore(net.minecraft.world.level.Level level, BlockPos terminal) {
        LOGGER.warn("[Gravitational Compression Terminal] Formation failed: Compression Core not found for terminal {}. Expected 13x11x13 with Core at local (6,0,6); no chunks were loaded.", terminal.m_123344_());
    }

    /**
     * Starts validation at once for a terminal request. An already available core just
     * republishes. Requests within 40 ticks of the last accepted one are dropped; a request at
     * time 100 blocks others until 140. The structure is rebuilt and stepped once here, so a quick
     * result can be reported without waiting for tick.
     */
    public void requestFormation(BlockPos terminal, net.minecraft.world.entity.player.Player player) {
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return;
        if (available()) { publish(); return; }
        long time = f_58857_.m_46467_();
        if (lastFormationRequest != Long.MIN_VALUE && time - lastFormationRequest < 40) return;
        lastFormationRequest = time;
        formationTerminal = terminal.m_7949_();
        formationPlayer = player == null ? null : player.m_20148_();
        reportFormation = true;
        LOGGER.info("[Gravitational Compression Terminal] Formation attempt started. Terminal: {}. Core: {}. Dimensions: 13x11x13.", terminal.m_123344_(), f_58858_.m_123344_());
        structure = new CompressionStructure(f_58858_);
        // Clearing dirty keeps the next tick from discarding the structure this request just
        // started.
        dirty = false;
        active = false;
        structure.step(f_58857_, CompressionConfig.VALIDATION_WORK.get());
        state = structure.validating() ? "validating" : structure.valid() ? "stopped" : structure.error;
        reportFormationResult();
        m_6596_();
        publish();
    }

    /**
     * Runs at most once per request, and only after validation has finished, so calls made while
     * still validating leave reportFormation set for a later tick. On failure, the requesting
     * player, if the server still finds them by UUID, gets the problem position, or an empty
     * argument when there is none.
     */
    private void reportFormationResult() {
        if (!reportFormation || structure == null || structure.validating()) return;
        reportFormation = false;
        boolean successful = structure.valid();
        if (successful) LOGGER.info("[Gravitational Compression Terminal] Formed. Terminal: {}. Orientation: {}. Dimensions: 13x11x13. Ports: {}.", formationTerminal, structure.orientation, structure.ports.size());
        else LOGGER.warn("[Gravitational Compression Terminal] Validation failed: {}. Expected: {}. Found: {}. World position: {}. Local position: {}. Terminal: {}. Orientation: {}.", structure.error, structure.expectedId, structure.foundId, structure.problem, structure.localProblem(), formationTerminal, structure.orientation);
        if (!successful && formationPlayer != null && this.f_58857_ instanceof ServerLevel server) {
            var player = server.m_7654_().m_6846_().m_11259_(formationPlayer);
            if (player != null) player.m_5661_(Component.m_237110_("message.chaosmod.compression.formation_failed", structure.problem == null ? "" : structure.problem.m_123344_()), true);
        }
    }

    /**
     * True only when all guards hold: the core is still the block entity at its own position, and
     * its structure exists, is not dirty, has validated as valid and is loaded. Input and Output
     * check this on every access, so an unloaded or broken structure halts automation immediately.
     */
    public boolean available() { return f_58857_ != null && !f_58857_.f_46443_ && !m_58901_() && f_58857_.m_46805_(f_58858_) && f_58857_.m_7702_(f_58858_) == this && structure != null && !dirty && structure.valid() && structure.loaded(f_58857_); }
    /**
     * tick returns early when f_46443_ is set, so the live storage there is stale and the value
     * comes from view.
     */
    @Override public long getLongEnergyStored() { return f_58857_ != null && f_58857_.f_46443_ ? view.m_128454_("Energy") : energy.getLongEnergyStored(); }
    @Override public long getLongMaxEnergyStored() { return energy.getLongMaxEnergyStored(); }
    /**
     * Writes both view and the storage, so either read path in getLongEnergyStored returns the new
     * value.
     */
    @Override public void setClientEnergy(long value) { view.m_128356_("Energy", value); energy.setEnergy(value); }    @Override public int getMachineStability() { return stability.display(); }

    /**
     * Applies a control id and returns whether it was accepted. Ids 2 to 4 are refused while
     * enabled; id 3 also needs mode 0. Mode cycles 0, 1, 2, 0. Id 4 advances selected through
     * candidates(): an absent selection gives indexOf -1, so the first candidate is chosen. Every
     * change that could alter the job resets it.
     */
    public boolean action(int id) {
        if (f_58857_ == null || f_58857_.f_46443_) return false;
        switch (id) {
            case 0 -> enabled = true;
            case 1 -> enabled = false;
            case 2 -> { if (enabled) return false; mode = (mode + 1) % 3; resetJob(); }
            case 3 -> { if (enabled || mode != 0) return false; compressionLevel = 3 - compressionLevel; resetJob(); }
            case 4 -> { if (enabled) return false; var choices = candidates(); if (!choices.isEmpty()) { selected = choices.get((choices.indexOf(selected) + 1) % choices.size()); resetJob(); } }
            default -> { return false; }
        }
        m_6596_();
        return true;
    }

    /**
     * An item fits if it is already stored raw or packed at level 1 or 2, or if fewer than TYPES
     * distinct items are held. With TYPES 4 and four items stored, a fifth is refused while more
     * of a held one is accepted.
     */
    private boolean roomForType(Item item) { return stock.containsKey(item) || packed.containsKey(new Packed(item, 1)) || packed.containsKey(new Packed(item, 2)) || candidates().size() < CompressionConfig.TYPES.get(); }
    /**
     * Distinct stored items, stock keys first and then items present only in packed; the
     * LinkedHashSet removes duplicates and keeps this order for paging and selection.
     */
    private List<Item> candidates() { var result = new LinkedHashSet<Item>(stock.keySet()); for (var key : packed.keySet()) result.add(key.item); return new ArrayList<>(result); }

    /**
     * Each tick validates the structure, then absorbs, runs stability and release, then performs
     * one job step. Every early exit sets state and publishes, so the view follows. active and
     * usage are cleared first so they describe only this tick.
     */
    public void tick() {
        active = false; usage = 0;
        if (f_58857_ == null || f_58857_.f_46443_ || m_58901_()) return;
        if (dirty || structure == null) { structure = new CompressionStructure(f_58858_); dirty = false; }
        structure.step(f_58857_, CompressionConfig.VALIDATION_WORK.get());
        reportFormationResult();
        if (!structure.valid()) {
            state = structure.validating() ? "validating" : structure.error;
            // A failed structure is rebuilt on game times that are multiples of 40, so repairs are
            // picked up even without a block event.
            if (!structure.validating() && f_58857_.m_46467_() % 40 == 0) dirty = true;
            publish();
            return;
        }
        // A structure that is no longer loaded or no longer matches is discarded through dirty and
        // rebuilt on the next tick.
        if (!structure.loaded(f_58857_)) { state = "unloaded"; dirty = true; publish(); return; }
        if (!structure.unchanged(f_58857_, 32)) { dirty = true; state = "validating"; publish(); return; }
        absorb();
        // The non-short-circuit | runs regenerate even when refillFrom already reported a change.
        if (stability.refillFrom(4, new RangedWrapper(slots, 1, 4), 3) | stability.regenerate(4)) m_6596_();
        // Depleted stability disables the machine and publishes the failure before
        // MachineFailure.explode, and the return skips all further work this tick.
        if (stability.depleted()) { enabled = false; state = "failure"; publish(); MachineFailure.explode((ServerLevel) f_58857_, f_58858_, 4); return; }
        // Release in mode 1 runs even while disabled, since it comes before the enabled check.
        if (mode == 1) release();
        if (!enabled) { state = "stopped"; publish(); return; }
      if (!MachineControl.tick(this)) { state = "controlled"; publish(); return; }
       if (mode == 2) {
            // Mode 2 fills the compressed matter item in slot 0 from stock; absorb leaves such an
            // item in place in this mode.
            var stack = slots.getStackInSlot(0); if (stack.m_41619_() || !CompressedMatterItem.isCompressedMatter(stack)) { state = "missing_reservoir"; publish(); return; }
            var material = CompressedMatterItem.getMaterial(stack); long stored = CompressedMatterItem.getStoredAmount(stack), capacity = CompressedMatterItem.getCapacity(stack);
            // A reservoir with no material takes the selected one, written into its tag so later
            // ticks read it back. An amount left from a material that no longer resolves is not
            // carried over.
            if (material == null && selected != null) { material = selected; stack.m_41784_().m_128359_("Material", ForgeRegistries.ITEMS.getKey(material).toString()); stored = 0; CompressedMatterItem.setStoredAmount(stack, 0); }
            if (material == null) { state = "materials"; publish(); return; }
            if (stored >= capacity) { state = "reservoir_full"; publish(); return; }
            long have = stock.getOrDefault(material, 0L); if (have <= 0) { state = "materials"; publish(); return; }
            // Each tick moves at most 100000 units, limited by free capacity and by stock. Energy
            // is FE[0] per million units with a floor of 10; for example, 100000 units at FE 500
            // gives 50000000 / 1000000 = 50.
            long amount = Math.min(100000, Math.min(capacity - stored, have));
            long cost = Math.max(10, amount * CompressionConfig.FE[0].get() / 1_000_000L);
            if (!energy.consumeInternal(cost)) { state = "energy"; publish(); return; }
            // Energy is charged before stock moves, so a failed charge moves nothing.
            deduct(stock, material, amount); CompressedMatterItem.insert(stack, amount);
            usage = cost; active = true; state = "refilling"; stability.process(4, slots, 2);
            stability.refillFrom(4, new RangedWrapper(slots, 1, 4), 3);
            m_6596_(); publish(); return;
        }
        // A job is prepared only when none is held; resources() rechecks it every tick, so
        // dropping stock or a mode change cancels it and progress restarts from zero.
        if (jobItem == null && !prepare()) { state = "materials"; publish(); return; }
        if (!resources()) { resetJob(); state = "materials"; publish(); return; }
   // In mode 1 the result is an empty stack because the output goes to stock, not to the output
   // slots.
   var result = mode == 0 ? CompressedMatterItem.create(jobItem, jobLevel) : ItemStack.f_41583_;
     if (mode == 0 && !canOutput(result)) { state = "output_full"; publish(); return; }
        // Type room and long overflow for decompression are checked before energy is spent;
        // complete repeats the same tests.
        if (mode == 1 && !stock.containsKey(jobItem) && stock.size() >= CompressionConfig.TYPES.get()) { state = "storage_full"; publish(); return; }
        if (mode == 1 && stock.getOrDefault(jobItem, 0L) > Long.MAX_VALUE - jobUnits) { state = "overflow"; publish(); return; }
        // jobEnergy is charged for every tick of progress, so a whole job costs jobEnergy times
        // jobTicks; a tick without enough energy leaves progress unchanged.
        if (!energy.consumeInternal(jobEnergy)) { state = "energy"; publish(); return; }
        usage = jobEnergy; progress++; MachineControl.worked(this); active = true; state = mode == 0 ? "compressing" : "decompressing";
        stability.process(4, slots, 2);
        stability.refillFrom(4, new RangedWrapper(slots, 1, 4), 3);
        if (progress >= jobTicks) complete(result);
        m_6596_(); publish();
    }

   /**
    * Pushes slot 0 through the same Input handler that automation uses, so the mode, type and
    * availability rules apply equally to manual deposits, and flux placed here is moved to slots 1
    * to 3. The material is read before the move because, for a canonical compressed item, the
    * stored key is its material, not the carrier item.
    */
   private void absorb() {
        var stack = slots.getStackInSlot(0);
        if (stack.m_41619_()) return;
        if (mode == 2 && CompressedMatterItem.isCompressedMatter(stack)) return;
        var item = CompressedMatterItem.canonical(stack) ? CompressedMatterItem.material(stack) : stack.m_41720_();
        var leftover = input.insertItem(0, stack, false);
        // Only a changed count counts as a deposit, so a refused stack leaves slot 0 and the
        // version untouched.
        if (leftover.m_41613_() != stack.m_41613_()) {
            slots.setStackInSlot(0, leftover);
            manualDepositItem = item;
            manualDepositVersion++;
        }
    }



    public long manualDepositVersion() { return manualDepositVersion; }
    public Item manualDepositItem() { return manualDepositItem; }

    /**
     * Page holding the item in candidates() order; an absent item maps to page 0, and with page
     * size 2 index 5 is on page 2.
     */
    public int materialPage(Item item) { int index = candidates().indexOf(item); return index < 0 ? 0 : index / STORAGE_PAGE_SIZE; }

    /**
     * Refused while enabled or for an item that is not stored; choosing the current selection
     * returns true without resetting the job.
     */
    public boolean selectStoredMaterial(Item item) { if (f_58857_ == null || f_58857_.f_46443_ || enabled || item == null || !candidates().contains(item)) return false; if (item != selected) { selected = item; resetJob(); m_6596_(); } return true; }

    /**
     * Adds one page of materials to snapshot(). pages is the ceiling of items over page size, at
     * least 1, so an empty store still has page 0. The requested page is clamped: 5 items and page
     * 9 give 3 pages and page 2, which lists only index 4.
     */
    public CompoundTag storageSnapshot(int page) { var tag = snapshot(); var items = candidates(); int pages = Math.max(1, (items.size() + STORAGE_PAGE_SIZE - 1) / STORAGE_PAGE_SIZE); int safePage = Math.max(0, Math.min(pages - 1, page)); var list = new ListTag(); for (int index = safePage * STORAGE_PAGE_SIZE; index < Math.min(items.size(), (safePage + 1) * STORAGE_PAGE_SIZE); index++) { var item = items.get(index); var entry = new CompoundTag(); entry.m_128359_("Item", ForgeRegistries.ITEMS.getKey(item).toString()); entry.m_128356_("Raw", stock.getOrDefault(item, 0L)); entry.m_128356_("PackedI", packed.getOrDefault(new Packed(item, 1), 0L)); entry.m_128356_("PackedII", packed.getOrDefault(new Packed(item, 2), 0L)); entry.m_128379_("Selected", item == selected); list.add(entry); } tag.m_128405_("StoragePage", safePage); tag.m_128405_("StoragePages", pages); tag.m_128365_("Materials", list); return tag; }

    /**
     * Picks the first item that can start a job, trying selected first and then the rest in
     * candidates() order. Mode 0 needs at least units(compressionLevel) raw. Mode 1 prefers level
     * 1 packed units over level 2 and skips items whose unpacking would break the type limit or
     * overflow stock. Mode 2 has no job and returns false. A chosen item also becomes the
     * selection.
     */
    private boolean prepare() {
        var order = candidates();
        if (selected != null) {
            // A selected item that is no longer stored is still tried first and simply fails its
            // count checks.
            order.remove(selected);
            order.add(0, selected);
        }
        for (var item : order) {
            if (mode == 0) {
                long units = CompressionConfig.units(compressionLevel);
                if (stock.getOrDefault(item, 0L) < units) continue;
                jobLevel = compressionLevel; jobUnits = units;
            }
            else if (mode == 1) {
                var highKey = new Packed(item, 2);
                var lowKey = new Packed(item, 1);
                var key = packed.getOrDefault(lowKey, 0L) > 0 ? lowKey : packed.getOrDefault(highKey, 0L) > 0 ? highKey : null;
                if (key == null) continue;
                jobLevel = key.level;
                jobUnits = CompressionConfig.units(jobLevel);
                if ((!stock.containsKey(item) && stock.size() >= CompressionConfig.TYPES.get()) || stock.getOrDefault(item, 0L) > Long.MAX_VALUE - jobUnits) continue;
            } else return false;
            jobItem = item; selected = item; jobMode = mode;
            // Decompression (mode 1) takes a quarter of the ticks and half the energy per tick of
            // compressing the same level. Integer division can reach zero, so both are floored.
            // For example, TICKS 100 gives 25 ticks and FE 3 gives 1.
            jobTicks = Math.max(1, CompressionConfig.TICKS[jobLevel - 1].get() / (mode == 1 ? 4 : 1));
            jobEnergy = Math.max(1L, CompressionConfig.FE[jobLevel - 1].get() / (mode == 1 ? 2 : 1)); progress = 0;
            return true;
        }
        return false;
    }

    /**
     * A job stays valid only for the mode it was made in, with at least jobUnits raw in mode 0 or
     * at least one packed unit of its level in mode 1.
     */
    private boolean resources() { return jobItem != null && jobMode == mode && (mode == 0 ? stock.getOrDefault(jobItem, 0L) >= jobUnits : mode == 1 && packed.getOrDefault(new Packed(jobItem, jobLevel), 0L) > 0L); }
    /**
     * Applies a finished job only if resources, output room and, in mode 1, the type and overflow
     * limits still hold, and otherwise returns with no change. Mode 0 removes jobUnits raw and
     * adds one compressed item; mode 1 removes one packed unit and adds jobUnits raw.
     */
    private void complete(ItemStack result) { if (!resources()) return; if (mode == 0) { if (!canOutput(result)) return; deduct(stock, jobItem, jobUnits); insertOutput(result); } else if (mode == 1) { if ((!stock.containsKey(jobItem) && stock.size() >= CompressionConfig.TYPES.get()) || stock.getOrDefault(jobItem, 0L) > Long.MAX_VALUE - jobUnits) return; deduct(packed, new Packed(jobItem, jobLevel), 1L); stock.merge(jobItem, jobUnits, Long::sum); } completed = completed == Long.MAX_VALUE ? completed : completed + 1L; resetJob(); }
    /**
     * Removes the key at zero or below, so the maps never hold non-positive counts and a missing
     * key reads as 0; deducting 5 from 3 removes the entry rather than storing -2.
     */
    private static <K> void deduct(Map<K, Long> map, K key, long amount) { long remaining = map.getOrDefault(key, 0L) - amount; if (remaining <= 0) map.remove(key); else map.put(key, remaining); }
    private void resetJob() { jobItem = null; jobMode = jobLevel = jobTicks = progress = 0; jobEnergy = jobUnits = 0; }
    /**
     * There is room if any of the nine slots is empty, or holds a stack matching the result under
     * ItemStack.m_150942_ with space for the whole result.
     */
    private boolean canOutput(ItemStack result) { for (int i = 0; i < 9; i++) { var stack = outputs.getStackInSlot(i); if (stack.m_41619_() || (ItemStack.m_150942_(stack, result) && stack.m_41613_() + result.m_41613_() <= stack.m_41741_())) return true; } return false; }
    /**
     * Pass 0 merges into a matching partial stack and pass 1 takes the first empty slot, so
     * matching stacks fill before a new slot is opened.
     */
    private void insertOutput(ItemStack result) { for (int pass = 0; pass < 2; pass++) for (int i = 0; i < 9; i++) { var stack = outputs.getStackInSlot(i); if (pass == 0 && !stack.m_41619_() && ItemStack.m_150942_(stack, result) && stack.m_41613_() + result.m_41613_() <= stack.m_41741_()) { var copy = stack.m_41777_(); copy.m_41769_(result.m_41613_()); outputs.setStackInSlot(i, copy); return; } if (pass == 1 && stack.m_41619_()) { outputs.setStackInSlot(i, result.m_41777_()); return; } } }
    /**
     * Moves at most 64 of the selected raw item per call, skipping slots holding another item and
     * topping matching ones up to the item's stack limit. With 100 stored and slot 0 holding 60 of
     * a 64-stack item, 4 go to slot 0 and 60 to the next empty slot, leaving 36 in stock.
     */
    private void release() { if (selected == null || stock.getOrDefault(selected, 0L) <= 0) return; long available = stock.get(selected), moved = 0; for (int i = 0; i < 9 && moved < 64; i++) { var existing = outputs.getStackInSlot(i); var stack = new ItemStack(selected); if (!existing.m_41619_() && !ItemStack.m_150942_(existing, stack)) continue; int amount = (int) Math.min(Math.min(available - moved, 64 - moved), stack.m_41741_() - (existing.m_41619_() ? 0 : existing.m_41613_())); if (amount <= 0) continue; stack.m_41764_((existing.m_41619_() ? 0 : existing.m_41613_()) + amount); outputs.setStackInSlot(i, stack); moved += amount; } if (moved > 0) { deduct(stock, selected, moved); m_6596_(); } }
    /**
     * Level shown in the snapshot: the running job's level; otherwise compressionLevel outside
     * mode 1; in mode 1, the selected item's packed level, preferring 1, or the first packed key
     * when nothing is selected.
     */
    private int displayLevel() { if (jobItem != null) return jobLevel; if (mode != 1) return compressionLevel; if (selected == null && !packed.isEmpty()) return packed.keySet().iterator().next().level; if (packed.getOrDefault(new Packed(selected, 1), 0L) > 0L) return 1; if (packed.getOrDefault(new Packed(selected, 2), 0L) > 0L) return 2; return compressionLevel; }
    /**
     * Builds the tag sent to the other side. Without a job, RequiredEnergy and RequiredDuration
     * repeat prepare's formulas so the cost shows before starting. Packed sums all levels of the
     * selected item and clamps at Long.MAX_VALUE instead of wrapping.
     */
    public CompoundTag snapshot() { int level = displayLevel(); var tag = new CompoundTag(); tag.m_128379_("Valid", available()); tag.m_128379_("Validating", structure == null || structure.validating() || dirty); tag.m_128405_("Validation", structure == null ? 0 : structure.progress()); tag.m_128359_("State", state); if (structure != null) { tag.m_128359_("Error", structure.error); tag.m_128359_("Expected", structure.expectedId); tag.m_128359_("Found", structure.foundId); tag.m_128359_("Orientation", structure.orientation.m_122433_()); if (structure.problem != null) { tag.m_128356_("Problem", structure.problem.m_121878_()); var local = structure.localProblem(); tag.m_128385_("Local", new int[] { local.m_123341_(), local.m_123342_(), local.m_123343_() }); } } tag.m_128379_("Enabled", enabled); tag.m_128379_("Active", active); tag.m_128405_("Mode", mode); tag.m_128405_("Level", level); tag.m_128405_("Progress", progress); tag.m_128405_("Duration", jobTicks); tag.m_128356_("Energy", energy.getLongEnergyStored()); tag.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored()); tag.m_128356_("Usage", usage); tag.m_128356_("RequiredEnergy", jobItem != null ? jobEnergy : Math.max(1L, CompressionConfig.FE[level - 1].get() / (mode == 1 ? 2 : 1))); tag.m_128405_("RequiredDuration", jobItem != null ? jobTicks : Math.max(1, CompressionConfig.TICKS[level - 1].get() / (mode == 1 ? 4 : 1))); tag.m_128405_("Stability", stability.display()); tag.m_128356_("Units", CompressionConfig.units(level)); tag.m_128356_("Stock", selected == null ? 0L : stock.getOrDefault(selected, 0L)); tag.m_128356_("Packed", selected == null ? 0L : packed.entrySet().stream().filter(entry -> entry.getKey().item == selected).mapToLong(Map.Entry::getValue).reduce(0L, (a, b) -> a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b)); tag.m_128405_("Types", candidates().size()); if (selected != null) tag.m_128359_("Material", ForgeRegistries.ITEMS.getKey(selected).toString()); tag.m_128356_("Completed", completed); return tag; }
    // Client updates are throttled to one every 5 ticks
    private void publish() { if (f_58857_.m_46467_() - lastSync < 5) return; lastSync = f_58857_.m_46467_(); f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2); }
    /**
     * The update tag is the snapshot rather than the saved data, so the other side only receives
     * display fields.
     */
    @Override public CompoundTag m_5995_() { return snapshot(); }
    /**
     * view is replaced whole on each update, so a field absent from a tag reads as its default.
     */
    @Override public void handleUpdateTag(CompoundTag tag) { view = tag.m_6426_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    /**
     * A packet without a tag leaves view unchanged.
     */
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) { var tag = packet.m_131708_(); if (tag != null) handleUpdateTag(tag); }    @Override
    protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("Energy", energy.serializeNBT()); tag.m_128365_("Items", slots.serializeNBT()); tag.m_128365_("Outputs", outputs.serializeNBT()); var raw = new ListTag(); stock.forEach((item, amount) -> { var entry = new CompoundTag(); entry.m_128359_("Item", ForgeRegistries.ITEMS.getKey(item).toString()); entry.m_128356_("Count", amount); raw.add(entry); }); tag.m_128365_("Stock", raw); var compact = new ListTag(); packed.forEach((key, amount) -> { var entry = new CompoundTag(); entry.m_128359_("Item", ForgeRegistries.ITEMS.getKey(key.item).toString()); entry.m_128405_("Level", key.level); entry.m_128356_("Count", amount); compact.add(entry); }); tag.m_128365_("Packed", compact); if (selected != null) tag.m_128359_("Selected", ForgeRegistries.ITEMS.getKey(selected).toString()); tag.m_128379_("Enabled", enabled); tag.m_128405_("Mode", mode); tag.m_128405_("Level", compressionLevel); if (jobItem != null) tag.m_128359_("JobItem", ForgeRegistries.ITEMS.getKey(jobItem).toString()); tag.m_128405_("JobMode", jobMode); tag.m_128405_("JobLevel", jobLevel); tag.m_128356_("JobUnits", jobUnits); tag.m_128405_("JobTicks", jobTicks); tag.m_128356_("JobEnergy", jobEnergy); tag.m_128405_("Progress", progress); tag.m_128356_("Completed", completed); stability.save(tag); }
    /**
     * Returns null for an unparsable id or one missing from the item registry, so loading skips
     * entries for items that no longer resolve.
     */
    private Item readItem(String id) { var location = ResourceLocation.m_135820_(id); return location != null && ForgeRegistries.ITEMS.containsKey(location) ? ForgeRegistries.ITEMS.getValue(location) : null; }
    /**
     * Reads the keys m_183515_ writes. Stock and packed entries with unresolved items,
     * Items.f_41852_, non-positive counts or, for packed, a level other than 1 or 2 are dropped.
     * Mode and level are clamped and progress is capped at jobTicks. A job whose fields disagree,
     * including units not equal to units(jobLevel) or a mode differing from the saved mode, is
     * reset. dirty forces revalidation after loading.
     */
    @Override
    public void m_142466_(CompoundTag tag) { super.m_142466_(tag); if (tag.m_128441_("Energy")) energy.deserializeNBT(tag.m_128423_("Energy")); if (tag.m_128441_("Items")) slots.deserializeNBT(tag.m_128469_("Items")); if (tag.m_128441_("Outputs")) outputs.deserializeNBT(tag.m_128469_("Outputs")); if (tag.m_128441_("Stock")) { stock.clear(); for (Tag value : tag.m_128437_("Stock", 10)) { var entry = (CompoundTag) value; var item = readItem(entry.m_128461_("Item")); long amount = entry.m_128454_("Count"); if (item != null && item != Items.f_41852_ && amount > 0) stock.put(item, amount); } } if (tag.m_128441_("Packed")) { packed.clear(); for (Tag value : tag.m_128437_("Packed", 10)) { var entry = (CompoundTag) value; var item = readItem(entry.m_128461_("Item")); int packedLevel = entry.m_128451_("Level"); long amount = entry.m_128454_("Count"); if (item != null && item != Items.f_41852_ && amount > 0 && (packedLevel == 1 || packedLevel == 2)) packed.put(new Packed(item, packedLevel), amount); } } if (tag.m_128441_("Selected")) selected = readItem(tag.m_128461_("Selected")); enabled = tag.m_128471_("Enabled"); mode = Math.max(0, Math.min(2, tag.m_128451_("Mode"))); compressionLevel = Math.max(1, Math.min(2, tag.m_128451_("Level"))); jobItem = readItem(tag.m_128461_("JobItem")); jobLevel = tag.m_128451_("JobLevel"); jobMode = tag.m_128451_("JobMode"); jobUnits = Math.max(0, tag.m_128454_("JobUnits")); jobTicks = Math.max(0, Math.min(1_000_000, tag.m_128451_("JobTicks"))); jobEnergy = Math.max(0, tag.m_128454_("JobEnergy")); progress = Math.max(0, Math.min(jobTicks, tag.m_128451_("Progress"))); if (jobItem == null || jobUnits <= 0 || jobTicks <= 0 || jobEnergy <= 0 || (jobLevel != 1 && jobLevel != 2) || jobMode != mode || jobUnits != CompressionConfig.units(jobLevel)) resetJob(); completed = Math.max(0, tag.m_128454_("Completed")); stability.load(tag); dirty = true; }

    /**
     * Driven by view: on every third game tick while Active is set, it spawns four dust particles
     * 90 degrees apart on a 2.5 block circle about the core, 4.5 blocks up with a sine bob, each
     * moving inward. The angle advances 0.12 radians per tick.
     */
    public void clientTick() { if (f_58857_ == null || !view.m_128471_("Active") || f_58857_.m_46467_() % 3 != 0) return; double angle = f_58857_.m_46467_() * .12; for (int i = 0; i < 4; i++) { double theta = angle + i * Math.PI / 2; f_58857_.m_7106_(new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(.12f, .83f, .70f), 1f), f_58858_.m_123341_() + .5 + Math.cos(theta) * 2.5, f_58858_.m_123342_() + 4.5 + Math.sin(angle * .5), f_58858_.m_123343_() + .5 + Math.sin(theta) * 2.5, -Math.cos(theta) * .08, 0, -Math.sin(theta) * .08); } }

    /**
     * Spans the whole 13 by 11 by 13 structure from (-6,0,-6) to (+7,+11,+7) around the core.
     */
    @Override public AABB getRenderBoundingBox() { return new AABB(f_58858_.m_7918_(-6, 0, -6), f_58858_.m_7918_(7, 11, 7)); }
    public Packet m_58483_() { return getUpdatePacket(); }
    /**
     * Record equality on item and level lets a new Packed(item, level) serve as a lookup key, as
     * roomForType and resources use it.
     */
    public record Packed(Item item, int level) {}

    // Forces the saved slot count so older or foreign data cannot resize the handler
    private static class FixedSlots extends ItemStackHandler { FixedSlots(int size) { super(size); } @Override public void deserializeNBT(CompoundTag tag) { var copy = tag.m_6426_(); copy.m_128405_("Size", getSlots()); super.deserializeNBT(copy); } }

    /**
     * One write-only slot: it always reads as empty and never extracts; inserts go into stock,
     * packed or the flux slots.
     */
    private final class Input implements IItemHandler {
        @Override public int getSlots() { return 1; }
        @Override
        public ItemStack getStackInSlot(int slot) { return ItemStack.f_41583_; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0 && (RefinerStability.isFlux(stack) || CompressedMatterItem.eligible(stack) || CompressedMatterItem.canonical(stack) || CompressedMatterItem.isCompressedMatter(stack)); }
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Nothing is accepted unless the structure is available, so absorb also stalls while
            // it is not.
            if (slot != 0 || stack.m_41619_() || !available()) return stack;
            // Flux is offered to slots 1 to 3 in order and the remainder is returned.
            if (RefinerStability.isFlux(stack)) { var remaining = stack; for (int i = 1; i < 4 && !remaining.m_41619_(); i++) remaining = slots.insertItem(i, remaining, simulate); return remaining; }
            if (mode == 2 && CompressedMatterItem.isCompressedMatter(stack)) return stack;
            if (mode == 0) {
                if (!CompressedMatterItem.eligible(stack)) return stack;
                // The type limit is checked twice: through roomForType, which also counts
                // packed-only items, and against the raw stock size.
                var key = stack.m_41720_(); if (!roomForType(key) || (!stock.containsKey(key) && stock.size() >= CompressionConfig.TYPES.get())) return stack;
                // The accepted count is capped so the stored count cannot pass Long.MAX_VALUE, and
                // the first accepted item becomes the selection when none is set. A simulated
                // insert returns the same remainder without changing any state.
                long current = stock.getOrDefault(key, 0L); int accepted = (int) Math.min(stack.m_41613_(), Long.MAX_VALUE - current); if (accepted <= 0) return stack; if (!simulate) { stock.put(key, current + accepted); if (selected == null) selected = key; m_6596_(); } var result = stack.m_41777_(); result.m_41774_(accepted); return result;
            }
            if (mode == 1) {
                if (!CompressedMatterItem.canonical(stack)) return stack;
                // Packed units are keyed by the canonical item's material and level, so the type
                // check applies to the material.
                var material = CompressedMatterItem.material(stack); var key = new Packed(material, CompressedMatterItem.level(stack)); if (!roomForType(key.item)) return stack; long current = packed.getOrDefault(key, 0L); int accepted = (int) Math.min(stack.m_41613_(), Long.MAX_VALUE - current); if (accepted <= 0) return stack; if (!simulate) { packed.put(key, current + accepted); if (selected == null) selected = key.item; m_6596_(); } var result = stack.m_41777_(); result.m_41774_(accepted); return result;
            }
            return stack;
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.f_41583_; }
    }

    /**
     * Shows and extracts the nine outputs only while available() holds, and refuses all inserts.
     */
    private final class Output implements IItemHandler {
        @Override public int getSlots() { return 9; }
        @Override
        public ItemStack getStackInSlot(int slot) { return available() && slot >= 0 && slot < 9 ? outputs.getStackInSlot(slot).m_41777_() : ItemStack.f_41583_; }
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return available() && slot >= 0 && slot < 9 && amount > 0 ? outputs.extractItem(slot, amount, simulate) : ItemStack.f_41583_; }
    }
}
