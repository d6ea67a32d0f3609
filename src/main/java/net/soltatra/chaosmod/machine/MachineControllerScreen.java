/*
 * A client screen that shows a server-supplied tag describing a controller's machines one page at
 * a time, and lets the player select a machine and change its settings. Each change goes to the
 * server as a MachinePanelPacket carrying an action code, an int, a string and the current group
 * filter; the screen never edits its own data, and waits for update to swap in the reply and
 * rebuild the widgets. The layout is drawn in a fixed 490 by 390 area scaled to fit, so rendering
 * and mouse input divide by the same scale. The selection, list offset, group-name draft and
 * monitor-choosing mode are fields, so they survive each rebuild.
 */
package net.soltatra.chaosmod.machine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.network.ModMessages;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public class MachineControllerScreen extends Screen {
    /**
     * The latest tag from the server; the code reads Root, Rows, Groups, Filter, Page, Pages and
     * Total from it.
     */
    private CompoundTag data;
    /**
     * Packed block position of the selected machine, matched against each row's Pos.
     */
    private long selected;
    /**
     * offset is the index within the current page of the first of nine visible rows; ticks drives
     * the refresh timer; x and y are the panel origin in scaled coordinates.
     */
    private int offset, ticks, x, y;
    private float scale = 1;
    /**
     * Keeps the typed group name, because each rebuild creates a new EditBox.
     */
    private String draft = "";
    private EditBox groupName, lowField, highField;
    /**
     * While set, clicking a list row assigns that machine as the monitor source for choiceRow
     * instead of selecting it; choiceRow is kept because the listing requested on entry may no
     * longer contain the original row.
     */
    private boolean choosingMonitor;
    private CompoundTag choiceRow;

    public MachineControllerScreen(CompoundTag tag) { super(Component.m_237113_("MACHINE CONTROLLER")); data = tag; selectFirst(); }
    private ListTag rows() { return data.m_128437_("Rows", 10); }
    /**
     * Falls back to Root when the page is empty, so selected always holds some position; row()
     * then finds nothing unless Root is itself listed.
     */
    private void selectFirst() { selected = rows().isEmpty() ? data.m_128454_("Root") : rows().m_128728_(0).m_128454_("Pos"); }
    /**
     * Returns an empty tag instead of null when the selected position is not on the current page,
     * except while a monitor is being chosen, when the row held on entering that mode is returned;
     * callers test for emptiness.
     */
    private CompoundTag row() { for (Tag t : rows()) if (((CompoundTag)t).m_128454_("Pos") == selected) return (CompoundTag)t; return choosingMonitor && choiceRow != null ? choiceRow : new CompoundTag(); }
    /**
     * Tags for another Root are ignored. Focus and text of the group box are captured before the
     * rebuild and focus is restored after it. Outside choosing mode a selection that is no longer
     * listed is replaced by the first row. The offset is clamped to rows minus nine: if rows
     * shrink from 20 to 12, an offset of 11 becomes 3, showing rows 3 to 11.
     */
    public void update(CompoundTag tag) { if (tag.m_128454_("Root") != data.m_128454_("Root")) return; boolean edit = groupName != null && groupName.m_93696_(); if (groupName != null) draft = groupName.m_94155_(); data = tag; if (!choosingMonitor && row().m_128456_()) selectFirst(); offset = Math.min(offset, Math.max(0, rows().size() - 9)); m_232761_(); if (edit) m_7522_(groupName); }
    /**
     * Every action targets the selected position and carries the current Filter, so the server can
     * answer with the same group listing.
     */
    private void send(int a, int v, String s) { ModMessages.sendToServer(new MachinePanelPacket(BlockPos.m_122022_(data.m_128454_("Root")), BlockPos.m_122022_(selected), a, v, s, data.m_128461_("Filter"))); }
    // Action -2 asks the server for a fresh listing of the given page and group
    private void refresh(int page, String group) { ModMessages.sendToServer(new MachinePanelPacket(BlockPos.m_122022_(data.m_128454_("Root")), BlockPos.m_122022_(data.m_128454_("Root")), -2, page, "", group)); }
    /**
     * Offsets are relative to the panel origin; all buttons are 19 high.
     */
    private void button(int dx, int dy, int w, String label, Runnable action) { m_142416_(Button.m_253074_(Component.m_237113_(label), b -> action.run()).m_252987_(x + dx, y + dy, w, 19).m_253136_()); }
    private String groupLabel(String group) { return group.isEmpty() ? "All machines" : group; }
    /**
     * Example: 1,234,567 gives "1.23M" and 999 gives "999"; Locale.ROOT keeps a dot as the decimal
     * separator.
     */
    private String fmt(long v) { if (v >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2fG", v / 1_000_000_000.0); if (v >= 1_000_000L) return String.format(Locale.ROOT, "%.2fM", v / 1_000_000.0); if (v >= 1000L) return String.format(Locale.ROOT, "%.1fk", v / 1000.0); return Long.toString(v); }

    @Override
    protected void m_7856_() {
        // Scale is capped at 1 and only shrinks. On a 400 by 300 screen it is min(0.8, 0.75) =
        // 0.75, so x = (int)(533.3 - 490) / 2 = 21 and y = (400 - 390) / 2 = 5.
        scale = Math.min(1, Math.min(f_96543_ / 500f, f_96544_ / 400f)); x = (int)(f_96543_ / scale - 490) / 2; y = (int)(f_96544_ / scale - 390) / 2;
        CompoundTag r = row(); ListTag groups = data.m_128437_("Groups", 8);
        // Cycles through "All machines" (the empty name) and each group, then wraps; a filter that
        // is not among the groups gives index -1, which moves to "All machines". Each change
        // requests page 0.
        button(10, 30, 168, "Group: " + groupLabel(data.m_128461_("Filter")) + " \u25BC", () -> { List<String> groups2 = new ArrayList<>(); groups2.add(""); for (Tag t : groups) groups2.add(t.m_7916_()); refresh(0, groups2.get((groups2.indexOf(data.m_128461_("Filter")) + 1) % groups2.size())); });
        groupName = new EditBox(f_96547_, x + 10, y + 55, 102, 18, Component.m_237113_("New group")); groupName.m_94199_(24); groupName.m_94144_(draft); groupName.m_94151_(v -> draft = v); m_142416_(groupName);
        // The draft is cleared locally at once; the new group only appears once the server's reply
        // lists it.
        button(116, 55, 29, "+", () -> { send(20, 0, draft); draft = ""; groupName.m_94144_(""); });
        // Action 22 carries the currently filtered group's name.
        button(149, 55, 29, "\u2212", () -> send(22, 0, data.m_128461_("Filter")));
        // OFF takes precedence over RUN. In choosing mode, action 6 sends the clicked row's Index
        // while send still targets the selected machine, and then the mode is left.
        for (int i = 0; i < 9 && offset + i < rows().size(); i++) { CompoundTag m = rows().m_128728_(offset + i); long pos = m.m_128454_("Pos"); String name = Component.m_237115_(m.m_128461_("Name")).getString(); String st = !m.m_128471_("Enabled") ? "OFF" : m.m_128471_("Running") ? "RUN" : "IDLE"; button(10, 85 + i * 23, 168, (pos == selected ? "> " : "") + f_96547_.m_92834_(name, 115) + " / " + st, () -> { if (choosingMonitor) { send(6, m.m_128451_("Index"), ""); choosingMonitor = false; } else { selected = pos; m_232761_(); } }); }
        // Scrolling moves nine rows within the loaded page and stays between 0 and rows minus
        // nine.
        button(10, 296, 38, "\u25B2", () -> { offset = Math.max(0, offset - 9); m_232761_(); }); button(52, 296, 38, "\u25BC", () -> { offset = Math.min(Math.max(0, rows().size() - 9), offset + 9); m_232761_(); });
        // Only the lower page bound is checked here; the server's reply sets the page actually
        // shown.
        button(96, 296, 39, "\u2039", () -> refresh(Math.max(0, data.m_128451_("Page") - 1), data.m_128461_("Filter"))); button(139, 296, 39, "\u203A", () -> refresh(data.m_128451_("Page") + 1, data.m_128461_("Filter")));
        // With no selected row only the list side is built.
        if (r.m_128456_()) return;
        // A bullet marks the current ControlMode; 0, 1 and 2 are sent as the value of action 8.
        button(200, 190, 87, (r.m_128451_("ControlMode") == 0 ? "\u2022 " : "") + "ON", () -> send(8, 0, "")); button(292, 190, 87, (r.m_128451_("ControlMode") == 1 ? "\u2022 " : "") + "OFF", () -> send(8, 1, "")); button(384, 190, 87, (r.m_128451_("ControlMode") == 2 ? "\u2022 " : "") + "AUTO", () -> send(8, 2, ""));
        // p is copied into priority because the lambda needs an effectively final value.
        for (int p = 0; p < 3; p++) { int priority = p; button(200 + p * 92, 214, 87, (r.m_128451_("Priority") == p ? "\u2022 " : "") + new String[]{"LOW","NORMAL","HIGH"}[p], () -> send(9, priority, "")); }
        button(200, 252, 132, f_96547_.m_92834_(r.m_128461_("MetricName"), 110) + " \u25BC", () -> send(3, 0, ""));
        // Hidden for release rules. Entering choosing mode stores the row and requests page 0 of
        // all machines, so any machine can be picked.
        if (!r.m_128471_("ReleaseRule")) { button(338, 252, 133, choosingMonitor ? "Select on left\u2026" : "Source: " + source(r), () -> { choosingMonitor = !choosingMonitor; if (choosingMonitor) { choiceRow = r; refresh(0, ""); } m_232761_(); }); }
        // A step of at least 1 makes sure the minus and plus buttons always change the value.
        int st = Math.max(1, r.m_128451_("MetricStep"));
        // For release rules lowField is set to null, so Enter handling and editing() do not use a
        // box from an earlier rebuild.
        if (!r.m_128471_("ReleaseRule")) { button(200, 286, 24, "-", () -> send(4, r.m_128451_("Low") - st, "")); lowField = threshold(228, 76, r.m_128451_("Low")); button(308, 286, 24, "+", () -> send(4, r.m_128451_("Low") + st, "")); } else lowField = null;
        button(338, 286, 24, "-", () -> send(5, r.m_128451_("High") - st, "")); highField = threshold(366, 77, r.m_128451_("High")); button(447, 286, 24, "+", () -> send(5, r.m_128451_("High") + st, ""));
        // The comparator label is picked by Output modulo 3.
        button(338, 232, 133, r.m_128471_("RuleEnabled") ? "Rule: ON" : "Rule: OFF", () -> send(14, 0, "")); button(200, 338, 132, "Comparator: " + new String[]{"FE", "Stability", "Running"}[r.m_128451_("Output") % 3], () -> send(2, 0, ""));
        // Range controls appear only when Range exists and Cost is positive; Range plus or minus
        // one is sent, and no bound is applied here.
        if (r.m_128441_("Range") && r.m_128454_("Cost") > 0) { button(338, 338, 30, "\u2212", () -> send(7, r.m_128451_("Range") - 1, "")); button(441, 338, 30, "+", () -> send(7, r.m_128451_("Range") + 1, "")); }
        // Like the filter cycle, but action 21 sends the next group name for the selected machine,
        // and the empty name means none.
        button(200, 314, 132, "Redstone: " + new String[]{"IGNORED","HIGH","LOW","PULSE"}[r.m_128451_("Redstone") % 4], () -> send(1, 0, "")); button(338, 314, 133, "Group: " + (r.m_128461_("Group").isEmpty() ? "None" : r.m_128461_("Group")) + " \u25BC", () -> { List<String> targets = new ArrayList<>(); targets.add(""); for (Tag t : groups) targets.add(t.m_7916_()); send(21, 0, targets.get((targets.indexOf(r.m_128461_("Group")) + 1) % targets.size())); });
    }
    /**
     * Digits only and at most six characters, so parseInt on Enter cannot overflow; the largest
     * value is 999999.
     */
    private EditBox threshold(int dx, int w, int value) { EditBox box = new EditBox(f_96547_, x + dx, y + 286, w, 19, Component.m_237113_("Threshold")); box.m_94199_(6); box.m_94153_(s -> s.matches("[0-9]*")); box.m_94144_(Integer.toString(value)); String unit = row().m_128461_("MetricUnit"); box.m_257544_(Tooltip.m_257550_(Component.m_237113_("Enter to apply | " + unit + " | max " + row().m_128451_("MetricMax")))); m_142416_(box); return box; }
    /**
     * True while any text box has focus; the periodic refresh is then held back, because its reply
     * would rebuild the widgets mid-edit.
     */
    private boolean editing() { return groupName != null && groupName.m_93696_() || lowField != null && lowField.m_93696_() || highField != null && highField.m_93696_(); }
    /**
     * Enter or keypad Enter applies the focused threshold box, sending action 4 for low and 5 for
     * high. An empty box throws NumberFormatException, which is ignored, but the key is still
     * consumed.
     */
    @Override public boolean m_7933_(int key, int scan, int mod) { if (key == 257 || key == 335) { EditBox f = lowField != null && lowField.m_93696_() ? lowField : highField != null && highField.m_93696_() ? highField : null; if (f != null) { try { send(f == lowField ? 4 : 5, Integer.parseInt(f.m_94155_()), ""); f.m_93692_(false); } catch (NumberFormatException ignored) {} return true; } } return super.m_7933_(key, scan, mod); }
    /**
     * Self is shown when no Monitor is set or the Monitor equals the row's own position.
     */
    private String source(CompoundTag r) { if (!r.m_128441_("Monitor") || r.m_128454_("Monitor") == r.m_128454_("Pos")) return "Self"; BlockPos p = BlockPos.m_122022_(r.m_128454_("Monitor")); return p.m_123341_() + "," + p.m_123342_() + "," + p.m_123343_(); }
    /**
     * A 271-pixel track, filled in proportion to the value clamped to 0 to 1.
     */
    private void bar(GuiGraphics g, int dy, double value, int color) { g.m_280509_(x + 200, y + dy, x + 471, y + dy + 7, 0xFF253645); g.m_280509_(x + 200, y + dy, x + 200 + (int)(271 * Math.max(0, Math.min(1, value))), y + dy + 7, color); }
    /**
     * Every 20 ticks the current page and filter are requested again unless a box is being edited.
     */
    @Override public void m_86600_() { if (++ticks % 20 == 0 && !editing()) refresh(data.m_128451_("Page"), data.m_128461_("Filter")); }
    @Override public boolean m_7043_() { return false; }
    // Mouse coordinates are divided by the scale so they match the scaled layout
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return super.m_6375_(mouseX / scale, mouseY / scale, button); }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }
    /**
     * One row per wheel event; a negative delta scrolls down, clamped the same way as the arrow
     * buttons.
     */
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { offset = Math.max(0, Math.min(Math.max(0, rows().size() - 9), offset + (delta < 0 ? 1 : -1))); m_232761_(); return true; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // The pose pushed and scaled here is popped at the end of rendering.
        m_280273_(g); g.m_280168_().m_85836_(); g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280509_(x,y,x+490,y+390,0xFF101720); g.m_280509_(x+2,y+2,x+488,y+25,0xFF233C4B); g.m_280430_(f_96547_,f_96539_,x+10,y+9,0xFF80E8D8); g.m_280509_(x+188,y+29,x+189,y+348,0xFF334957);
        // Page is zero-based, so 1 is added for display.
        g.m_280488_(f_96547_,data.m_128451_("Total")+" machines \u00B7 "+(data.m_128451_("Page")+1)+"/"+data.m_128451_("Pages"),x+10,y+326,0xFFA4B7C8);
        if (choosingMonitor) g.m_280488_(f_96547_,"Choose monitored machine",x+10,y+341,0xFFFFC67D);
        CompoundTag r = row();
        if (!r.m_128456_()) {
            BlockPos p = BlockPos.m_122022_(r.m_128454_("Pos")); g.m_280488_(f_96547_,f_96547_.m_92834_(Component.m_237115_(r.m_128461_("Name")).getString().toUpperCase(Locale.ROOT),270),x+200,y+32,0xFFEDF3FA); g.m_280488_(f_96547_,p.m_123341_()+", "+p.m_123342_()+", "+p.m_123343_(),x+200,y+44,0xFFA4B7C8);
            // Checked in order: disabled gives OFF, then Running, then not Allowed gives Waiting
            // for control, otherwise Idle.
            String st = !r.m_128471_("Enabled") ? "OFF" : r.m_128471_("Running") ? "Running" : !r.m_128471_("Allowed") ? "Waiting for control" : "Idle"; g.m_280488_(f_96547_,"STATUS   " + st,x+200,y+62,0xFF8EE7BD);
            g.m_280488_(f_96547_,"ENERGY",x+200,y+79,0xFFB0C3D4); bar(g,91,r.m_128454_("Capacity")>0?r.m_128454_("Energy")/(double)r.m_128454_("Capacity"):0,0xFF43B7CF); g.m_280488_(f_96547_,fmt(r.m_128454_("Energy"))+" / "+fmt(r.m_128454_("Capacity"))+" FE",x+200,y+101,0xFFEDF3FA);
            // Core heat fills the bar relative to 50000. Stability is in hundredths of a percent,
            // so 7520 shows 75.2% and fills 0.752 of the bar; a negative value reads Not
            // applicable and leaves the bar empty.
            if (r.m_128461_("Kind").equals("reactor")) { g.m_280488_(f_96547_,"CORE / CASING TEMPERATURE",x+200,y+119,0xFFB0C3D4); bar(g,131,r.m_128451_("CoreHeat")/50000.0,0xFFDF9750); g.m_280488_(f_96547_,r.m_128451_("CoreHeat")+" / "+r.m_128451_("CasingHeat")+"  K",x+200,y+141,0xFFEDF3FA); g.m_280488_(f_96547_,"Hover: fuel, coolant, waste and rules",x+200,y+157,0xFFB0C3D4);} else if (r.m_128461_("Kind").equals("accelerator")) { g.m_280488_(f_96547_,"BEAM CHARGE",x+200,y+119,0xFFB0C3D4); bar(g,131,r.m_128451_("BeamCharge")/100.0,0xFFB099F4); g.m_280488_(f_96547_,r.m_128451_("BeamCharge")+"% | Material: "+r.m_128451_("InputCount")+" / 64",x+200,y+141,0xFFEDF3FA); g.m_280488_(f_96547_,"Hover: charge, reserve and collector",x+200,y+157,0xFFB0C3D4);} else { int stability = r.m_128451_("Stability"); g.m_280488_(f_96547_,"STABILITY",x+200,y+119,0xFFB0C3D4); bar(g,131,Math.max(0,stability)/10000.0,0xFF67CDA5); g.m_280488_(f_96547_,stability < 0 ? "Not applicable" : String.format(Locale.ROOT, "%.1f%%", stability / 100.0),x+200,y+141,0xFFEDF3FA); if (r.m_128441_("Calibration")) g.m_280488_(f_96547_,String.format(Locale.ROOT,"Calibration   %.1f%%",r.m_128459_("Calibration")*100),x+200,y+157,0xFFB0C3D4); }
            // A negative MetricValue means the source is unavailable. The threshold captions swap
            // with ShutdownAbove, and release rules use their own captions.
            g.m_280509_(x+200,y+173,x+471,y+174,0xFF334957); g.m_280488_(f_96547_,"CONTROL                   PRIORITY",x+200,y+178,0xFFB0C3D4); g.m_280488_(f_96547_,r.m_128459_("MetricValue")<0?"Source unavailable":String.format(Locale.ROOT,"Now: %.1f%s",r.m_128459_("MetricValue"),r.m_128461_("MetricUnit")),x+200,y+239,0xFFB0C3D4); boolean shutdownAbove=r.m_128471_("ShutdownAbove"); g.m_280488_(f_96547_,r.m_128471_("ReleaseRule")?"Minimum: 50%":shutdownAbove?"Restart below":"Shutdown below",x+200,y+275,0xFFB0C3D4); g.m_280488_(f_96547_,r.m_128471_("ReleaseRule")?"Release at":shutdownAbove?"Shutdown above":"Restart above",x+338,y+275,0xFFB0C3D4); if (r.m_128441_("Calibration")) g.m_280488_(f_96547_,"Calibration: use Configurator on machine",x+200,y+375,0xFF8198AC); if (r.m_128441_("Range") && r.m_128454_("Cost") > 0) { g.m_280137_(f_96547_,r.m_128451_("Range")+" x "+r.m_128451_("Range"),x+405,y+344,0xFFEDF3FA); g.m_280488_(f_96547_,"Anchor: "+fmt(r.m_128454_("Cost"))+" FE/t",x+338,y+361,0xFFF6C57B); }
        } else g.m_280488_(f_96547_,"No loaded machines in this group/network.",x+200,y+64,0xFFA4B7C8);
        // Widgets get scaled mouse coordinates so hover matches the scaled layout.
        super.m_88315_(g, (int)(mx / scale), (int)(my / scale), partial);
        // Hovering the metric area lists every entry of Metrics, marking enabled ones with [AUTO];
        // a negative value shows Unavailable.
        if (mx/scale >= x+200 && mx/scale < x+471 && my/scale >= y+119 && my/scale < y+168 && !r.m_128456_()) { List<Component> lines = new ArrayList<>(); for (Tag t : r.m_128437_("Metrics", 10)) { CompoundTag m = (CompoundTag)t; lines.add(Component.m_237113_(m.m_128461_("Name") + ": " + (m.m_128459_("Value") < 0 ? "Unavailable" : String.format(Locale.ROOT, "%.1f%s", m.m_128459_("Value"), m.m_128461_("Unit"))) + (m.m_128471_("Enabled") ? " [AUTO]" : ""))); } g.m_280666_(f_96547_,lines,(int)(mx/scale),(int)(my/scale)); }
        g.m_280168_().m_85849_();
    }
}
