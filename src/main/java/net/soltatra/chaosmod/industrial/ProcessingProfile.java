/*
 * Holds one processing profile's settings (on/off state, a chamber allocation given as a
 * percentage or a fixed count, a priority, a recipe allow-list and a stock target with hysteresis)
 * and splits a pool of chambers across a list of profiles. Recipe filtering uses either an
 * allow-all flag or an explicit id set, and toggle and invert expand or flip that set against the
 * caller's full recipe list. stockAllows updates a latched flag, so it is meant to be called
 * repeatedly with fresh stock counts. save and load round-trip every field through a CompoundTag,
 * with load clamping stock values and defaulting missing keys.
 */
package net.soltatra.chaosmod.industrial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.crafting.Recipe;

public final class ProcessingProfile {
  public enum AllocationMode {
    PERCENTAGE("%"), FIXED("ch");
    public final String suffix;
    AllocationMode(String suffix) { this.suffix = suffix; }
    public static AllocationMode fromOrdinal(int ord) {
      // Any ordinal other than 1, including out-of-range saved values, falls back to PERCENTAGE.
      return ord == 1 ? FIXED : PERCENTAGE;
    }
  }

  public enum Priority {
    LOW("Low", 0), NORMAL("Norm", 1), HIGH("High", 2);
    public final String label;
    public final int weight;
    Priority(String label, int weight) { this.label = label; this.weight = weight; }
    /**
     * Wraps around, so HIGH.next() is LOW and repeated calls cycle through all three.
     */
    public Priority next() { return values()[(ordinal() + 1) % values().length]; }
    public static Priority fromOrdinal(int ord) {
      Priority[] v = values();
      // Out-of-range ordinals read as NORMAL instead of throwing.
      return ord >= 0 && ord < v.length ? v[ord] : NORMAL;
    }
  }

  private int id;
  private String name;
  private boolean enabled = true;
  private AllocationMode allocationMode = AllocationMode.PERCENTAGE;
  private int allocationValue = 100;
  private Priority priority = Priority.NORMAL;
  private boolean allowAllRecipes;
  private final Set<String> allowedRecipes = new HashSet<>();
  private int targetStock;      // stop producing at/above this; 0 = no target (run continuously)
  private int resumeStock;      // once stopped, do NOT start again until stock <= this
  private boolean targetReached; // latched once the target is reached; cleared at resumeStock

  public boolean targetReached() { return targetReached; }
  public int targetStock() { return targetStock; }
  public int resumeStock() { return resumeStock; }

  /** Adjusts the stop point (0..1,000,000). Keeps the resume point below it. */
  public void adjustTarget(int delta) {
    // The long cast keeps the sum from overflowing before the clamp; for example, a target of
    // 999,990 with delta 50 lands on 1,000,000.
    targetStock = (int) Math.max(0, Math.min(1_000_000, (long) targetStock + delta));
    // Keeps resume strictly below stop (0 when the target is 0), and clearing the latch lets the
    // new target be judged afresh on the next stockAllows call.
    resumeStock = Math.min(resumeStock, Math.max(0, targetStock - 1));
    targetReached = false;
  }

  /** Adjusts the resume point (0..just under the stop point). */
  public void adjustResume(int delta) {
    // The upper bound is target minus 1; with target 64, resume 60 and delta +10 the result clamps
    // to 63.
    resumeStock = (int) Math.max(0, Math.min(Math.max(0, targetStock - 1), (long) resumeStock + delta));
  }

  /**
   * Gate with hysteresis: stop only once the batch target is reached; stay stopped until the
   * stock has dropped to the resume point (<= resumeStock, e.g. 0 => until it is completely empty).
   * Target 0 means no target: always run, never latch.
   */
  public boolean stockAllows(long stored, long pending) {
    // Worked case with target 64 and resume 0: stored 64 latches; later stored 30 is still
    // blocked; stored 0 clears the latch.
    if (targetStock == 0) {
      targetReached = false;
      return true;
    }
    if (stored >= targetStock) {
      targetReached = true;          // stop batch
    } else if (stored <= resumeStock) {
      targetReached = false;         // consumed down to resume point => start a new batch
    }
    // Pending output counts toward the target so queued work cannot overshoot: stored 50 plus
    // pending 14 against target 64 returns false even when unlatched.
    return !targetReached && stored + pending < targetStock;
  }

  public ProcessingProfile(int id, String name, boolean allowAllRecipes) {
    this.id = id;
    this.name = name;
    this.allowAllRecipes = allowAllRecipes;
  }

  public int id() { return id; }
  public void setId(int id) { this.id = id; }
  public String name() { return name; }
  public void setName(String name) { this.name = name; }
  public boolean enabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public AllocationMode allocationMode() { return allocationMode; }
  public Priority priority() { return priority; }
  public void cyclePriority() { priority = priority.next(); }
  public int allocationValue() { return allocationValue; }
  public boolean allowAllRecipes() { return allowAllRecipes; }
  public Set<String> allowedRecipes() { return allowedRecipes; }

