/*
 * Checks whether the blocks around a terminal match a fixed blueprint, loaded once from a bundled
 * JSON resource, in each of the four rotations. A caller drives the scan by calling step
 * repeatedly, and each call checks a limited number of blocks in loaded chunks. A rotation is
 * dropped once it has failed and all its functional parts are checked, and the rotation with the
 * most matches supplies the reported problem. Once valid, audit rechecks a few blocks per call in
 * a repeating order and drops the status at the first mismatch.
 */
package net.soltatra.chaosmod.chaosforge;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeStructure {
  public enum Status { VALIDATING, VALID, INCOMPLETE, OBSTRUCTED, UNLOADED }
  public record BlockEntry(int x, int y, int z, ForgePart part) { public BlockPos local() { return new BlockPos(x,y,z); } }
  public record EnergyPort(int x, int y, int z, Direction facing) { public BlockPos local() { return new BlockPos(x,y,z); } }
  public record Template(int width, int height, int length, int terminalX, int terminalY, int terminalZ,
      int coreX, int coreY, int coreZ, BlockPos itemInput, BlockPos itemOutput,
      List<EnergyPort> energyPorts, List<BlockEntry> blocks) {
    public int physicalBlockCount() { return blocks.size(); }
    public BlockPos terminal() { return new BlockPos(terminalX,terminalY,terminalZ); }
    public BlockPos core() { return new BlockPos(coreX,coreY,coreZ); }
  }

  /**
   * Built during class initialization, so any exception thrown by loadTemplate makes the whole
   * class fail to initialize.
   */
  public static final Template TEMPLATE = loadTemplate();
  /**
   * Functional parts come first, and the stable sort keeps file order within each group, so every
   * scan reaches the functional parts before the others.
   */
  private static final List<BlockEntry> CHECKS = TEMPLATE.blocks.stream()
      .sorted(Comparator.comparingInt(entry -> entry.part.functional() ? 0 : 1)).toList();
  /**
   * Counts the leading functional entries in CHECKS; a failed rotation keeps being scanned at
   * least this far, so its match count covers every functional part.
   */
  private static final int PROBES = (int) CHECKS.stream().filter(entry -> entry.part.functional()).count();

  private final Level level;
  private final BlockPos terminal;
  /**
   * Holds the preferred rotation first, then the remaining rotations in enum order, with no
   * repeats; candidate indexes into it.
   */
  private final List<Rotation> candidates = new ArrayList<>(4);
  private Rotation rotation;
  private AABB bounds;
  private int candidate;
  /**
   * Position in CHECKS for the current rotation's scan; after the last rotation it holds the count
   * checked by the reported rotation.
   */
  private int cursor;
  /**
   * Separate from cursor so audits wrap around CHECKS without disturbing the checked() progress.
   */
  private int auditCursor;
  private int matched;
  private boolean finished;
  private Status status = Status.VALIDATING;
  /**
   * First mismatch of the current rotation; bestFailure keeps the one with the highest match count
   * across rotations.
   */
  private Failure failure;
  private Failure bestFailure;
  private BlockPos problem;
  private String expected = "";
  private String actual = "";

  private record Failure(Rotation rotation, int matched, int checked, Status status, BlockPos pos, String expected, String actual) {}

  public ForgeStructure(Level level, BlockPos terminal, Rotation preferred) {
    this.level = level;
    this.terminal = terminal.m_7949_();
    // A null preferred rotation falls back to NONE.
    candidates.add(preferred == null ? Rotation.NONE : preferred);
    for (Rotation value : Rotation.values()) if (!candidates.contains(value)) candidates.add(value);
    setRotation(candidates.get(0));
  }

  public static BlockPos localToWorld(BlockPos terminal, Rotation rotation, int x, int y, int z) {
    // Takes the offset from the template's terminal slot, applies m_7954_ with the rotation, then
    // adds it to the world terminal, so the terminal slot itself maps onto the terminal position.
    return terminal.m_121955_(new BlockPos(x - TEMPLATE.terminalX, y - TEMPLATE.terminalY,
        z - TEMPLATE.terminalZ).m_7954_(rotation));
  }

  public BlockPos world(int x, int y, int z) { return localToWorld(terminal, rotation, x, y, z); }
  public BlockPos world(BlockPos local) { return world(local.m_123341_(), local.m_123342_(), local.m_123343_()); }

  private void setRotation(Rotation value) {
    rotation = value;
    BlockPos first = world(0,0,0);
    // Only the two opposite template corners are transformed, and min and max sort out any axis
    // the rotation reversed. The +1 makes each maximum exclusive and covers the far block, so
    // corner x values 10 and -24 give a range from -24 to 11.
    BlockPos second = world(TEMPLATE.width - 1, TEMPLATE.height - 1, TEMPLATE.length - 1);
    bounds = new AABB(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()),
        Math.min(first.m_123343_(), second.m_123343_()), Math.max(first.m_123341_(), second.m_123341_()) + 1,
        Math.max(first.m_123342_(), second.m_123342_()) + 1, Math.max(first.m_123343_(), second.m_123343_()) + 1);
  }

  public boolean step(int budget) {
    if (finished) return true;
    // A zero or negative budget still checks one block, so repeated calls always make progress.
    int remaining = Math.max(1, budget);
    while (remaining > 0 && !finished) {
      // Refetched on every outer pass, because moving to the next rotation changes bounds and so
      // can change the chunks needed.
      Map<Long, LevelChunk> chunks = loadedChunks();
      if (chunks == null) { unavailable(); break; }
      while (remaining-- > 0 && !finished) {
        BlockEntry entry = CHECKS.get(cursor++);
        BlockPos pos = world(entry.x, entry.y, entry.z);
        // The position lies inside bounds, so its chunk is one of those in the map; >>4 rounds
        // negative coordinates down to the right chunk.
        BlockState state = chunks.get(chunkKey(pos.m_123341_()>>4, pos.m_123343_()>>4)).m_8055_(pos);
        if (accepts(entry, state)) matched++;
        else if (failure == null) failure = describe(pos, entry.part, state);
        // After a mismatch, scanning goes on only while functional parts remain, so rotations are
        // ranked by matches over at least all functional parts.
        if (failure != null && cursor >= PROBES) { finishCandidate(); break; }
        // Reached only when no failure was recorded, since a failure with cursor at the end would
        // already have ended the candidate above.
        if (cursor == CHECKS.size()) { status = Status.VALID; finished = true; problem = null; actual = expected = ""; }
      }
    }
    return finished;
  }

  private Failure describe(BlockPos pos, ForgePart part, BlockState state) {
    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
    // INCOMPLETE when m_60795_ holds for the found state, otherwise OBSTRUCTED; a block with no
    // registry key is reported as "unknown".
    return new Failure(rotation, matched, cursor, state.m_60795_() ? Status.INCOMPLETE : Status.OBSTRUCTED,
        pos.m_7949_(), "chaosmod:" + part.id(), id == null ? "unknown" : id.toString());
  }

  private void finishCandidate() {
    Failure result = new Failure(rotation, matched, cursor, failure.status, failure.pos, failure.expected, failure.actual);
    // The strict comparison keeps the earlier candidate on ties, so the preferred rotation wins an
    // equal match count.
    if (bestFailure == null || result.matched > bestFailure.matched) bestFailure = result;
    if (++candidate < candidates.size()) { setRotation(candidates.get(candidate)); matched = cursor = 0; failure = null; }
    else { setRotation(bestFailure.rotation); cursor = bestFailure.checked; apply(bestFailure); }
  }

  private void apply(Failure value) {
    status = value.status; problem = value.pos; expected = value.expected; actual = value.actual; finished = true;
  }

  private void unavailable() { status = Status.UNLOADED; problem = null; actual = expected = ""; finished = true; }

  private Map<Long, LevelChunk> loadedChunks() {
    Map<Long,LevelChunk> result = new HashMap<>(16);
    // The maximum bound is exclusive, so 1 is subtracted before taking the chunk coordinate; x
    // from 0 to 35 covers chunks 0 to 2.
    for (int x = SectionPos.m_123171_((int)bounds.f_82288_); x <= SectionPos.m_123171_((int)bounds.f_82291_ - 1); x++)
      for (int z = SectionPos.m_123171_((int)bounds.f_82290_); z <= SectionPos.m_123171_((int)bounds.f_82293_ - 1); z++) {
        LevelChunk chunk = level.m_7726_().m_7131_(x,z);
        // Any missing chunk in the range makes the whole scan unavailable rather than partly
        // checked.
        if (chunk == null) return null;
        result.put(chunkKey(x,z), chunk);
      }
    return result;
  }

  /**
   * z is masked to its low 32 bits so a negative z cannot overwrite x in the upper half; x 1 and z
   * -1 give 0x00000001FFFFFFFF.
   */
  private static long chunkKey(int x, int z) { return ((long)x << 32) ^ ((long)z & 0xFFFFFFFFL); }

  /**
   * Covers the same chunk range as loadedChunks but only queries m_7232_ for each, without
   * collecting the chunks.
   */
  public boolean chunksLoaded() {
    for (int x = SectionPos.m_123171_((int)bounds.f_82288_); x <= SectionPos.m_123171_((int)bounds.f_82291_ - 1); x++)
      for (int z = SectionPos.m_123171_((int)bounds.f_82290_); z <= SectionPos.m_123171_((int)bounds.f_82293_ - 1); z++)
        if (!level.m_7232_(x, z)) return false;
    return true;
  }

  /** Round-robin integrity check of up to {@code budget} blocks per call. */
  public boolean audit(int budget) {
    // Needs a finished, valid scan. A failed audit leaves status non-valid, and since step returns
    // at once when finished, this instance does not return to VALID.
    if (!valid()) return false;
    Map<Long, LevelChunk> chunks = loadedChunks();
    if (chunks == null) { unavailable(); return false; }
    // Capped at the number of entries, so one call never checks the same block twice.
    int count = Math.min(CHECKS.size(), Math.max(1, budget));
    for (int i = 0; i < count; i++) {
      BlockEntry entry = CHECKS.get(auditCursor);
      auditCursor = (auditCursor + 1) % CHECKS.size();
      BlockPos pos = world(entry.x, entry.y, entry.z);
      BlockState state = chunks.get(chunkKey(pos.m_123341_()>>4, pos.m_123343_()>>4)).m_8055_(pos);
      if (!accepts(entry, state)) { apply(describe(pos, entry.part, state)); return false; }
    }
    return true;
  }

  public boolean valid() { return status == Status.VALID; }
  public boolean done() { return finished; }
  public Status status() { return status; }
  public Rotation rotation() { return rotation; }
  /**
   * OBSTRUCTED, for example, gives "gui.chaosmod.chaos_forge.structure.obstructed".
   */
  public String messageKey() { return "gui.chaosmod.chaos_forge.structure." + status.name().toLowerCase(Locale.ROOT); }
  public BlockPos problemPos() { return problem; }
  public String expected() { return expected; }
  public String actual() { return actual; }
  public int checked() { return cursor; }
  public int total() { return CHECKS.size(); }
  public BlockPos corePos() { return world(TEMPLATE.coreX,TEMPLATE.coreY,TEMPLATE.coreZ); }
  public BlockPos itemInputPos() { return world(TEMPLATE.itemInput); }
  public BlockPos itemOutputPos() { return world(TEMPLATE.itemOutput); }
  public List<BlockPos> energyPorts() { return TEMPLATE.energyPorts.stream().map(port -> world(port.local())).toList(); }
  public AABB bounds() { return bounds; }

  /**
   * Minimums are inclusive and maximums exclusive, matching the +1 added when bounds were built.
   */
  public boolean contains(BlockPos pos) {
    return pos.m_123341_() >= bounds.f_82288_ && pos.m_123341_() < bounds.f_82291_
        && pos.m_123342_() >= bounds.f_82289_ && pos.m_123342_() < bounds.f_82292_
        && pos.m_123343_() >= bounds.f_82290_ && pos.m_123343_() < bounds.f_82293_;
  }

  public static ForgePart partOf(BlockState state) {
    // Returns the first part whose block matches, or null when the state belongs to no forge part.
    for (ForgePart part : ForgePart.values()) if (state.m_60713_(ForgeContent.block(part))) return part;
    return null;
  }

  public static boolean accepts(BlockEntry entry, BlockState state) {
    // The slot at (13, 2, 2) accepts either a casing or an energy port.
    if (entry.x == 13 && entry.y == 2 && entry.z == 2)
      return state.m_60713_(ForgeContent.block(ForgePart.CASING)) || state.m_60713_(ForgeContent.block(ForgePart.ENERGY_PORT));
    return state.m_60713_(ForgeContent.block(entry.part));
  }

  public static Direction outwardFace(BlockEntry entry) {
    // Energy port slots and the shared slot at (13, 2, 2) take the facing listed for the matching
    // energy port; any other slot, or a slot with no listed port, faces NORTH.
    if (entry.part == ForgePart.ENERGY_PORT || entry.x == 13 && entry.y == 2 && entry.z == 2)
      for (EnergyPort port : TEMPLATE.energyPorts) if (port.local().equals(entry.local())) return port.facing;
    return Direction.NORTH;
  }

  public static BlockState proposedState(BlockEntry entry) {
    BlockState state = ForgeContent.block(entry.part).m_49966_();
    // The default state is oriented only when it has ForgeBlock.FACING; otherwise it is returned
    // unchanged.
    return state.m_61138_(ForgeBlock.FACING) ? state.m_61124_(ForgeBlock.FACING, outwardFace(entry)) : state;
  }

  private static BlockPos position(JsonObject value) {
    return new BlockPos(value.get("x").getAsInt(), value.get("y").getAsInt(), value.get("z").getAsInt());
  }

  private static Template loadTemplate() {
    try (InputStream input = ForgeStructure.class.getResourceAsStream("/data/chaosmod/chaos_forge/template.json")) {
      if (input == null) throw new IllegalStateException("Missing Chaos Forge template");
      JsonObject root = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
      int w = root.get("width").getAsInt(), h = root.get("height").getAsInt(), d = root.get("length").getAsInt();
      // The dimensions must be exactly 35 by 25 by 35, or loading fails.
      if (w != 35 || h != 25 || d != 35) throw new IllegalStateException("Unexpected Chaos Forge dimensions");
      BlockPos terminal = position(root.getAsJsonObject("terminal"));
      BlockPos core = position(root.getAsJsonObject("core"));
      List<BlockEntry> blocks = new ArrayList<>();
      HashSet<BlockPos> positions = new HashSet<>();
      for (JsonElement value : root.getAsJsonArray("blocks")) {
        JsonObject b = value.getAsJsonObject(); BlockPos p = position(b);
        // Rejects coordinates outside the template box and any position already seen, so each
        // block slot appears once.
        if (p.m_123341_() < 0 || p.m_123341_() >= w || p.m_123342_() < 0 || p.m_123342_() >= h
            || p.m_123343_() < 0 || p.m_123343_() >= d || !positions.add(p))
          throw new IllegalStateException("Invalid or duplicate Chaos Forge coordinate " + p);
        // ForgePart.valueOf throws for an unknown part name, and the catch below wraps that error.
        blocks.add(new BlockEntry(p.m_123341_(), p.m_123342_(), p.m_123343_(), ForgePart.valueOf(b.get("part").getAsString())));
      }
      if (blocks.size() != 4085) throw new IllegalStateException("Chaos Forge must contain exactly 4085 physical blocks");
      List<EnergyPort> ports = new ArrayList<>();
      for (JsonElement value : root.getAsJsonArray("energyPorts")) {
        JsonObject b = value.getAsJsonObject(); BlockPos p = position(b); Direction facing = Direction.m_122402_(b.get("facing").getAsString());
        // Rejects a facing name that m_122402_ does not resolve, or one whose axis fails the
        // m_122479_ check.
        if (facing == null || !facing.m_122434_().m_122479_()) throw new IllegalStateException("Invalid Forge energy port facing");
        ports.add(new EnergyPort(p.m_123341_(), p.m_123342_(), p.m_123343_(), facing));
      }
      if (ports.size() != 4) throw new IllegalStateException("Chaos Forge requires four energy ports");
      return new Template(w,h,d,terminal.m_123341_(),terminal.m_123342_(),terminal.m_123343_(),
          core.m_123341_(),core.m_123342_(),core.m_123343_(), position(root.getAsJsonObject("itemInput")),
          position(root.getAsJsonObject("itemOutput")), List.copyOf(ports), List.copyOf(blocks));
    } catch (Exception failure) { throw new IllegalStateException("Cannot load authoritative Chaos Forge blueprint", failure); }
  }
}
