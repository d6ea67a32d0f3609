// Stand-in for Minecraft's net.minecraft.client.gui.components.Renderable, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** The host calls m_88315_; its default calls render, where the work is done. */
public interface Renderable
{
    default void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        render(graphics, mouseX, mouseY, partialTick);
    }

    default void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }
}
