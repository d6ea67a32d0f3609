// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget
{
    public AbstractButton(int x, int y, int width, int height, Component message)
    {
        super(x, y, width, height, message);
    }

    /** onPress; the host calls this name. */
    public void m_5691_()
    {
        onPress();
    }

    public void onPress()
    {
    }

    @Override
    public void onClick(double mouseX, double mouseY)
    {
        m_5691_();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        if (f_93623_ && f_93624_ && m_93696_() && (keyCode == 257 || keyCode == 32 || keyCode == 335))
        {
            m_5691_();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        int x = m_252754_(), y = m_252907_();
        // Fills a flat rectangle, lighter when hovered or focused, instead of drawing Minecraft's
        // textured button sprite.
        graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, !f_93623_ ? 0xFF2B2B2B : m_198029_() ? 0xFF7F7F9F : 0xFF6F6F6F);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2, y + (f_93619_ - 8) / 2,
                (f_93623_ ? 0xFFFFFF : 0xA0A0A0) | (int) Math.ceil(f_93625_ * 255.0F) << 24);
    }
}
