/*
 * Keeps a client-side cache of structure-plan cells whose world blocks are checked against the
 * plan's expected states, and draws the mismatches as tinted ghost models or red outlined boxes.
 * tick reads the draft or active project tag on each call: it rebuilds the project, plan and
 * caches when the config hash changes, and only rescans when the origin alone moves. It then walks
 * a capped list of solid plan cells round-robin and, for non-draft projects, strides through a
 * window of plan cells around the player, storing results in two maps keyed by plan index and by
 * packed world position. render rebuilds a list of drawable entries from those maps only when a
 * dirty flag is set, then draws them within distance, frustum and count limits. All state is
 * static and shared between tick and render.
 */
package net.soltatra.chaosmod.viewer.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.soltatra.chaosmod.viewer.ViewerConfig;
import net.soltatra.chaosmod.viewer.ViewerProject;
import net.soltatra.chaosmod.viewer.ViewerRules;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.MultiblockCatalog;
import net.soltatra.chaosmod.viewer.definition.MultiblockDefinition;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

final class ViewerHologram {
	private static final Direction[] DIRECTIONS = Direction.values();

	/**
	 * Pairs a plan index with its local position and cell, so the solid sweep needs no further
	 * plan lookups.
	 */
	private record PlanCell(long index, BlockPos local, StructurePlan.Cell cell) {
	}

	/**
	 * Status is 0 when the world block matches, 1 when m_60795_ holds for the actual block, and 2
	 * otherwise; worldLong is the packed position used as the WORLD_ENTRIES key.
	 */
	private record Entry(long index,
	                     BlockPos world,
	                     long worldLong,
	                     StructurePlan.Cell cell,
	                     BlockState expected,
	                     int status) {
	}

	/**
	 * Centre and bounds are precomputed for the distance and frustum tests; visibleMask holds one
	 * bit per Direction ordinal.
	 */
	private record RenderEntry(int wx,
	                           int wy,
	                           int wz,
	                           double centerX,
	                           double centerY,
	                           double centerZ,
	                           AABB bounds,
	                           BlockState expected,
	                           CellRule.Kind kind,
	                           int status,
	                           int visibleMask) {
	}

	/**
	 * Keyed by plan index; WORLD_ENTRIES holds the same entries keyed by packed world position for
	 * neighbour lookups, and putEntry and removeEntry keep the two in step.
	 */
	private static final Long2ObjectOpenHashMap<Entry> ENTRIES = new Long2ObjectOpenHashMap<>();
	private static final Long2ObjectOpenHashMap<Entry> WORLD_ENTRIES = new Long2ObjectOpenHashMap<>();
	private static final List<PlanCell> SOLID_PLAN_CELLS = new ArrayList<>();
	private static final List<RenderEntry> RENDER_LIST = new ArrayList<>();
	private static ViewerProject project;
	private static StructurePlan plan;
	private static ResourceLocation planDefinition;
	private static CompoundTag planParameters = new CompoundTag();
	private static int configHash;
	/**
	 * Long.MIN_VALUE marks that no origin has been seen yet.
	 */
	private static long lastOriginLong = Long.MIN_VALUE;
	/**
	 * -1 never equals a real filter, so the first tick after a reload always applies the filter.
	 */
	private static int lastFilter = -1;
	private static boolean lastHideCorrect;
	private static BlockPos cameraCell = BlockPos.f_121853_;
	/**
	 * Bounds of the scan window in plan-local coordinates; the spans are its sizes along each
	 * axis, and any of them may be 0.
	 */
	private static int minX;
	private static int minY;
	private static int minZ;
	private static int spanX;
	private static int spanY;
	private static int spanZ;
	/**
	 * Offset into the window, kept within 0..total-1 and advanced by scanStride.
	 */
	private static long cursor;
	private static long total;
	private static long scanStride = 1L;
	private static int solidCursor;
	/**
	 * Reset while unpowered so the window is rebuilt as soon as power returns.
	 */
	private static boolean poweredBefore;
	private static boolean renderListDirty = true;

	private ViewerHologram() {
	}

