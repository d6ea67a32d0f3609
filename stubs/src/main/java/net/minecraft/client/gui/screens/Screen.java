// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen, written from chaosmod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/**
 * A screen with widgets. The host calls the SRG names (m_6575_ init(mc, w, h), m_7856_ init, m_88315_ render,
 * m_86600_ tick, m_7379_ onClose, m_7043_ isPauseScreen, m_7861_ removed, m_280273_ renderBackground and the
 * GuiEventListener input names); each base SRG body calls the Mojang name, whose base body does the work.
 * Fields the mod uses under both names (minecraft/f_96541_, font/f_96547_, width/f_96543_, height/f_96544_)
 * are kept equal by {@link #hostSyncFields()}: whichever changed since the last sync wins.
 */
public abstract class Screen implements Renderable, GuiEventListener
{
    /** title */
    protected final Component f_96539_;
    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    protected Minecraft minecraft;
    /** font */
    protected Font f_96547_;
    protected Font font;
    /** width, height */
    public int f_96543_;
    public int width;
    public int f_96544_;
    public int height;
    /** renderables */
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private Minecraft sMinecraft;
    private Font sFont;
    private int sWidth;
    private int sHeight;

    protected Screen(Component title)
    {
        this.f_96539_ = title;
        this.title = title;
    }

    /** Host-internal: makes both names of each dual-named field hold the value changed last. */
    public void hostSyncFields()
    {
        // If both names of a field changed since the last sync, the SRG name wins. For example,
        // with width set to 300 and f_96543_ set to 320, both read 320 after the sync.
        if (f_96541_ != sMinecraft)
        {
            minecraft = f_96541_;
        }
        else if (minecraft != sMinecraft)
        {
            f_96541_ = minecraft;
        }
        sMinecraft = f_96541_;
        if (f_96547_ != sFont)
        {
            font = f_96547_;
        }
        else if (font != sFont)
        {
            f_96547_ = font;
        }
        sFont = f_96547_;
        if (f_96543_ != sWidth)
        {
            width = f_96543_;
        }
        else if (width != sWidth)
        {
            f_96543_ = width;
        }
        sWidth = f_96543_;
        if (f_96544_ != sHeight)
        {
            height = f_96544_;
        }
        else if (height != sHeight)
        {
            f_96544_ = height;
        }
        sHeight = f_96544_;
    }

    /** getTitle */
    public Component m_96636_()
    {
        return f_96539_;
    }

    /** init(minecraft, width, height): what the host calls when the screen is shown or resized */
    public final void m_6575_(Minecraft minecraft, int width, int height)
    {
        this.f_96541_ = minecraft;
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.font = minecraft.f_91062_;
        this.f_96543_ = width;
        this.width = width;
        this.f_96544_ = height;
        this.height = height;
        hostSyncFields();
        // No Forge ScreenEvent.Init events are posted around this init, unlike Forge's Screen.
        m_169413_();
        m_7856_();
        hostSyncFields();
    }

    /** rebuildWidgets: clears the widgets and runs init again */
    protected void m_232761_()
    {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** init; the host calls this name. */
    protected void m_7856_()
    {
        hostSyncFields();
        init();
        hostSyncFields();
    }

    protected void init()
    {
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_()
    {
        return children;
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget)
    {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { return m_142416_(widget); }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T listener)
    {
        children.add(listener);
        return listener;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener listener)
    {
        if (listener instanceof Renderable renderable)
        {
            f_169369_.remove(renderable);
        }
        children.remove(listener);
        if (focused == listener)
        {
            focused = null;
        }
    }

    /** clearWidgets */
    protected void m_169413_()
    {
        f_169369_.clear();
        children.clear();
        focused = null;
    }

    /** getFocused */
    public GuiEventListener m_7222_()
    {
        return focused;
    }

    /** setFocused(listener) */
    public void m_7522_(GuiEventListener listener)
    {
        if (focused != null && focused != listener)
        {
            focused.m_93692_(false);
        }
        if (listener != null)
        {
            listener.m_93692_(true);
        }
        focused = listener;
    }

    @Override
    public void m_93692_(boolean focused)
    {
    }

    @Override
    public boolean m_93696_()
    {
        return true;
    }

    /** isDragging / setDragging */
    public boolean m_7282_()
    {
        return dragging;
    }

    public void m_7897_(boolean dragging)
    {
        this.dragging = dragging;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        hostSyncFields();
        render(graphics, mouseX, mouseY, partialTick);
        hostSyncFields();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        for (Renderable renderable : new ArrayList<>(f_169369_))
        {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground; the host calls this name. */
    public void m_280273_(GuiGraphics graphics)
    {
        renderBackground(graphics);
    }

    public void renderBackground(GuiGraphics graphics)
    {
        hostSyncFields();
        if (f_96541_ != null && f_96541_.f_91073_ != null)
        {
            graphics.m_280024_(0, 0, f_96543_, f_96544_, -1072689136, -804253680);
        }
        else
        {
            // Without a level this stub fills opaque black, where the game draws its tiled dirt
            // background texture.
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
        }
    }

    /** tick; the host calls this name. */
    public void m_86600_()
    {
        hostSyncFields();
        tick();
        hostSyncFields();
    }

    public void tick()
    {
    }

    /** removed; the host calls this name. */
    public void m_7861_()
    {
        removed();
    }

    public void removed()
    {
    }

    /** onClose; the host calls this name. */
    public void m_7379_()
    {
        hostSyncFields();
        onClose();
    }

    public void onClose()
    {
        hostSyncFields();
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen; the host calls this name. */
    public boolean m_7043_()
    {
        return isPauseScreen();
    }

    public boolean isPauseScreen()
    {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_()
    {
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        hostSyncFields();
        for (GuiEventListener child : new ArrayList<>(children))
        {
            if (child.m_6375_(mouseX, mouseY, button))
            {
                m_7522_(child);
                if (button == 0)
                {
                    m_7897_(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button)
    {
        m_7897_(false);
        // Each child under the mouse is tried in turn until one handles the release, while the
        // game asks only the first child under the mouse; mouseScrolled below differs the same
        // way.
        for (GuiEventListener child : new ArrayList<>(children))
        {
            if (child.m_5953_(mouseX, mouseY) && child.m_6348_(mouseX, mouseY, button))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        return focused != null && m_7282_() && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta)
    {
        for (GuiEventListener child : new ArrayList<>(children))
        {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        if (keyCode == 256 && m_6913_())
        {
            m_7379_();
            return true;
        }
        // Only Escape is handled before keys go to the focused child, while the game's Screen also
        // moves focus with Tab and the arrow keys.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers)
    {
        return focused != null && focused.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers)
    {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY)
    {
        return true;
    }

    /**
     * getTooltipFromItem: the stack's tooltip lines as the client shows them - hover name, the item's
     * appendHoverText lines, then ItemTooltipEvent listeners (which may add or change lines).
     */
    public static List<Component> m_280152_(Minecraft minecraft, ItemStack stack)
    {
        // The flag is always NORMAL here, where the game picks the advanced flag when advanced
        // tooltips are turned on.
        return hostTooltipLines(minecraft == null ? null : minecraft.f_91074_, stack, TooltipFlag.NORMAL);
    }

    /** Host-internal: the tooltip lines of a stack (see m_280152_). */
    public static List<Component> hostTooltipLines(Player player, ItemStack stack, TooltipFlag flag)
    {
        List<Component> lines = new ArrayList<>();
        if (stack.m_41619_())
        {
            return lines;
        }
        // Only the hover name, the appendHoverText lines and the event make up the list, while the
        // game's getTooltipLines also adds lines such as enchantments and attribute modifiers.
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines, flag));
        return lines;
    }

    /** hasShiftDown */
    public static boolean m_96638_()
    {
        return Minecraft.hostModifierDown(340) || Minecraft.hostModifierDown(344);
    }

    /** hasControlDown */
    public static boolean m_96637_()
    {
        return Minecraft.hostModifierDown(341) || Minecraft.hostModifierDown(345);
    }

    /** hasAltDown */
    public static boolean m_96639_()
    {
        return Minecraft.hostModifierDown(342) || Minecraft.hostModifierDown(346);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + Objects.toString(f_96539_ == null ? null : f_96539_.getString()) + "]";
    }
}
