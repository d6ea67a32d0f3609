/*
 * Runs a multiblock machine that turns stored process waste into exotic dust items and uses energy
 * on each working tick. Each loaded server-side instance registers in a per-level weak registry,
 * so nearby block changes can find their owner and mark it dirty. tick() rebuilds and validates a
 * ReprocessorStructure over several ticks, re-checks recorded block states, then advances one job
 * at a time. The receive and drain methods serve as port buffers and do nothing until ready()
 * holds. snapshot() builds the status tag that is sent to clients and stored there in view.
 */
package net.soltatra.chaosmod.reprocessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.soltatra.chaosmod.energy.BigEnergyStorage;
import net.soltatra.chaosmod.energy.IEnergyBE;
import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.machine.MachineControl;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.items.ItemStackHandler;

public final class ReprocessorMachineEntity extends BlockEntity implements IEnergyBE {
  /**
   * Weak keys and weak value sets let levels and machines drop out without cleanup. onLoad adds to
   * it and m_7651_ removes from it. owner and invalidate loop over copies, so the set can change
   * during the loop.
   */
  private static final Map<Level, Set<ReprocessorMachineEntity>> LIVE =
      new WeakHashMap<>();

  /**
   * Capacity and input rate are read from config once, when the entity is created, so later config
   * changes affect only new entities.
   */
  public final BigEnergyStorage energy = new BigEnergyStorage(
      this,
      ReprocessorConfig.ENERGY_CAPACITY.get(),
      ReprocessorConfig.ENERGY_INPUT.get(),
      0L).withReceiveBudget();
  /**
   * Single output slot that receives finished dust stacks; any change to its contents marks the
   * entity changed.
   */
  public final ItemStackHandler output = new ItemStackHandler(1) {
    // Always load as a single slot, whatever size was saved.
    public void deserializeNBT(net.minecraft.nbt.CompoundTag tag) {
      // Works on a copy, so forcing Size to 1 does not change the caller's tag.
      var normalized = tag.m_6426_();
      normalized.m_128405_("Size", 1);
      super.deserializeNBT(normalized);
    }

    protected void onContentsChanged(int slot) {
      ReprocessorMachineEntity.this.m_6596_();
    }
  };

  /**
   * Waste buffer, bounded by wasteCapacity(); only ports fill or drain it.
   */
  public long waste;
  /**
   * Dust buffer, bounded by dustCapacity(); only receiveDust and drainDust change it, and tick
   * refuses work when it is nearly full.
   */
  public long dust;
  /**
   * Feed that jobs consume, bounded by processCapacity().
   */
  public long processWaste;
  public int progress;
  public boolean enabled;
  /**
   * Parameters of the current job, copied from config when the job starts so a config change
   * cannot alter a running job. All zero means there is no job.
   */
  private int jobCost;
  private int jobYield;
  private int jobTicks;
  private long jobEnergy;
  private int auditIndex;
  private int retry;
  /**
   * Recorded positions and states of the validated structure, sampled in turn through auditIndex.
   */
  private List<Map.Entry<BlockPos, BlockState>> audit = List.of();
  /**
   * Starts true so the first tick builds and validates the structure.
   */
  public boolean dirty = true;
  public ReprocessorStructure structure;
  /**
   * Client-side copy of the last snapshot received; getRenderBoundingBox and the client menu read
   * it.
   */
  public net.minecraft.nbt.CompoundTag view = new net.minecraft.nbt.CompoundTag();
  public String status = "stopped";
  private boolean active;
  /**
   * The counters add up during the current second, and the last* fields hold the previous second's
   * totals.
   */
  private long inputCounter;
  private long exportCounter;
  private long lastInput;
  private long lastExport;
  // Items produced per second over the last minute, indexed by second modulo 60.
  private final long[] productionHistory = new long[60];
  /**
   * Long.MIN_VALUE means no tick has run yet, which forces a full clear of the history.
   */
  private long rateSecond = Long.MIN_VALUE;

  public ReprocessorMachineEntity(BlockPos pos, BlockState state) {
    super(ReprocessorContent.MACHINE_ENTITY.get(), pos, state);
  }

  public void onLoad() {
    super.onLoad();
    // Registers only on the server, so owner and invalidate see server entities only.
    if (f_58857_ != null && !f_58857_.f_46443_) {
      LIVE.computeIfAbsent(f_58857_,
              ignored -> Collections.newSetFromMap(new WeakHashMap<>()))
          .add(this);
      // Forces a rebuild after loading, because the structure is not saved.
      dirty = true;
    }
  }