	/**
	 * Leaves SOLID_PLAN_CELLS, planDefinition and planParameters untouched; because project
	 * becomes null, the next tick rebuilds everything anyway.
	 */
	static void clear() {
		ENTRIES.clear();
		WORLD_ENTRIES.clear();
		RENDER_LIST.clear();
		project = null;
		plan = null;
		configHash = 0;
		lastOriginLong = Long.MIN_VALUE;
		total = 0L;
		cursor = 0L;
		solidCursor = 0;
		renderListDirty = true;
	}

	static int cached() {
		return ENTRIES.size();
	}

	/**
	 * Rendering is marked dirty only when status, expected state or position changes, so
	 * re-checking an unchanged cell every tick does not force a rebuild. States are compared by
	 * reference, which relies on block states being shared instances.
	 */
	private static void putEntry(Entry entry) {
		Entry prev = ENTRIES.put(entry.index, entry);
		// If the same index now maps to another world position, the old world key is dropped so
		// neighbour lookups do not find a stale entry.
		if (prev != null && prev.worldLong != entry.worldLong) {
			WORLD_ENTRIES.remove(prev.worldLong);
		}
		WORLD_ENTRIES.put(entry.worldLong, entry);
		if (prev == null || prev.status != entry.status
				|| prev.expected != entry.expected
				|| prev.worldLong != entry.worldLong) {
			renderListDirty = true;
		}
	}

	private static void removeEntry(long index) {
		Entry prev = ENTRIES.remove(index);
		if (prev != null) {
			WORLD_ENTRIES.remove(prev.worldLong);
			renderListDirty = true;
		}
	}

	/**
	 * The list is capped at max(24576, HOLOGRAM_CELLS*8); for example, HOLOGRAM_CELLS 2048 gives
	 * 16384, so the cap is 24576. The plan's own solid index list is used when it exists.
	 */
	private static void rebuildSolidPlanCells() {
		SOLID_PLAN_CELLS.clear();
		if (plan == null) return;
		int maxSolid = Math.max(24_576, ViewerConfig.HOLOGRAM_CELLS.get() * 8);
		long[] solid = plan.solidCellIndices();
		if (solid != null) {
			for (int k = 0; k < solid.length && SOLID_PLAN_CELLS.size() < maxSolid; k++) {
				long i = solid[k];
				StructurePlan.Cell cell = plan.cell(i);
				if (cell == null) continue;
				SOLID_PLAN_CELLS.add(new PlanCell(i, cell.local(), cell));
			}
			return;
		}
		// Without a solid index list, only the first 600000 indices are scanned, and REQUIRED_AIR
		// cells whose display state satisfies m_60795_ are skipped.
		long count = plan.cellCount();
		long limit = Math.min(count, 600_000L);
		for (long i = 0; i < limit && SOLID_PLAN_CELLS.size() < maxSolid; i++) {
			StructurePlan.Cell cell = plan.cell(i);
			if (cell == null) continue;
			CellRule rule = cell.rule();
			if (rule.kind() == CellRule.Kind.REQUIRED_AIR && rule.display().m_60795_()) continue;
			SOLID_PLAN_CELLS.add(new PlanCell(i, cell.local(), cell));
		}
	}

	static void tick() {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null) {
			clear();
			return;
		}

