/*
 * Keeps a filtered list of plan cells for the viewer's preview and paints it. configure stores the
 * plan and its filters, clears the lists and reads the first slice of cells. While cells remain,
 * each draw call reads one more slice, then projects the kept cells to screen squares, paints them
 * back to front and records the one under the mouse. Callers may call configure every frame:
 * identical arguments return early, so the streaming cursor and the kept cells survive until a
 * filter or the plan changes.
 */
package net.soltatra.chaosmod.viewer.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import net.soltatra.chaosmod.viewer.definition.CellRule;
import net.soltatra.chaosmod.viewer.definition.StructurePlan;

/**
 * The viewer screen's 3D preview of a plan: the visible cells are projected with the current yaw,
 * pitch and zoom and painted back to front as small tinted squares. Plans larger than one scan
 * window are read a slice per frame (streamed).
 */
public final class ViewerPreview
{
    /** Cells read per configure/draw call; bigger plans stream in over later frames. */
    private static final int SCAN_BUDGET = 65_536;
    /** Upper bound of cells kept for drawing. */
    private static final int DRAW_LIMIT = 200_000;

    /**
     * Starting view; center() puts back these same three values, and zoom multiplies the pixel
     * size of one block in draw.
     */
    public float yaw = 45.0F;
    public float pitch = 30.0F;
    public float zoom = 1.0F;

    /**
     * Result of the hover test: the cell, its index in the plan and the state drawn for it, which
     * is the override when one was given.
     */
    public record Pick(StructurePlan.Cell cell, long index, BlockState state) {}

    private record Visible(StructurePlan.Cell cell, long index, BlockState state) {}

    private StructurePlan plan;
    /**
     * Mode 1 keeps only cells whose y equals layer, mode 2 keeps cells at or below layer, and any
     * other value applies no layer filter.
     */
    private int layerMode;
    private int layer;
    private Set<String> hiddenCategories = Set.of();
    private Set<String> hiddenBlocks = Set.of();
    /**
     * Display states keyed by plan cell index; scan prefers them over the rule's display state.
     */
    private Map<Long, BlockState> overrides = Map.of();
    private final List<Visible> visible = new ArrayList<>();
    /**
     * Every category seen so far among drawable cells, kept sorted; it is filled before the layer
     * and hidden filters, so hidden categories stay listed and can be shown again.
     */
    private final TreeSet<String> categories = new TreeSet<>();
    /**
     * Index of the next plan cell to read; reaching cellCount ends streaming.
     */
    private long cursor;
    private Pick hovered;

    public void center()
    {
        yaw = 45.0F;
        pitch = 30.0F;
        zoom = 1.0F;
    }

    public void configure(StructurePlan plan, int layerMode, int layer, Set<String> hiddenCategories,
                          Set<String> hiddenBlocks, Map<Long, BlockState> overrides)
    {
        // The sets and map are compared by value, so a caller rebuilding equal ones every frame
        // does not restart the scan.
        boolean same = plan == this.plan && layerMode == this.layerMode && layer == this.layer
                && hiddenCategories.equals(this.hiddenCategories) && hiddenBlocks.equals(this.hiddenBlocks)
                && overrides.equals(this.overrides);
        if (same)
        {
            return;
        }
        this.plan = plan;
        this.layerMode = layerMode;
        this.layer = layer;
        // Copies, so later changes to the caller's collections cannot alter the filters or defeat
        // the equality check above.
        this.hiddenCategories = Set.copyOf(hiddenCategories);
        this.hiddenBlocks = Set.copyOf(hiddenBlocks);
        this.overrides = Map.copyOf(overrides);
        visible.clear();
        categories.clear();
        // Reading starts again from cell 0; the old hover pick is dropped because its cell may no
        // longer be shown.
        cursor = 0;
        hovered = null;
        scan();
    }

    /** True while the plan is still being read in slices. */
    public boolean streamed()
    {
        return plan != null && cursor < plan.cellCount();
    }

    public Collection<String> categories()
    {
        // The live set, not a copy; it keeps growing while the plan streams in.
        return categories;
    }

    public Pick hovered()
    {
        return hovered;
    }

    private void scan()
    {
        if (plan == null)
        {
            return;
        }
        // At most SCAN_BUDGET cells per call: with 200,000 cells, configure reads the first 65,536
        // and three draw calls read the other 134,464 (65,536, 65,536, then 3,392).
        long end = Math.min(plan.cellCount(), cursor + SCAN_BUDGET);
        for (; cursor < end; cursor++)
        {
            StructurePlan.Cell cell = plan.cell(cursor);
            // Cells without a rule, or whose rule kind is REQUIRED_AIR, have nothing to draw.
            if (cell == null || cell.rule() == null || cell.rule().kind() == CellRule.Kind.REQUIRED_AIR)
            {
                continue;
            }
            BlockState state = overrides.getOrDefault(cursor, cell.rule().display());
            if (state == null || state.m_60795_())
            {
                continue;
            }
            categories.add(cell.rule().category());
            int y = cell.local().m_123342_();
            if ((layerMode == 1 && y != layer) || (layerMode == 2 && y > layer)
                    || hiddenCategories.contains(cell.rule().category()))
            {
                continue;
            }
            // Hidden blocks are matched by the full registry id string, namespace and path.
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (id != null && hiddenBlocks.contains(id.toString()))
            {
                continue;
            }
            // Past DRAW_LIMIT the cursor still moves on and categories still fill, but no more
            // cells are kept.
            if (visible.size() < DRAW_LIMIT)
            {
                visible.add(new Visible(cell, cursor, state));
            }
        }
    }