  public void m_7651_() {
    if (f_58857_ != null && LIVE.containsKey(f_58857_)) {
      LIVE.get(f_58857_).remove(this);
    }
    super.m_7651_();
  }

  /**
   * Returns a live machine that owns pos, either because pos is one of its structure's role blocks
   * or because it lies in the 3x3x3 cube centred on the machine. Entries that are removed, in
   * unloaded chunks or replaced in the level are skipped. If several machines match, the first in
   * the weak set's iteration order wins, and that order is not defined.
   */
  public static ReprocessorMachineEntity owner(Level level, BlockPos pos) {
    var machines = LIVE.get(level);
    if (machines == null) {
      return null;
    }
    for (var machine : List.copyOf(machines)) {
      if (machine == null
          || machine.m_58901_()
          || !level.m_46805_(machine.f_58858_)
          || level.m_7702_(machine.f_58858_) != machine) {
        continue;
      }
      if (machine.structure != null && machine.structure.roles.containsKey(pos)) {
        return machine;
      }
      // Example: pos (10,64,10) and machine at (9,65,10) give delta (1,-1,0). Every part is within
      // 1, so this machine owns pos.
      var delta = pos.m_121996_(machine.f_58858_);
      if (Math.abs(delta.m_123341_()) <= 1
          && Math.abs(delta.m_123342_()) <= 1
          && Math.abs(delta.m_123343_()) <= 1) {
        return machine;
      }
    }
    return null;
  }

  /**
   * Marks dirty every machine within 6 blocks in x and z whose base is at most one block above
   * pos. There is no upper y limit, so changes high in a tower count. Example: for a machine at
   * y=64, a change at y=63 counts and one at y=62 does not.
   */
  public static void invalidate(Level level, BlockPos pos) {
    if (level == null || level.f_46443_) {
      return;
    }
    var machines = LIVE.get(level);
    if (machines == null) {
      return;
    }
    for (var machine : List.copyOf(machines)) {
      if (machine != null
          && Math.abs(pos.m_123341_() - machine.f_58858_.m_123341_()) <= 6
          && Math.abs(pos.m_123343_() - machine.f_58858_.m_123343_()) <= 6
          && pos.m_123342_() >= machine.f_58858_.m_123342_() - 1) {
        machine.dirty = true;
      }
    }
  }

  /**
   * Every condition must hold. The entity must still be the block entity at its loaded position,
   * the rebuild must have finished, and the structure must be valid with its chunks loaded. The
   * port methods refuse work until then.
   */
  public boolean ready() {
    return f_58857_ != null
        && !m_58901_()
        && f_58857_.m_46805_(f_58858_)
        && f_58857_.m_7702_(f_58858_) == this
        && !dirty
        && structure != null
        && structure.valid()
        && structure.loaded(f_58857_);
  }

  /**
   * The lowest layer is not counted. Example: wasteHeight 5 with 1000 per layer gives 4 × 1000 =
   * 4000. A height of 0 or 1 gives 0.
   */
  public long wasteCapacity() {
    return structure == null
        ? 0L
        : ReprocessorConfig.multiply(
            Math.max(0, structure.wasteHeight - 1),
            ReprocessorConfig.WASTE_PER_LAYER.get());
  }

  public long dustCapacity() {
    return structure == null
        ? 0L
        : ReprocessorConfig.multiply(
            Math.max(0, structure.dustHeight - 1),
            ReprocessorConfig.DUST_PER_LAYER.get());
  }

  /**
   * Never below 64,000 and never below the current or configured job cost, so one job's full cost
   * always fits. Example: a cost of 100,000 gives 100,000.
   */
  public int processCapacity() {
    return Math.max(
        64_000,
        Math.max(jobCost, ReprocessorConfig.WASTE_COST.get()));
  }