		CompoundTag data = ViewerClientState.draft != null
				? ViewerClientState.draft.data()
				: ViewerClientState.active();
		boolean powered = ViewerClientState.draft != null
				? ViewerClientState.draftPowered()
				: ViewerClientState.activePowered();
		// An unpowered tick keeps the cache intact and only resets poweredBefore.
		if (!powered) {
			poweredBefore = false;
			return;
		}
		// Origin, Filter, HideCorrect and Hidden are left out of the hash; they are handled below
		// without reloading the plan.
		int nextConfigHash = Objects.hash(
				data.m_128461_("Id"),
				data.m_128461_("Definition"),
				data.m_128469_("Parameters"),
				data.m_128451_("Rotation"),
				data.m_128471_("Planned"),
				data.m_128437_("Overrides", 10),
				data.m_128451_("LayerMode"),
				data.m_128451_("Layer"));
		long originLong = data.m_128454_("Origin");
		if (project == null || nextConfigHash != configHash) {
			project = ViewerClientState.draft != null
					? draftProject()
					: ViewerProject.load(data);
			configHash = nextConfigHash;
			lastOriginLong = originLong;
			lastFilter = -1;
			MultiblockDefinition definition = project == null
					? null
					: MultiblockCatalog.get(project.definition);
			if (definition == null) {
				plan = null;
				SOLID_PLAN_CELLS.clear();
			} else {
				// The plan is rebuilt only when the definition id or the parameters differ from
				// those of the last build, so changing rotation or overrides reuses it.
				if (plan == null
						|| !definition.id().equals(planDefinition)
						|| !project.parameters.equals(planParameters)) {
					plan = definition.create(project.parameters);
					planDefinition = definition.id();
					planParameters = project.parameters.m_6426_();
					rebuildSolidPlanCells();
				}
			}
			ENTRIES.clear();
			WORLD_ENTRIES.clear();
			RENDER_LIST.clear();
			total = 0L;
			cursor = 0L;
			solidCursor = 0;
			renderListDirty = true;
		} else if (originLong != lastOriginLong && project != null) {
			// Origin moved with the same config: keep the cached project and rescan.
			lastOriginLong = originLong;
			// total and the window bounds are recomputed only when a plan exists; otherwise total
			// stays as it was.
			project.origin = BlockPos.m_122022_(originLong);
			ENTRIES.clear();
			WORLD_ENTRIES.clear();
			RENDER_LIST.clear();
			cursor = 0L;
			solidCursor = 0;
			renderListDirty = true;
			if (plan != null) rebuildWindow(mc.f_91074_.m_20183_());
		}
		// Cells are not scanned while the player is in a different dimension from the project.
		if (project == null || plan == null
				|| !project.dimension.equals(mc.f_91073_.m_46472_().m_135782_())) return;

		int newFilter = data.m_128451_("Filter");
		boolean newHideCorrect = data.m_128471_("HideCorrect");
		project.hidden = data.m_128471_("Hidden");
		// A filter change only marks the render list dirty; the cached statuses stay valid.
		if (newFilter != lastFilter || newHideCorrect != lastHideCorrect) {
			lastFilter = newFilter;
			lastHideCorrect = newHideCorrect;
			project.filter = newFilter;
			project.hideCorrect = newHideCorrect;
			renderListDirty = true;
		}

		BlockPos eye = mc.f_91074_.m_20183_();
		// The window is rebuilt on the first powered tick, when it is empty, or when m_123331_
		// between the eye and cameraCell exceeds 16.
		if (!poweredBefore || total == 0L
				|| eye.m_123331_(cameraCell) > 16.0D) {
			rebuildWindow(eye);
			poweredBefore = true;
		}
		int maxCached = Math.max(24_576, ViewerConfig.HOLOGRAM_CELLS.get() * 8);

		int solidTotal = SOLID_PLAN_CELLS.size();
		if (solidTotal > 0) {
			// The budget is larger while the cache is empty. With CLIENT_SCAN 512: an empty cache
			// gives max(4096, 2048) = 4096, otherwise max(1024, 512) = 1024, and both are capped
			// at solidTotal.
			int solidBudget = ENTRIES.isEmpty()
					? Math.min(solidTotal, Math.max(4_096, ViewerConfig.CLIENT_SCAN.get() * 4))
					: Math.min(solidTotal, Math.max(1_024, ViewerConfig.CLIENT_SCAN.get()));
			for (int i = 0; i < solidBudget; i++) {
				if (solidCursor >= solidTotal) solidCursor = 0;
				PlanCell pc = SOLID_PLAN_CELLS.get(solidCursor++);
				int ly = pc.local.m_123342_();
				// Layer mode 1 keeps only project.layer and mode 2 keeps layers up to it; cells
				// outside are evicted rather than skipped, so stale holograms disappear.
				if ((project.layerMode == 1 && ly != project.layer)
						|| (project.layerMode == 2 && ly > project.layer)) {
					removeEntry(pc.index);
					continue;
				}
				BlockPos world = plan.world(project.origin, project.rotation(), pc.local);
				// Cells are evicted when m_46805_ is false for their world position.
				if (!mc.f_91073_.m_46805_(world)) {
					removeEntry(pc.index);
					continue;
				}
				CellRule rule = pc.cell.rule();
				BlockState actual = mc.f_91073_.m_8055_(world);
				boolean correct = ViewerRules.matches(project, pc.index, rule, actual);
				BlockState expected = ViewerRules.expected(project, pc.index, rule).m_60717_(project.rotation());
				// Optional cells that are correct and whose expected state satisfies m_60795_ have
				// nothing to show, so they are evicted.
				if (rule.kind() == CellRule.Kind.OPTIONAL && expected.m_60795_() && correct) {
					removeEntry(pc.index);
					continue;
				}
				int status = correct ? 0 : actual.m_60795_() ? 1 : 2;
				// New indices are admitted only below the cap, but indices already cached keep
				// updating once the cap is reached.
				if (ENTRIES.size() < maxCached || ENTRIES.containsKey(pc.index)) {
					putEntry(new Entry(pc.index, world, world.m_121878_(), pc.cell, expected, status));
				}
			}
		}

