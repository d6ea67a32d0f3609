/*
 * Tracks how closely a world region matches a StructurePlan by giving each plan cell one of four
 * statuses and keeping running totals overall, per layer, for solid slots, per fixed item and per
 * role name. Each tick first re-examines cells queued by changed(), then spends the remaining
 * budget on a round-robin sweep from a cursor, so the counts settle over many ticks. Once every
 * cell is known, none are missing or incorrect, and each role count fits its requirement, a plan
 * validation is stepped incrementally, and complete is set only when it finishes valid. Going over
 * the cache limit sets limited, which stops all later ticks. snapshot() exports the totals as NBT.
 */
package net.soltatra.chaosmod.viewer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class ViewerScan {
  /**
   * Statuses fit in two bits, and UNKNOWN is 0, so a freshly allocated zeroed page reads as all
   * unknown.
   */
  public static final int UNKNOWN = 0;
  public static final int CORRECT = 1;
  public static final int MISSING = 2;
  public static final int INCORRECT = 3;

  public final ViewerProject project;
  public final StructurePlan plan;

  /**
   * Keyed by index >>> 12, and each page holds 4096 cells in 1024 bytes.
   */
  private final Long2ObjectOpenHashMap<byte[]> pages = new Long2ObjectOpenHashMap<>();
  /**
   * Maps a cell index to the block state id that added role names, so that later the same names
   * can be subtracted.
   */
  private final Long2IntOpenHashMap roleStates = new Long2IntOpenHashMap();
  /**
   * A linked set keeps queued cells in arrival order and collapses repeated changes to the same
   * cell.
   */
  private final LongLinkedOpenHashSet dirty = new LongLinkedOpenHashSet();
  private final HashMap<String, Long> roles = new HashMap<>();
  private final HashMap<String, Long> fixedPlaced = new HashMap<>();
  private final Int2ObjectOpenHashMap<long[]> layers = new Int2ObjectOpenHashMap<>();
  /**
   * correctSolid and missingSolid count only required slots whose kind is not REQUIRED_AIR.
   */
  private long cursor, known, correct, missing, incorrect, correctSolid, missingSolid;
  private int bytes, ticks;
  private StructurePlan.Validation validation;
  private boolean complete, limited;
  private String error = "";

  public ViewerScan(ViewerProject project, StructurePlan plan) { this.project = project; this.plan = plan; }

  private static String item(BlockState state) {
    ResourceLocation id = ForgeRegistries.ITEMS.getKey(state.m_60734_().m_5456_());
    return id == null ? "minecraft:air" : id.toString();
  }

  // Two status bits per cell, 4096 cells per 1024-byte page.
  public int status(long index) {
    // Example: index 5000 is on page 1, at byte (5000 & 4095) >>> 2 = 226, with bit shift (5000 &
    // 3) * 2 = 0.
    byte[] page = pages.get(index >>> 12); if (page == null) return UNKNOWN;
    return page[(int) ((index & 4095) >>> 2)] >>> (int) ((index & 3) * 2) & 3;
  }

  private boolean cacheRoom(int additional) {
    // The estimate is the page bytes, plus 24 per role entry and 64 per layer, plus the pending
    // allocation.
    if (bytes + roleStates.size() * 24L + layers.size() * 64L + additional > ViewerConfig.CACHE_BYTES.get()) { limited = true; error = "analysis_limit"; return false; }
    return true;
  }

  private boolean put(long index, int status) {
    long key = index >>> 12;
    byte[] page = pages.get(key);
    if (page == null) {
      if (!cacheRoom(1024)) return false;
      page = new byte[1024]; pages.put(key, page); bytes += 1024;
    }
    int offset = (int) ((index & 4095) >>> 2), shift = (int) ((index & 3) * 2);
    // Clears the cell's two bits and then ORs in the new status, so status must be in 0..3.
    page[offset] = (byte) ((page[offset] & ~(3 << shift)) | (status << shift));
    return true;
  }

  private void roleDelta(List<String> names, int delta) {
    for (String name : names) {
      long n = roles.getOrDefault(name, 0L) + delta;
      // A count that drops to zero or below removes the name entirely.
      if (n <= 0) roles.remove(name); else roles.put(name, n);
    }
  }

  private void examine(Level level, long index) {
    var cell = plan.cell(index);
    var rule = cell.rule();
    var world = plan.world(project.origin, project.rotation(), cell.local());
    int next = UNKNOWN; BlockState actual = null;
    if (level.m_46805_(world)) {
      actual = level.m_8055_(world);
      // When the m_46805_ check fails, the cell stays UNKNOWN and actual stays null.
      next = ViewerRules.matches(project, index, rule, actual) ? CORRECT : actual.m_60795_() && rule.kind() != CellRule.Kind.REQUIRED_AIR ? MISSING : INCORRECT;
    }
    int before = status(index); boolean solidSlot = rule.required() && rule.kind() != CellRule.Kind.REQUIRED_AIR; boolean changed = false;
    if (roleStates.containsKey(index)) {
      BlockState oldState = Block.m_49803_(roleStates.get(index));
      List<String> names = plan.roles(oldState.m_60717_(CellRule.inverse(project.rotation())));
      // Role names come from the stored state rotated back by the inverse rotation, so they match
      // the names that were added. They are removed when the cell is no longer correct, is
      // unreadable, or now holds a different state id.
      if (next != CORRECT || actual == null || Block.m_49956_(actual) != roleStates.get(index)) { roleDelta(names, -1); roleStates.remove(index); changed = true; }
    }
    if (next == CORRECT && actual != null && !roleStates.containsKey(index) && (rule.kind() != CellRule.Kind.OPTIONAL || !rule.category().equals("air"))) {
      List<String> names = plan.roles(actual.m_60717_(CellRule.inverse(project.rotation())));
      // If there is no room, the method returns before the status changes; limited is then set,
      // and tick stops.
      if (!names.isEmpty()) { if (!cacheRoom(24)) return; roleStates.put(index, Block.m_49956_(actual)); roleDelta(names, 1); changed = true; }
    }
    // With an unchanged status, only a role change can invalidate completion and validation.
    if (before == next) { if (changed) { complete = false; validation = null; } return; }
    int y = cell.local().m_123342_();
    if (!layers.containsKey(y)) { if (!cacheRoom(64)) return; layers.put(y, new long[4]); }
    // Returning here leaves every counter untouched, so the totals stay consistent with the stored
    // statuses.
    if (!put(index, next)) return;
    long[] layer = layers.get(y);
    // Each counter is decremented for the old status and incremented for the new one. For example,
    // MISSING to CORRECT leaves known unchanged, lowers missing by 1 and raises correct by 1.
    if (before != UNKNOWN) { known--; layer[0]--; }
    if (next != UNKNOWN) { known++; layer[0]++; }
    if (before == CORRECT) { correct--; layer[1]--; if (solidSlot) correctSolid--; if (rule.kind() == CellRule.Kind.FIXED) fixedPlaced.merge(item(rule.display()), -1L, Long::sum); }
    if (next == CORRECT) { correct++; layer[1]++; if (solidSlot) correctSolid++; if (rule.kind() == CellRule.Kind.FIXED) fixedPlaced.merge(item(rule.display()), 1L, Long::sum); }
    if (before == MISSING) { missing--; layer[2]--; if (solidSlot) missingSolid--; }
    if (next == MISSING) { missing++; layer[2]++; if (solidSlot) missingSolid++; }
    if (before == INCORRECT) { incorrect--; layer[3]--; }
    if (next == INCORRECT) { incorrect++; layer[3]++; }
    complete = false; validation = null;
  }

  public void changed(BlockPos world) {
    // Translates by the origin and undoes the project rotation to get plan-local coordinates.
    var local = world.m_121996_(project.origin).m_7954_(CellRule.inverse(project.rotation()));
    if (local.m_123341_() < 0 || local.m_123342_() < 0 || local.m_123343_() < 0 || local.m_123341_() >= plan.width() || local.m_123342_() >= plan.height() || local.m_123343_() >= plan.depth()) return;
    // The layout is y-major. Example: width 4, depth 3, local (1,2,2) gives 1 + 4*(2 + 3*2) = 33.
    long index = local.m_123341_() + plan.width() * ((long) local.m_123343_() + plan.depth() * (long) local.m_123342_());
    // When the queue is full, the change is left to the sweep, and the validation is dropped so
    // that it is rebuilt.
    if (dirty.size() < ViewerConfig.WORK.get() * 8) dirty.add(index); else validation = null;
    complete = false;
  }

  public void tick(Level level, int budget) {
    if (limited || !plan.error().isEmpty()) { error = limited ? "analysis_limit" : plan.error(); return; }
    // At least one cell is examined even when the budget is zero or negative.
    int work = Math.max(1, budget);
    while (work > 0 && !dirty.isEmpty()) {
      long i = dirty.removeFirstLong(); examine(level, i); work--;
      if (limited) return;
    }
    while (work > 0 && plan.cellCount() > 0) {
      // The cursor wraps to 0 after the last cell.
      examine(level, cursor++); work--; if (cursor >= plan.cellCount()) cursor = 0;
      if (limited) return;
    }
    if (project.autoAdvance && project.layerMode == 1 && project.layer < plan.height() - 1) {
      long[] c = layers.get(project.layer); long size = (long) plan.width() * plan.depth();
      // The current layer advances only when every cell on it is known and none are missing or
      // incorrect.
      if (c != null && c[0] == size && c[2] == 0 && c[3] == 0) project.layer++;
    }
    // Every 200 ticks, a finished validation is discarded so that it reruns against the current
    // world.
    if (++ticks % 200 == 0 && validation != null && validation.done()) { validation = null; complete = false; }
    if (known < plan.cellCount()) { error = "unknown"; return; }
    if (missing > 0 || incorrect > 0) { error = "incomplete"; return; }
    for (StructurePlan.Requirement r : plan.requirements()) {
      // A role count outside its minimum and maximum blocks validation.
      long count = roles.getOrDefault(r.id(), 0L); if (count < r.minimum() || count > r.maximum()) { error = "interfaces"; return; }
    }
    // Created lazily, then stepped by the budget across ticks until it is done.
    if (validation == null) validation = plan.validation(level, project.origin, project.rotation());
    validation.step(Math.max(1, budget)); complete = validation.done() && validation.valid();
    error = complete ? "" : validation.message();
  }

  public boolean limited() { return limited; }
  public boolean complete() { return complete; }

  public CompoundTag snapshot() {
    CompoundTag tag = new CompoundTag(); long solid = plan.flexibleCount(); LinkedHashMap<String, Long> totals = new LinkedHashMap<>();
    // solid starts at flexibleCount and adds the total of each FIXED material that fails m_60795_,
    // using saturating sums.
    for (var m : plan.materials()) if (m.kind() == CellRule.Kind.FIXED && !m.state().m_60795_()) { solid = saturate(solid, m.total()); totals.merge(item(m.state()), m.total(), ViewerScan::saturate); }
    ListTag fixed = new ListTag(); totals.forEach((id, total) -> { CompoundTag c = new CompoundTag(); c.m_128359_("Item", id); c.m_128356_("Total", total); c.m_128356_("Remaining", Math.max(0, total - fixedPlaced.getOrDefault(id, 0L))); fixed.add(c); });
    // Total is clamped to at least 1.
    tag.m_128356_("Total", Math.max(1, solid)); tag.m_128356_("Correct", correctSolid); tag.m_128356_("Missing", missingSolid); tag.m_128356_("Incorrect", incorrect); tag.m_128356_("Unknown", Math.max(0, plan.cellCount() - known)); tag.m_128356_("Scanned", known); tag.m_128379_("Complete", complete); tag.m_128359_("Error", error); tag.m_128365_("Fixed", fixed);
    // Flexible placements are the correct solid cells minus the fixed items placed. Example:
    // flexibleCount 10, correctSolid 7 and 4 fixed placed give 3 flexible placed and 7 remaining.
    long flexiblePlaced = 0; for (Map.Entry<String, Long> m : fixedPlaced.entrySet()) flexiblePlaced += m.getValue(); flexiblePlaced = Math.max(0, correctSolid - flexiblePlaced); tag.m_128356_("FlexibleRemaining", Math.max(0, plan.flexibleCount() - flexiblePlaced));
    ListTag interfaces = new ListTag(); for (var r : plan.requirements()) { CompoundTag c = new CompoundTag(); c.m_128359_("Name", r.id()); c.m_128359_("Item", item(r.icon())); c.m_128356_("Min", r.minimum()); c.m_128356_("Max", r.maximum()); c.m_128356_("Placed", roles.getOrDefault(r.id(), 0L)); interfaces.add(c); } tag.m_128365_("Interfaces", interfaces);
    return tag;
  }

  /**
   * Clamps at Long.MAX_VALUE instead of wrapping.
   */
  private static long saturate(long a, long b) { return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b; }
}