  public void toggleAllocationMode() {
    if (allocationMode == AllocationMode.PERCENTAGE) {
      allocationMode = AllocationMode.FIXED;
      // The carried-over number is clamped into 1..1000, so 50% becomes 50 chambers and 0% becomes
      // 1.
      allocationValue = Math.max(1, Math.min(1000, allocationValue));
    } else {
      allocationMode = AllocationMode.PERCENTAGE;
      // Coming back from FIXED, 250 chambers becomes 100%.
      allocationValue = Math.max(0, Math.min(100, allocationValue));
    }
  }

  public void adjustAllocation(int delta) {
    int max = allocationMode == AllocationMode.PERCENTAGE ? 100 : 1000;
    // Unlike toggleAllocationMode, this lower bound is 0 in both modes, so FIXED can reach 0 here.
    allocationValue = Math.max(0, Math.min(max, allocationValue + delta));
  }

  public void setAllocation(AllocationMode mode, int value) {
    allocationMode = mode;
    int max = mode == AllocationMode.PERCENTAGE ? 100 : 1000;
    allocationValue = Math.max(0, Math.min(max, value));
  }

  public boolean allows(String recipeId) {
    // In allow-all mode the set is not consulted.
    return allowAllRecipes || allowedRecipes.contains(recipeId);
  }

  public void toggleRecipe(String recipeId, List<? extends Recipe<?>> allAvailable) {
    // Leaving allow-all turns the set into every available recipe except the toggled one, so the
    // toggle acts as unchecking that single recipe.
    if (allowAllRecipes) {
      allowAllRecipes = false;
      allowedRecipes.clear();
      for (Recipe<?> r : allAvailable) {
        String idStr = r.m_6423_().toString();
        if (!idStr.equals(recipeId)) {
          allowedRecipes.add(idStr);
        }
      }
    } else if (!allowedRecipes.remove(recipeId)) {
      allowedRecipes.add(recipeId);
    }
  }

  public void allowAll() {
    allowAllRecipes = true;
    allowedRecipes.clear();
  }

  public void allowNone() {
    allowAllRecipes = false;
    allowedRecipes.clear();
  }

  public void invert(List<? extends Recipe<?>> allAvailable) {
    // The complement of everything is nothing, so the set stays empty.
    if (allowAllRecipes) {
      allowNone();
      return;
    }
    // Only ids from allAvailable can survive, so set entries not in that list are dropped by
    // inverting.
    Set<String> next = new HashSet<>();
    for (Recipe<?> r : allAvailable) {
      String idStr = r.m_6423_().toString();
      if (!allowedRecipes.contains(idStr)) {
        next.add(idStr);
      }
    }
    allowedRecipes.clear();
    allowedRecipes.addAll(next);
  }

  public ProcessingProfile duplicate(int newId) {
    // The copy starts unlatched because targetReached is not copied.
    ProcessingProfile copy = new ProcessingProfile(newId, name + " (Copy)", allowAllRecipes);
    copy.enabled = enabled;
    copy.allocationMode = allocationMode;
    copy.allocationValue = allocationValue;
    copy.priority = priority;
    copy.allowedRecipes.addAll(allowedRecipes);
    copy.targetStock = targetStock;
    copy.resumeStock = resumeStock;
    return copy;
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128405_("Id", id);
    tag.m_128359_("Name", name);
    tag.m_128379_("Enabled", enabled);
    tag.m_128405_("Mode", allocationMode.ordinal());
    tag.m_128405_("Alloc", allocationValue);
    tag.m_128405_("Priority", priority.ordinal());
    tag.m_128379_("AllowAll", allowAllRecipes);
    tag.m_128405_("TargetStock", targetStock);
    tag.m_128405_("ResumeStock", resumeStock);
    // The latch is stored so a stopped batch stays stopped after reload.
    tag.m_128379_("TargetReached", targetReached);
    ListTag list = new ListTag();
    for (String r : allowedRecipes) {
      list.add(StringTag.m_129297_(r));
    }
    tag.m_128365_("Allowed", list);
    return tag;
  }