  /**
   * Runs on the server only. Order: roll the rate history, rebuild if dirty, validate step by
   * step, check chunks, audit states, check connections, roll the per-second counters, then do the
   * job work. Any failed stage sets status and returns.
   */
  public void tick() {
    if (f_58857_ == null || f_58857_.f_46443_) {
      return;
    }
    // 20 game ticks make one second of the production history.
    long second = f_58857_.m_46467_() / 20L;
    if (rateSecond != second) {
      // Clear the seconds skipped since the last tick, or everything if too far apart.
      if (rateSecond == Long.MIN_VALUE
          || second - rateSecond >= 60L
          || second < rateSecond) {
        Arrays.fill(productionHistory, 0L);
      } else {
        // Example: rateSecond 100 and second 103 clear slots 41, 42 and 43, and keep older seconds
        // inside the 60-second window.
        for (long s = rateSecond + 1L; s <= second; s++) {
          productionHistory[Math.floorMod(s, 60)] = 0L;
        }
      }
      rateSecond = second;
    }
    // Set true again only when a processing step actually runs this tick.
    active = false;
    if (f_58857_.m_46467_() % 20L == 0L) {
      // Once per second, asks for a block update so clients get a fresh snapshot through
      // getUpdatePacket.
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
    if (dirty) {
      // The old audit states no longer apply to the new, not yet validated structure.
      structure = new ReprocessorStructure(f_58857_, f_58858_);
      dirty = false;
      audit = List.of();
    }
    if (!structure.done()) {
      // Validation is spread over ticks, with VALIDATION_WORK as the budget for each tick.
      structure.step(f_58857_, ReprocessorConfig.VALIDATION_WORK.get());
      status = "validating";
      if (!structure.done()) {
        return;
      }
      // Turns each role block's FACING outward and records the resulting state, so the audit
      // compares against the rotated blocks.
      if (structure.valid()) {
        for (var entry : structure.roles.keySet()) {
          var current = f_58857_.m_8055_(entry);
          var next = current.m_61124_(
              ReprocessorBlock.FACING,
              structure.outward(entry));
          if (next != current) {
            f_58857_.m_7731_(entry, next, 2);
          }
          structure.states.put(entry, next);
        }
        audit = new ArrayList<>(structure.states.entrySet());
        auditIndex = 0;
      } else {
        // After an invalid result, waits 40 ticks before rebuilding.
        retry = 40;
      }
    }
    if (!structure.valid()) {
      status = "invalid";
      if (--retry <= 0) {
        dirty = true;
      }
      return;
    }
    if (!structure.loaded(f_58857_)) {
      status = "chunks";
      // A structure with unloaded chunks is rebuilt from scratch once it is loaded again.
      dirty = true;
      return;
    }
    // Re-check a few recorded block states each tick, cycling through the structure.
    for (int i = 0;
        i < Math.min(audit.size(), ReprocessorConfig.AUDIT_WORK.get());
        i++) {
      var sample = audit.get(Math.floorMod(auditIndex++, audit.size()));
      if (!f_58857_.m_8055_(sample.getKey()).equals(sample.getValue())) {
        dirty = true;
        status = "validating";
        return;
      }
    }
    if (!structure.connections(f_58857_)) {
      status = "invalid";
      retry = 40;
      return;
    }
    // Placed before the enabled check, so the input and export rates still update while the
    // machine is stopped.
    if (f_58857_.m_46467_() % 20L == 0L) {
      lastInput = inputCounter;
      lastExport = exportCounter;
      exportCounter = 0L;
      inputCounter = 0L;
    }
    if (!enabled) {
      status = "stopped";
      return;
    }
    if (!MachineControl.tick(this)) {
      status = "controlled";
      return;
    }
    // Starts a job only when the full cost is already buffered.
    if (jobCost == 0) {
      if (processWaste < ReprocessorConfig.WASTE_COST.get()) {
        status = "waste";
        return;
      }
      jobCost = ReprocessorConfig.WASTE_COST.get();
      jobYield = ReprocessorConfig.YIELD.get();
      jobTicks = ReprocessorConfig.TICKS.get();
      jobEnergy = ReprocessorConfig.ENERGY_PER_TICK.get();
      m_6596_();
    }
    if (processWaste < jobCost) {
      status = "waste";
      return;
    }
    // Checks room before spending energy. There must be dust buffer space for jobYield, and a
    // simulated insert must fit the whole product stack into the output slot.
    if (dust > dustCapacity() - jobYield
        || !output.insertItem(
            0,
            new ItemStack(
                ModItems.EXOTIC_DUST.get(),
                jobYield),
            true).m_41619_()) {
      status = "full";
      return;
    }
    // Energy is taken every working tick. When it runs short, progress stalls but is kept.
    if (!energy.consumeInternal(jobEnergy)) {
      status = "energy";
      return;
    }
    active = true;
    status = "processing";
    progress++;
    MachineControl.worked(this);
    if (progress >= jobTicks) {
      var product = new ItemStack(
          ModItems.EXOTIC_DUST.get(),
          jobYield);
      // If the output cannot take the stack, progress is held one short of completion, and the
      // next tick retries the finish.
      if (!output.insertItem(0, product, true).m_41619_()) {
        progress = jobTicks - 1;
      } else {
        processWaste -= jobCost;
        output.insertItem(0, product, false);
        // Adds the yield to the current second's slot of the one-minute history.
        productionHistory[Math.floorMod(rateSecond, 60)] += jobYield;
        progress = 0;
        jobTicks = jobYield = jobCost = 0;
        jobEnergy = 0L;
      }
    }
    m_6596_();
  }

  /**
   * process chooses between the job feed and the waste buffer; only inflow to the waste buffer is
   * counted as input. Example: capacity 4000, stored 3900 and request 500 accept 100. The int cast
   * is safe because the result never exceeds request.
   */
  public int receiveWaste(int request, boolean process, boolean simulate) {
    if (request <= 0 || !ready()) {
      return 0;
    }
    long stored = process ? processWaste : waste;
    long capacity = process
        ? processCapacity()
        : wasteCapacity();
    int accepted = (int) Math.min(
        request,
        Math.max(0L, capacity - stored));
    if (!simulate && accepted > 0) {
      if (process) {
        processWaste += accepted;
      } else {
        waste += accepted;
        inputCounter += accepted;
      }
      m_6596_();
    }
    return accepted;
  }

  /**
   * Takes from the waste buffer only, never from the job feed.
   */
  public int drainWaste(int request, boolean simulate) {
    if (request <= 0 || !ready()) {
      return 0;
    }
    // The result is bounded by request, so the cast to int cannot overflow.
    int drained = (int) Math.min(request, waste);
    if (!simulate && drained > 0) {
      waste -= drained;
      m_6596_();
    }
    return drained;
  }

  /**
   * Fills the dust buffer up to dustCapacity(), which also limits when tick can process.
   */
  public int receiveDust(int request, boolean simulate) {
    if (request <= 0 || !ready()) {
      return 0;
    }
    int accepted = (int) Math.min(
        request,
        Math.max(0L, dustCapacity() - dust));
    if (!simulate && accepted > 0) {
      dust += accepted;
      m_6596_();
    }
    return accepted;
  }

  /**
   * Only drains here count toward the reported export rate.
   */
  public int drainDust(int request, boolean simulate) {
    if (request <= 0 || !ready()) {
      return 0;
    }
    int extracted = (int) Math.min(request, dust);
    if (!simulate && extracted > 0) {
      dust -= extracted;
      exportCounter += extracted;
      m_6596_();
    }
    return extracted;
  }

  /**
   * id 0 enables and id 1 disables. Any other id changes nothing and returns false.
   */
  public boolean action(int id) {
    if (id == 0) {
      enabled = true;
      m_6596_();
      return true;
    }
    if (id == 1) {
      enabled = false;
      m_6596_();
      return true;
    }
    return false;
  }

  /**
   * When no job is running, Duration, Required, Yield and Cost show config defaults, so the screen
   * can display what the next job will need.
   */
  public CompoundTag snapshot() {
    CompoundTag tag = new CompoundTag();
    tag.m_128379_("Valid", ready());
    tag.m_128379_(
        "Validating",
        structure != null && !structure.done());
    tag.m_128405_(
        "Validation",
        structure == null ? 0 : structure.progress());
    tag.m_128359_(
        "Error",
        structure == null ? "" : structure.error);
    if (structure != null && structure.problem != null) {
      tag.m_128356_(
          "Problem",
          structure.problem.m_121878_());
    }
    tag.m_128359_("State", status);
    tag.m_128359_(
        "WasteSide",
        structure == null
            ? "north"
            : structure.wasteSide.m_122433_());
    tag.m_128379_("Enabled", enabled);
    tag.m_128379_("Active", active);
    tag.m_128356_("Energy", energy.getLongEnergyStored());
    tag.m_128356_("MaxEnergy", energy.getLongMaxEnergyStored());
    tag.m_128356_("Waste", waste);
    tag.m_128356_("MaxWaste", wasteCapacity());
    tag.m_128356_("Dust", dust);
    tag.m_128356_("MaxDust", dustCapacity());
    tag.m_128356_("ProcessWaste", processWaste);
    tag.m_128405_(
        "WasteHeight",
        structure == null ? 0 : structure.wasteHeight);
    tag.m_128405_(
        "DustHeight",
        structure == null ? 0 : structure.dustHeight);
    tag.m_128405_("Progress", progress);
    tag.m_128405_(
        "Duration",
        jobTicks > 0 ? jobTicks : ReprocessorConfig.TICKS.get());
    tag.m_128356_("Usage", active ? jobEnergy : 0L);
    tag.m_128356_(
        "Required",
        jobCost > 0
            ? jobEnergy
            : ReprocessorConfig.ENERGY_PER_TICK.get());
    tag.m_128405_(
        "Yield",
        jobYield > 0 ? jobYield : ReprocessorConfig.YIELD.get());
    tag.m_128405_(
        "Cost",
        jobCost > 0
            ? jobCost
            : ReprocessorConfig.WASTE_COST.get());
    // Adds up all 60 per-second slots into the items produced over the last minute.
    long minute = 0L;
    for (long amount : productionHistory) {
      minute += amount;
    }
    tag.m_128356_("ProductionMinute", minute);
    tag.m_128356_("Input", lastInput);
    tag.m_128356_("Export", lastExport);
    return tag;
  }

  /**
   * The structure and audit data are not saved; loading sets dirty and rebuilds them.
   */
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    tag.m_128365_("Energy", energy.serializeNBT());
    tag.m_128356_("Waste", waste);
    tag.m_128356_("Dust", dust);
    tag.m_128356_("ProcessWaste", processWaste);
    tag.m_128365_("Output", output.serializeNBT());
    tag.m_128405_("Progress", progress);
    tag.m_128379_("Enabled", enabled);
    tag.m_128405_("JobCost", jobCost);
    tag.m_128405_("JobYield", jobYield);
    tag.m_128405_("JobTicks", jobTicks);
    tag.m_128356_("JobEnergy", jobEnergy);
  }

  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    energy.deserializeNBT(tag.m_128469_("Energy"));
    // Negative saved amounts are clamped to zero.
    waste = Math.max(0L, tag.m_128454_("Waste"));
    dust = Math.max(0L, tag.m_128454_("Dust"));
    processWaste = Math.max(
        0L,
        tag.m_128454_("ProcessWaste"));
    output.deserializeNBT(tag.m_128469_("Output"));
    enabled = tag.m_128471_("Enabled");
    jobCost = Math.max(0, tag.m_128451_("JobCost"));
    // Yield is capped at 64, which matches one stack in the single output slot.
    jobYield = Math.min(
        64,
        Math.max(0, tag.m_128451_("JobYield")));
    jobTicks = Math.max(0, tag.m_128451_("JobTicks"));
    jobEnergy = Math.max(
        0L,
        tag.m_128454_("JobEnergy"));
    // Progress is clamped between 0 and jobTicks.
    progress = Math.max(
        0,
        Math.min(tag.m_128451_("Progress"), jobTicks));
    // Drop a partially saved job rather than resume with missing parameters.
    if (jobCost == 0
        || jobYield == 0
        || jobTicks == 0
        || jobEnergy == 0L) {
      progress = jobCost = jobYield = jobTicks = 0;
      jobEnergy = 0L;
    }
    // Forces revalidation on the next tick.
    dirty = true;
  }

  public void setClientEnergy(long value) {
    energy.setEnergy(value);
  }

  public long getLongEnergyStored() {
    return energy.getLongEnergyStored();
  }

  public long getLongMaxEnergyStored() {
    return energy.getLongMaxEnergyStored();
  }

  /**
   * Widens the box by 7 blocks in x and z, extends it up by the taller tower height from view (at
   * least 4), and down by one block. Example: heights 10 and 6 extend it 10 blocks up.
   */
  public AABB getRenderBoundingBox() {
    return new AABB(f_58858_)
        .m_82377_(7.0, 0.0, 7.0)
        .m_82363_(
            0.0,
            Math.max(
                4,
                Math.max(
                    view.m_128451_("WasteHeight"),
                    view.m_128451_("DustHeight"))),
            0.0)
        .m_82363_(0.0, -1.0, 0.0);
  }

  /**
   * Clients receive the status snapshot, not the saved data.
   */
  public CompoundTag m_5995_() {
    return snapshot();
  }

  /**
   * Stores a copy so later changes to the incoming tag do not reach view.
   */
  public void handleUpdateTag(CompoundTag tag) {
    view = tag.m_6426_();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  public void onDataPacket(
      Connection connection,
      ClientboundBlockEntityDataPacket packet) {
    CompoundTag tag = packet.m_131708_();
    if (tag != null) {
      handleUpdateTag(tag);
    }
  }

  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }

}
