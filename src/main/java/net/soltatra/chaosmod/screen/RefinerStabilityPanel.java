/*
 * Draws a stability gauge, a demand line and four slot frames at fixed offsets from the panel's
 * left and top, and shows help tooltips over three hard-coded regions. The two static methods
 * share no state, so their offsets must be kept in line by hand.
 */
package net.soltatra.chaosmod.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class RefinerStabilityPanel {
    public static void draw(GuiGraphics g, Font font, int left, int top, int stabilityBp, int demandPerTick) {
        int x = left + 106;
        int y = top + 9;
        int width = 62;
        int height = 17;
        g.m_280509_(x, y, x + width, y + height, 0xFF303541);
        // stability is in basis points (10000 = 100%)
        int fill = (width - 6) * stabilityBp / 10000;
        // The fill is 56 * bp / 10000 pixels, so 7500 gives 42. The colour switches to 0xFF36988C
        // only above 2500, so exactly 2500 stays 0xFFB44C60.
        g.m_280509_(x + 3, y + 4, x + 3 + fill, y + 14, stabilityBp > 2500 ? 0xFF36988C : 0xFFB44C60);
        // Integer division truncates the label, so 7550 shows "75%".
        g.m_280653_(font, Component.m_237113_((stabilityBp / 100) + "%"), x + width / 2, y + 5, 0xFFFFFFFF);
        g.m_280614_(font, Component.m_237110_("gui.chaosmod.demand_short", demandPerTick), x + 2, y + 23, 0xFF404040, false);

        int slotY = 60;
        // Each offset gets a dark 18 by 18 frame with a grey 16 by 16 face one pixel inside it.
        for (int slotX : new int[]{14, 34, 54, 112}) {
            g.m_280509_(left + slotX - 1, top + slotY - 1, left + slotX + 17, top + slotY + 17, 0xFF373942);
            g.m_280509_(left + slotX, top + slotY, left + slotX + 16, top + slotY + 16, 0xFF909090);
        }
        g.m_280614_(font, Component.m_237115_("gui.chaosmod.upgrades"), left + 13, top + 47, 0xFF404040, false);
        g.m_280056_(font, "Stabilizer", left + 107, top + 47, 0xFF404040, false);
    }

    public static void tooltip(GuiGraphics g, Font font, int left, int top, int mouseX, int mouseY) {
        String key = null;
        // The regions are tested in order, and the first hit sets the key. If none match, key
        // stays null and no tooltip is drawn.
        if (mouseY >= top + 46 && mouseY < top + 58 && mouseX >= left + 106 && mouseX < left + 168) {
            key = "gui.chaosmod.stabilizer_help";
        } else if (mouseY >= top + 12 && mouseY < top + 24 && mouseX >= left + 108 && mouseX < left + 166) {
            key = "gui.chaosmod.stability";
        } else if (mouseY >= top + 30 && mouseY < top + 43 && mouseX >= left + 108 && mouseX < left + 153) {
            key = "tooltip.chaosmod.machine_demand";
        }
        if (key != null) g.m_280557_(font, Component.m_237115_(key), mouseX, mouseY);
    }
}
