/*
 * Client screen for configuring a router's six faces. Faces are shown as relative positions
 * (front, left and so on) in a cross-shaped grid and are converted to world directions through
 * MachineSideAccess before synced menu data is read or a button click is sent. The menu's data
 * slots are read as index 0 for the mode, indices 2 to 7 for a state per world direction ordinal,
 * and 8 to 13 for a weight or priority per ordinal. Button ids 0, 10 plus ordinal and 20 plus
 * ordinal are sent to the server for those. The whole layout is drawn and hit-tested in a scaled
 * space so it fits small windows.
 */
package net.soltatra.chaosmod.logistics;

import java.util.List;
import java.util.Map;

import net.soltatra.chaosmod.block.entity.MachineSideAccess;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class RoutingScreen extends AbstractContainerScreen<RoutingMenu> {
    /**
     * selected holds a relative face, not a world direction; scale is the factor from layout space
     * to screen space and is at most 1.
     */
    private Button mode, face, weight; private Direction selected = Direction.NORTH; private float scale = 1.0F;
    /**
     * Top-left corners of the 36 by 32 face cells in layout coordinates, keyed by relative face.
     */
    private static final Map<Direction, int[]> CELLS = Map.of(Direction.UP, new int[]{52, 46}, Direction.NORTH, new int[]{52, 82},
        Direction.WEST, new int[]{12, 82}, Direction.EAST, new int[]{92, 82}, Direction.DOWN, new int[]{52, 118}, Direction.SOUTH, new int[]{12, 118});
    /**
     * The layout is 276 by 274, and the player inventory label is moved to match it.
     */
    public RoutingScreen(RoutingMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); f_97726_ = 276; f_97727_ = 274; f_97731_ = 183; f_97730_ = 56; }
    private Component text(String suffix) { return Component.m_237115_("gui.chaosmod.router." + suffix); }
    private Direction world(Direction relative) { return MachineSideAccess.worldSide(f_97732_.entity, relative); }
    private Component label(Direction direction) { return Component.m_237115_("gui.chaosmod.face." + switch (direction) { case UP -> "top"; case DOWN -> "bottom"; case NORTH -> "front"; case SOUTH -> "back"; case WEST -> "left"; case EAST -> "right"; }); }
    private Component compass(Direction direction) { return Component.m_237115_("gui.chaosmod.router.direction." + direction.m_122433_()); }
    private void centered(GuiGraphics graphics, Component value, int x, int y, int color) { graphics.m_280614_(f_96547_, value, x - f_96547_.m_92852_(value) / 2, y, color, false); }
    /**
     * Does nothing when no game mode handler is present; otherwise the id goes to the open menu on
     * the server.
     */
    private void send(int id) { if (f_96541_.f_91072_ != null) f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id); }
    // Shrinks the layout so the whole screen fits into small windows
    @Override protected void m_7856_() {
        // Example: a window 200 high gives (200 - 8) / 274 ≈ 0.70, and the stored height becomes
        // round(200 / 0.70) = 285, so the 274-high layout fits with margin once drawn at that
        // scale.
        scale = Math.min(1.0F, Math.min((f_96543_ - 8.0F) / f_97726_, (f_96544_ - 8.0F) / f_97727_));
        // Inflating width and height before the parent init lets it centre the layout in the
        // scaled space, so every position computed afterwards, including the buttons below, is in
        // layout coordinates.
        f_96543_ = Math.round(f_96543_ / scale); f_96544_ = Math.round(f_96544_ / scale); super.m_7856_();
        mode = m_142416_(Button.m_253074_(Component.m_237119_(), b -> send(0)).m_252987_(f_97735_ + 8, f_97736_ + 22, 260, 20).m_253136_());
        // The face and weight buttons act on whichever cell is selected, converted to a world
        // direction at click time.
        face = m_142416_(Button.m_253074_(Component.m_237119_(), b -> send(10 + world(selected).ordinal())).m_252987_(f_97735_ + 140, f_97736_ + 91, 124, 20).m_253136_());
        weight = m_142416_(Button.m_253074_(Component.m_237119_(), b -> send(20 + world(selected).ordinal())).m_252987_(f_97735_ + 140, f_97736_ + 116, 124, 20).m_253136_()); update();
    }
    /**
     * Labels are rebuilt from the synced data: the mode text key, the selected face's state and
     * its weight value.
     */
    private void update() { mode.m_93666_(text("mode" + f_97732_.data.m_6413_(0))); int i = world(selected).ordinal(); face.m_93666_(text("face" + f_97732_.data.m_6413_(i + 2)));
        // The weight button only works in modes 1 and 3, and it reads "priority" in mode 1 and
        // "weight" otherwise.
        weight.m_93666_(text(f_97732_.data.m_6413_(0) == 1 ? "priority" : "weight").m_6881_().m_130946_(": " + f_97732_.data.m_6413_(i + 8))); weight.f_93623_ = f_97732_.data.m_6413_(0) == 1 || f_97732_.data.m_6413_(0) == 3; weight.m_257544_(Tooltip.m_257550_(text("weight_help"))); }
    /**
     * Refreshing every tick keeps button labels in step with data synced from the server.
     */
    @Override protected void m_181908_() { super.m_181908_(); update(); }
    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_, y = f_97736_; graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF242333); graphics.m_280509_(x + 3, y + 3, x + f_97726_ - 3, y + f_97727_ - 3, 0xFFBBB9C8);
        graphics.m_280509_(x + 6, y + 5, x + f_97726_ - 6, y + 19, 0xFFD6D3DF); graphics.m_280509_(x + 8, y + 44, x + 132, y + 152, 0xFFA29FAE); graphics.m_280509_(x + 136, y + 44, x + 268, y + 152, 0xFFCCC9D6); graphics.m_280509_(x + 8, y + 153, x + 268, y + 182, 0xFFAAA6B7);
        for (Slot slot : f_97732_.f_38839_) { graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, 0xFF444151); graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16, y + slot.f_40221_ + 16, 0xFF777382); }
        // Cells are placed by relative face but coloured by the state of the world direction they
        // map to: state 1 is drawn blue, 2 orange and anything else grey.
        for (Map.Entry<Direction, int[]> entry : CELLS.entrySet()) { Direction real = world(entry.getKey()); int cx = x + entry.getValue()[0], cy = y + entry.getValue()[1]; int state = f_97732_.data.m_6413_(real.ordinal() + 2);
            graphics.m_280509_(cx, cy, cx + 36, cy + 32, state == 1 ? 0xFF408BFF : state == 2 ? 0xFFFFA040 : 0xFF686878); graphics.m_280509_(cx + 2, cy + 2, cx + 34, cy + 30, 0xFF242B38);
            // Shows the neighbouring block's item icon; blocks without an item form give an empty
            // stack and draw nothing.
            BlockState state2 = f_97732_.entity.m_58904_().m_8055_(f_97732_.entity.m_58899_().m_121945_(real)); ItemStack i = new ItemStack(state2.m_60734_()); if (!i.m_41619_()) graphics.m_280480_(i, cx + 10, cy + 3);
            centered(graphics, label(entry.getKey()), cx + 18, cy + 22, 0xFFF2EFFA); if (selected == entry.getKey()) graphics.m_280637_(cx - 1, cy - 1, 38, 34, 0xFFFFFFFF);
        }
        graphics.m_280614_(f_96547_, label(selected), x + 140, y + 49, 0xFF292432, false); graphics.m_280614_(f_96547_, compass(world(selected)), x + 140, y + 61, 0xFF51435C, false);
        // The block name is cut to 124 pixels so it stays inside the right-hand panel.
        BlockState selectedState = f_97732_.entity.m_58904_().m_8055_(f_97732_.entity.m_58899_().m_121945_(world(selected))); graphics.m_280056_(f_96547_, f_96547_.m_92834_(selectedState.m_60734_().m_49954_().getString(), 124), x + 140, y + 76, 0xFF292432, false);
        // The bottom strip lists all six world directions in ordinal order, each with a bar
        // coloured like the cells.
        for (int i = 0; i < 6; i++) { Direction d = Direction.m_122376_(i); int state = f_97732_.data.m_6413_(i + 2); centered(graphics, compass(d), x + 37 + i * 36, y + 155, 0xFF292432); graphics.m_280509_(x + 28 + i * 36, y + 180, x + 46 + i * 36, y + 182, state == 1 ? 0xFF408BFF : state == 2 ? 0xFFFFA040 : 0xFF686878); }
    }
    /**
     * The dimmed background is drawn before scaling so it fills the real window. The pose is then
     * scaled and the mouse converted to layout coordinates so widgets and tooltips line up, and
     * the pose pushed here is popped at the end of the method.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { m_280273_(graphics); graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85841_(scale, scale, 1.0F); mouseX = (int) (mouseX / scale); mouseY = (int) (mouseY / scale); super.m_88315_(graphics, mouseX, mouseY, partialTick); m_280072_(graphics, mouseX, mouseY);
        // The hover test uses the same cell rectangles as the click handler.
        for (Map.Entry<Direction, int[]> entry : CELLS.entrySet()) { int cx = f_97735_ + entry.getValue()[0], cy = f_97736_ + entry.getValue()[1]; if (mouseX >= cx && mouseX < cx + 36 && mouseY >= cy && mouseY < cy + 32) {
            Direction real = world(entry.getKey()); graphics.m_280666_(f_96547_, List.of(label(entry.getKey()).m_6881_().m_130946_(" (").m_7220_(compass(real)).m_130946_(")"), f_97732_.entity.m_58904_().m_8055_(f_97732_.entity.m_58899_().m_121945_(real)).m_60734_().m_49954_(), text("face" + f_97732_.data.m_6413_(real.ordinal() + 2)), text("select_help")), mouseX, mouseY); } }
      graphics.m_280168_().m_85849_(); }
    /**
     * Clicks are converted to layout space first; a click on a cell selects it, and a right click
     * (button 1) also sends the face toggle for that cell.
     */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { mouseX /= scale; mouseY /= scale; for (Map.Entry<Direction, int[]> entry : CELLS.entrySet()) { int cx = f_97735_ + entry.getValue()[0], cy = f_97736_ + entry.getValue()[1];
            if (mouseX >= cx && mouseX < cx + 36 && mouseY >= cy && mouseY < cy + 32) { selected = entry.getKey(); if (button == 1) send(10 + world(selected).ordinal()); update(); return true; } } return super.m_6375_(mouseX, mouseY, button); }
    /**
     * The remaining mouse handlers divide by scale too, so releases, drags, scrolls and moves hit
     * the same widgets as clicks.
     */
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) { return super.m_6348_(mouseX / scale, mouseY / scale, button); }
    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return super.m_7979_(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale); }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { return super.m_6050_(mouseX / scale, mouseY / scale, delta); }
    @Override public void m_94757_(double mouseX, double mouseY) { super.m_94757_(mouseX / scale, mouseY / scale); }
}