  public static ProcessingProfile load(CompoundTag tag) {
    // Ids below 1 become 1, and a missing name becomes "Profile " plus the id.
    int id = Math.max(1, tag.m_128451_("Id"));
    String name = tag.m_128441_("Name") ? tag.m_128461_("Name") : "Profile " + id;
    boolean allowAll = tag.m_128471_("AllowAll");
    ProcessingProfile p = new ProcessingProfile(id, name, allowAll);
    // A missing Enabled key loads as enabled.
    p.enabled = !tag.m_128441_("Enabled") || tag.m_128471_("Enabled");
    p.allocationMode = AllocationMode.fromOrdinal(tag.m_128451_("Mode"));
    // Alloc is taken as stored here, with no range clamp.
    p.allocationValue = tag.m_128441_("Alloc") ? tag.m_128451_("Alloc") : 100;
    p.priority = tag.m_128441_("Priority") ? Priority.fromOrdinal(tag.m_128451_("Priority")) : Priority.NORMAL;
    p.targetStock = Math.max(0, Math.min(1_000_000, tag.m_128451_("TargetStock")));
    // Resume is clamped below the loaded target in the same way adjustResume does.
    p.resumeStock = Math.max(0, Math.min(Math.max(0, p.targetStock - 1), tag.m_128451_("ResumeStock")));
    p.targetReached = tag.m_128471_("TargetReached");
    if (tag.m_128425_("Allowed", 9)) {
      ListTag list = tag.m_128437_("Allowed", 8);
      for (int i = 0; i < list.size(); i++) {
        p.allowedRecipes.add(list.m_128778_(i));
      }
    }
    return p;
  }

  public static Map<Integer, Integer> allocateChambers(List<ProcessingProfile> profiles, int totalChambers) {
    // Returns a map from profile id to chamber count. Disabled profiles map to 0, and a
    // non-positive total maps every profile to 0.
    Map<Integer, Integer> targets = new LinkedHashMap<>();
    if (totalChambers <= 0) {
      for (ProcessingProfile p : profiles) {
        targets.put(p.id(), 0);
      }
      return targets;
    }
    List<ProcessingProfile> enabledList = new ArrayList<>();
    for (ProcessingProfile p : profiles) {
      if (p.enabled()) {
        enabledList.add(p);
      } else {
        targets.put(p.id(), 0);
      }
    }
    int remaining = totalChambers;
    List<ProcessingProfile> fixedList = new ArrayList<>();
    List<ProcessingProfile> pctList = new ArrayList<>();
    for (ProcessingProfile p : enabledList) {
      if (p.allocationMode() == AllocationMode.FIXED) {
        fixedList.add(p);
      } else {
        pctList.add(p);
      }
    }
    // Fixed profiles are served first, highest priority weight first and then lowest id, each
    // taking up to its value from what is left; with 10 chambers, a HIGH fixed 6 and a NORMAL
    // fixed 8 get 6 and 4.
    fixedList.sort(Comparator.comparingInt((ProcessingProfile p) -> -p.priority().weight)
        .thenComparingInt(ProcessingProfile::id));
    for (ProcessingProfile p : fixedList) {
      int take = Math.min(remaining, Math.max(0, p.allocationValue()));
      targets.put(p.id(), take);
      remaining -= take;
    }
    int totalPct = 0;
    for (ProcessingProfile p : pctList) {
      totalPct += Math.max(0, p.allocationValue());
    }
    // When fixed profiles used every chamber, or the percentages sum to 0, each percentage profile
    // gets 0.
    if (totalPct <= 0 || remaining <= 0) {
      for (ProcessingProfile p : pctList) {
        targets.put(p.id(), 0);
      }
      return targets;
    }
    // Totals of 100% or more share all remaining chambers proportionally, while a smaller total
    // hands out only that share; for example, 20 remaining at 30%+20% gives a budget of
    // round(20*0.5) = 10.
    int budget = totalPct >= 100 ? remaining : Math.min(remaining, (int) Math.round(remaining * (totalPct / 100.0)));
    int assigned = 0;
    double[] remainders = new double[pctList.size()];
    for (int i = 0; i < pctList.size(); i++) {
      // Each profile first gets the floor of its exact share; three profiles at 1:1:1 with budget
      // 10 each get 3, with remainder .333 each, leaving 1.
      double exact = budget * ((double) Math.max(0, pctList.get(i).allocationValue()) / totalPct);
      int floor = (int) Math.floor(exact);
      targets.put(pctList.get(i).id(), floor);
      remainders[i] = exact - floor;
      assigned += floor;
    }
    int leftover = budget - assigned;
    if (leftover > 0) {
      Integer[] order = new Integer[pctList.size()];
      for (int i = 0; i < order.length; i++) {
        order[i] = i;
      }
      // Leftover chambers go one each to the largest fractional remainders, and ties go to higher
      // priority weight. Full ties keep pctList order because Arrays.sort on objects is stable.
      Arrays.sort(order, (a, b) -> {
        int cmp = Double.compare(remainders[b], remainders[a]);
        if (cmp != 0) {
          return cmp;
        }
        return Integer.compare(pctList.get(b).priority().weight, pctList.get(a).priority().weight);
      });
      // The k < order.length check caps handouts at one chamber per percentage profile.
      for (int k = 0; k < leftover && k < order.length; k++) {
        ProcessingProfile p = pctList.get(order[k]);
        targets.put(p.id(), targets.getOrDefault(p.id(), 0) + 1);
      }
    }
    return targets;
  }
}