    /**
     * Paints the preview into the box (x, y, w, h) and finds the cell under the mouse. The
     * transparent flag draws the cells half see-through.
     */
    public void draw(GuiGraphics g, int x, int y, int w, int h, float scale, int mx, int my, boolean transparent)
    {
        // Cleared first, so a draw with no plan or no cell under the mouse reports no hover.
        hovered = null;
        g.m_280509_(x, y, x + w, y + h, 0xFF10141C);
        if (plan == null)
        {
            return;
        }
        if (streamed())
        {
            // One more slice per frame until the whole plan has been read.
            scan();
        }
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double cosY = Math.cos(yawRad), sinY = Math.sin(yawRad);
        double cosP = Math.cos(pitchRad), sinP = Math.sin(pitchRad);
        // Rotation turns about the plan's centre, and cell centres sit half a block into each
        // cell.
        double cx = plan.width() / 2.0, cy = plan.height() / 2.0, cz = plan.depth() / 2.0;
        double extent = Math.max(1, Math.max(plan.width(), Math.max(plan.height(), plan.depth())));
        // Pixels per block: at zoom 1 the largest plan side spans two thirds of the shorter box
        // side. A 300×200 box and a 20-block plan give 200 / 30 ≈ 6.67, so squares are 7 pixels.
        double unit = Math.min(w, h) / (extent * 1.5) * zoom;
        int size = Math.max(1, (int) Math.ceil(unit));
        int count = visible.size();
        double[] depth = new double[count];
        int[] sx = new int[count];
        int[] sy = new int[count];
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++)
        {
            StructurePlan.Cell cell = visible.get(i).cell();
            double px = cell.local().m_123341_() + 0.5 - cx;
            double py = cell.local().m_123342_() + 0.5 - cy;
            double pz = cell.local().m_123343_() + 0.5 - cz;
            // Turns by yaw about the vertical axis, then tilts by pitch; depth is the z left after
            // both turns.
            double rx = px * cosY - pz * sinY;
            double rz = px * sinY + pz * cosY;
            double ry = py * cosP - rz * sinP;
            depth[i] = py * sinP + rz * cosP;
            sx[i] = x + w / 2 + (int) Math.round(rx * unit) - size / 2;
            // Screen y grows downward, so the rotated height is subtracted; size / 2 centres the
            // square on the projected point.
            sy[i] = y + h / 2 - (int) Math.round(ry * unit) - size / 2;
            order[i] = i;
        }
        // Back to front: smaller depth is farther away and is painted first.
        java.util.Arrays.sort(order, (a, b) -> Double.compare(depth[a], depth[b]));
        // 0x80 is about half opacity; the colour below only supplies the low 24 bits.
        int alpha = transparent ? 0x80 : 0xFF;
        for (Integer i : order)
        {
            // Squares wholly outside the box are skipped; the rest are clipped to it in the fill.
            if (sx[i] + size < x || sy[i] + size < y || sx[i] > x + w || sy[i] > y + h)
            {
                continue;
            }
            Visible cell = visible.get(i);
            int rgb = color(cell.state());
            g.m_280509_(Math.max(x, sx[i]), Math.max(y, sy[i]), Math.min(x + w, sx[i] + size),
                    Math.min(y + h, sy[i] + size), alpha << 24 | rgb);
            if (mx >= sx[i] && mx < sx[i] + size && my >= sy[i] && my < sy[i] + size
                    && mx >= x && mx < x + w && my >= y && my < y + h)
            {
                // The last cell painted under the mouse is the front one.
                hovered = new Pick(cell.cell(), cell.index(), cell.state());
            }
        }
    }

    /** A stable colour per block, from its registry id. */
    private static int color(BlockState state)
    {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        int hash = id == null ? 0x808080 : id.hashCode();
        // Each channel is 0x60 plus seven hash bits, so it stays between 0x60 and 0xDF; a block
        // without an id hashes the fixed 0x808080 the same way.
        int r = 0x60 + (hash & 0x7F), g = 0x60 + (hash >> 8 & 0x7F), b = 0x60 + (hash >> 16 & 0x7F);
        return r << 16 | g << 8 | b;
    }
}
