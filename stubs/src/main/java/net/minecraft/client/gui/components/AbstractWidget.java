// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A widget with a rectangle, message, active/visible flags and tooltip. Rendering: the host calls m_88315_,
 * which (through render) calls renderWidget (m_87963_, the name the host calls; its base calls renderWidget).
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener
{
    /** width, height */
    public int f_93618_;
    public int f_93619_;
    private int x;
    private int y;
    private Component message;
    /** isHovered */
    protected boolean f_93622_;
    /** active, visible */
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected float f_93625_ = 1.0F;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message)
    {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_()
    {
        return x;
    }

    /** getY */
    public int m_252907_()
    {
        return y;
    }

    /** setX */
    public void m_252865_(int x)
    {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y)
    {
        this.y = y;
    }

    /** getWidth */
    public int m_5711_()
    {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_()
    {
        return f_93619_;
    }

    /** setWidth */
    public void m_93674_(int width)
    {
        this.f_93618_ = width;
    }

    /** setMessage */
    public void m_93666_(Component message)
    {
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_()
    {
        return message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip)
    {
        this.tooltip = tooltip;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_()
    {
        return f_93622_ || focused;
    }

    /** isActive */
    public boolean m_142518_()
    {
        return f_93624_ && f_93623_;
    }

    public int getX() { return m_252754_(); }

    public int getY() { return m_252907_(); }

    public boolean isActive() { return m_142518_(); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        if (!f_93624_)
        {
            return;
        }
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
        if (f_93622_ && tooltip != null)
        {
            // Draws the tooltip at once, under the mouse, while the mouse is over the widget;
            // Minecraft instead hands the tooltip to the screen to draw later, after a delay, and
            // can also show it when the widget has keyboard focus.
            graphics.m_280557_(Minecraft.m_91087_().f_91062_, tooltip.hostMessage(), mouseX, mouseY);
        }
    }

    /** renderWidget; the host calls this name. */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    /** onClick; the host calls this name. */
    public void m_5716_(double mouseX, double mouseY)
    {
        onClick(mouseX, mouseY);
    }

    public void onClick(double mouseX, double mouseY)
    {
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY)
    {
    }

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY)
    {
    }

    /** isValidClickButton */
    protected boolean m_7972_(int button)
    {
        return button == 0;
    }

    /** clicked: active, visible and inside */
    protected boolean m_93680_(double mouseX, double mouseY)
    {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        // No click sound is played before onClick here, unlike Minecraft's widget, which plays the
        // button-down sound first.
        if (f_93623_ && f_93624_ && m_7972_(button) && m_93680_(mouseX, mouseY))
        {
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button)
    {
        if (m_7972_(button))
        {
            m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        if (m_7972_(button))
        {
            m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY)
    {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public void m_93692_(boolean focused)
    {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_()
    {
        return focused;
    }
}