		if (ViewerClientState.draft == null && total > 0L) {
			// Sweep the window around the player with the scan stride, checking air cells
			// (or every cell when there is no solid list).
			int airBudget = Math.min(
					(int) total,
					Math.max(256, ViewerConfig.CLIENT_SCAN.get() / 2));
			for (int examined = 0; examined < airBudget; examined++) {
				long offset = cursor;
				// Steps the cursor by scanStride modulo total without overflow. Example: total 10,
				// stride 7, cursor 5: 5 >= 3, so the next value is 2, which equals (5+7) mod 10.
				cursor = cursor >= total - scanStride
						? cursor - (total - scanStride)
						: cursor + scanStride;

				// x varies fastest, then y, then z. Example: spanX 4, spanY 3, offset 17 gives x
				// minX+1, y minY+1 (17/4=4, 4 mod 3=1) and z minZ+1 (17/12).
				int lx = minX + (int) (offset % spanX);
				int ly = minY + (int) ((offset / spanX) % spanY);
				int lz = minZ + (int) (offset / ((long) spanX * spanY));
				BlockPos local = new BlockPos(lx, ly, lz);
				StructurePlan.Cell cell = plan.cell(local);
				if (cell == null) continue;
				CellRule rule = cell.rule();
				// When a solid list exists, this sweep handles only REQUIRED_AIR cells; every
				// other cell comes from the solid sweep.
				if (rule.kind() != CellRule.Kind.REQUIRED_AIR && solidTotal > 0) continue;

				// The index is x + width*(z + depth*y); for example, width 5, depth 4 and (1,2,3)
				// give 1+5*(3+8) = 56.
				long index = lx + (long) plan.width() * (lz + (long) plan.depth() * ly);
				BlockPos world = plan.world(project.origin, project.rotation(), local);
				if (!mc.f_91073_.m_46805_(world)) {
					removeEntry(index);
					continue;
				}
				BlockState actual = mc.f_91073_.m_8055_(world);
				boolean correct = ViewerRules.matches(project, index, rule, actual);
				// Correct air cells are evicted, so only wrong ones stay cached.
				if (rule.kind() == CellRule.Kind.REQUIRED_AIR && correct) {
					removeEntry(index);
					continue;
				}
				BlockState expected = ViewerRules.expected(project, index, rule).m_60717_(project.rotation());
				int status = correct ? 0 : actual.m_60795_() ? 1 : 2;
				if (ENTRIES.size() < maxCached || ENTRIES.containsKey(index)) {
					putEntry(new Entry(index, world, world.m_121878_(), cell, expected, status));
				}
			}
		}
	}

	/**
	 * A missing definition id yields null, which leaves the plan null so nothing is scanned or
	 * drawn. The dimension is taken from the current level, so a draft always passes the dimension
	 * check. Each override tag must be a compound holding Index and State.
	 */
	private static ViewerProject draftProject() {
		Minecraft mc = Minecraft.m_91087_();
		ViewerClientState.Draft draft = ViewerClientState.draft;
		ResourceLocation id = ResourceLocation.m_135820_(draft.definition);
		if (id == null) return null;
		ViewerProject p = new ViewerProject(new UUID(0L, 1L),
				mc.f_91074_.m_20148_(), id, draft.parameters);
		p.viewer = draft.viewer;
		p.viewerDimension = ResourceLocation.m_135820_(draft.viewerDimension);
		p.origin = draft.origin;
		p.dimension = mc.f_91073_.m_46472_().m_135782_();
		p.rotation = draft.rotation;
		p.layerMode = draft.layerMode;
		p.layer = draft.layer;
		p.planned = draft.planned;
		for (Tag entry : draft.overrides) {
			CompoundTag tag = (CompoundTag) entry;
			p.overrides.put(tag.m_128454_("Index"),
					NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("State")));
		}
		return p;
	}

	/**
	 * The eye is mapped into plan space by subtracting the origin and applying the inverse
	 * rotation, then clamped to the plan box widened by HOLOGRAM_DISTANCE. A player far outside
	 * empties the window: width 10, local x 30 and distance 8 give minX 22 and maxX 9, so spanX is
	 * 0.
	 */
	private static void rebuildWindow(BlockPos eye) {
		cameraCell = eye.m_7949_();
		cursor = 0L;
		BlockPos local = eye.m_121996_(project.origin)
				.m_7954_(CellRule.inverse(project.rotation()));

		int distance = ViewerConfig.HOLOGRAM_DISTANCE.get();
		minX = Math.max(0, local.m_123341_() - distance);
		minY = Math.max(0, local.m_123342_() - distance);
		minZ = Math.max(0, local.m_123343_() - distance);
		int maxX = Math.min(plan.width() - 1, local.m_123341_() + distance);
		int maxY = Math.min(plan.height() - 1, local.m_123342_() + distance);
		int maxZ = Math.min(plan.depth() - 1, local.m_123343_() + distance);
		if (project.layerMode == 1) {
			minY = Math.max(0, Math.min(plan.height() - 1, project.layer));
			maxY = minY;
		} else if (project.layerMode == 2) {
			maxY = Math.min(maxY, project.layer);
		}
		spanX = Math.max(0, maxX - minX + 1);
		spanY = Math.max(0, maxY - minY + 1);
		spanZ = Math.max(0, maxZ - minZ + 1);
		total = (long) spanX * spanY * spanZ;
		scanStride = 1L;
		if (total > ViewerConfig.CLIENT_SCAN.get()) {
			// Golden-ratio stride made coprime with total, so the sweep visits every cell spread out.
			scanStride = Math.max(1L, (long) (total * 0.6180339887498949D));
			while (gcd(scanStride, total) != 1L) scanStride--;
		}
	}

	/**
	 * Euclid's algorithm; a positive stride ends the loop in time, and gcd(1, n) is 1.
	 */
	private static long gcd(long a, long b) {
		while (b != 0L) {
			long next = a % b;
			a = b;
			b = next;
		}
		return a;
	}

	/**
	 * Correct entries and entries outside the filter (1 keeps status 1, 2 keeps status 2) are
	 * skipped.
	 */
	private static void rebuildRenderListIfNeeded() {
		if (!renderListDirty) return;
		renderListDirty = false;
		RENDER_LIST.clear();
		if (project == null || ENTRIES.isEmpty()) return;
		for (Entry entry : ENTRIES.values()) {
			if (entry.status == 0) continue;
			if (project.filter == 1 && entry.status != 1) continue;
			if (project.filter == 2 && entry.status != 2) continue;

			int mask = 0;
			// A wrong block shows all six faces, or none when its expected state satisfies
			// m_60795_, in which case only the outline is drawn.
			if (entry.status == 2) {
				mask = entry.expected.m_60795_() ? 0 : 0b111111;
			} else {
				// Skip faces covered by a neighbouring hologram block.
				if (entry.expected.m_60795_()) continue;
				int wx = entry.world.m_123341_();
				int wy = entry.world.m_123342_();
				int wz = entry.world.m_123343_();
				for (Direction dir : DIRECTIONS) {
					long adjWorld = BlockPos.m_121882_(wx + dir.m_122429_(), wy + dir.m_122430_(), wz + dir.m_122431_());
					Entry neighbor = WORLD_ENTRIES.get(adjWorld);
					// A face stays visible when the neighbour is missing, correct or satisfies
					// m_60795_, or when it is not an opaque shell and belongs to a different
					// m_60734_ value. Entries with no visible face are dropped.
					if (neighbor == null || neighbor.status == 0 || neighbor.expected.m_60795_()) {
						mask |= 1 << dir.ordinal();
					} else if (!ViewerModels.isOpaqueShell(neighbor.expected)
							&& neighbor.expected.m_60734_() != entry.expected.m_60734_()) {
						mask |= 1 << dir.ordinal();
					}
				}
				if (mask == 0) continue;
			}
			int wx = entry.world.m_123341_();
			int wy = entry.world.m_123342_();
			int wz = entry.world.m_123343_();
			RENDER_LIST.add(new RenderEntry(
					wx, wy, wz, wx + 0.5D, wy + 0.5D, wz + 0.5D,
					new AABB(wx, wy, wz, wx + 1, wy + 1, wz + 1),
					entry.expected,
					entry.cell.rule().kind(),
					entry.status,
					mask));
		}
	}

	static void render(RenderLevelStageEvent event) {
		// Drawing happens only at the AFTER_TRANSLUCENT_BLOCKS stage, and not while the project is
		// hidden, unpowered or paused.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
				|| project == null || plan == null) return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null
				|| !project.dimension.equals(mc.f_91073_.m_46472_().m_135782_())) return;
		if (project.hidden) return;
		boolean powered = ViewerClientState.draft != null
				? ViewerClientState.draftPowered()
				: ViewerClientState.activePowered();
		if (!powered) return;
		CompoundTag data = ViewerClientState.active();
		if (ViewerClientState.draft == null && data.m_128471_("Paused")) return;
		rebuildRenderListIfNeeded();
		if (RENDER_LIST.isEmpty()) return;

		Vec3 camera = event.getCamera().m_90583_();
		double camX = camera.f_82479_;
		double camY = camera.f_82480_;
		double camZ = camera.f_82481_;
		PoseStack pose = event.getPoseStack();
		MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
		Frustum frustum = event.getFrustum();
		// At most max(HOLOGRAM_CELLS, 4096) entries are drawn per frame, and only those whose
		// centre lies within HOLOGRAM_DISTANCE of the camera.
		int budget = Math.max(ViewerConfig.HOLOGRAM_CELLS.get(), 4_096);
		int drawn = 0;
		double maxDist = ViewerConfig.HOLOGRAM_DISTANCE.get();
		double maxDistSq = maxDist * maxDist;

		RenderType translucentType = ViewerModels.selectRenderType(true);
		// One translucent consumer is shared by every model and flushed once after the loop.
		VertexConsumer modelConsumer = buffers.m_6299_(translucentType);
		boolean drewModels = false;
		boolean drewLines = false;

		int n = RENDER_LIST.size();
		for (int i = 0; i < n && drawn < budget; i++) {
			RenderEntry re = RENDER_LIST.get(i);
			double dx = re.centerX - camX;
			double dy = re.centerY - camY;
			double dz = re.centerZ - camZ;
			if (dx * dx + dy * dy + dz * dz > maxDistSq) continue;
			if (!frustum.m_113029_(re.bounds)) continue;

			// Positions are made relative to the camera before drawing.
			double rx = re.wx - camX;
			double ry = re.wy - camY;
			double rz = re.wz - camZ;

			if (re.status == 2) {
				if (re.visibleMask != 0 && !re.expected.m_60795_()) {
					pose.m_85836_();
					// The model is offset by -0.002 and scaled by 1.004, so the red shell spans
					// -0.002 to 1.002 and sits just outside the real block's faces.
					pose.m_85837_(rx - 0.002D, ry - 0.002D, rz - 0.002D);
					pose.m_85841_(1.004F, 1.004F, 1.004F);
					ViewerModels.drawCulledToConsumer(re.expected, pose, modelConsumer, re.visibleMask,
							1.00F, 0.25F, 0.25F, 0.55F);
					pose.m_85849_();
					drewModels = true;
				}
				VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
				LevelRenderer.m_109608_(pose, lines,
						rx - 0.002D,
						ry - 0.002D,
						rz - 0.002D,
						rx + 1.002D,
						ry + 1.002D,
						rz + 1.002D,
						1.00F, 0.22F, 0.22F, 0.85F);
				drewLines = true;
			} else {
				// Missing blocks are drawn at normal size with a pale blue tint, using the culled
				// face mask.
				pose.m_85836_();
				pose.m_85837_(rx, ry, rz);
				ViewerModels.drawCulledToConsumer(re.expected, pose, modelConsumer, re.visibleMask,
						0.86F, 0.94F, 1.00F, 0.50F);
				pose.m_85849_();
				drewModels = true;
			}
			drawn++;
		}
		// Only the batches that received vertices are ended.
		if (drewModels) buffers.m_109912_(translucentType);
		if (drewLines) buffers.m_109912_(RenderType.m_110504_());
	}
}
