// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, written from chaosmod's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen over a menu: background (renderBg), widgets, slot items, labels (renderLabels), hovered slot and
 * slot clicks sent through the game mode. The host calls the SRG names (m_7286_ renderBg, m_280003_ renderLabels,
 * m_181908_ containerTick, m_280072_ renderTooltip); each base body calls the Mojang name, whose base does the work.
 * Dual-named int fields are kept equal by {@link #hostSyncFields()}.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T>
{
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176;
    protected int imageWidth = 176;
    protected int f_97727_ = 166;
    protected int imageHeight = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_;
    protected int titleLabelX;
    protected int f_97729_;
    protected int titleLabelY;
    /** inventoryLabelX, inventoryLabelY */
    protected int f_97730_;
    protected int inventoryLabelX;
    protected int f_97731_;
    protected int inventoryLabelY;
    /** menu */
    protected final T f_97732_;
    protected final T menu;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    protected final Component playerInventoryTitle;
    /** hoveredSlot */
    protected Slot f_97734_;
    protected Slot hoveredSlot;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int leftPos;
    protected int f_97736_;
    protected int topPos;

    private final int[] shadow = new int[8];
    private Slot sHovered;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title)
    {
        super(title);
        this.f_97732_ = menu;
        this.menu = menu;
        this.f_169604_ = inventory.m_5446_();
        this.playerInventoryTitle = this.f_169604_;
        this.f_97728_ = this.titleLabelX = 8;
        this.f_97729_ = this.titleLabelY = 6;
        this.f_97730_ = this.inventoryLabelX = 8;
        this.f_97731_ = this.inventoryLabelY = this.f_97727_ - 94;
        // These starting values equal the fields' initial values, and slots 6 and 7 start at 0
        // like leftPos and topPos, so the first sync sees no change.
        shadow[0] = 176;
        shadow[1] = 166;
        shadow[2] = 8;
        shadow[3] = 6;
        shadow[4] = 8;
        shadow[5] = 72;
    }

    /**
     * Each shadow slot holds the last synced value: if the SRG field differs from it the SRG value
     * wins, otherwise the Mojang one does, so a change made to both names keeps the SRG write.
     */
    private int pick(int index, int srg, int mojang)
    {
        int value = srg != shadow[index] ? srg : mojang;
        shadow[index] = value;
        return value;
    }

    @Override
    public void hostSyncFields()
    {
        super.hostSyncFields();
        f_97726_ = imageWidth = pick(0, f_97726_, imageWidth);
        f_97727_ = imageHeight = pick(1, f_97727_, imageHeight);
        f_97728_ = titleLabelX = pick(2, f_97728_, titleLabelX);
        f_97729_ = titleLabelY = pick(3, f_97729_, titleLabelY);
        f_97730_ = inventoryLabelX = pick(4, f_97730_, inventoryLabelX);
        f_97731_ = inventoryLabelY = pick(5, f_97731_, inventoryLabelY);
        f_97735_ = leftPos = pick(6, f_97735_, leftPos);
        f_97736_ = topPos = pick(7, f_97736_, topPos);
        if (f_97734_ != sHovered)
        {
            hoveredSlot = f_97734_;
        }
        else if (hoveredSlot != sHovered)
        {
            f_97734_ = hoveredSlot;
        }
        sHovered = f_97734_;
    }

    @Override
    public T m_6262_()
    {
        return f_97732_;
    }

    /** getGuiLeft / getGuiTop / getXSize / getYSize (Forge) */
    public int getGuiLeft()
    {
        hostSyncFields();
        return f_97735_;
    }

    public int getGuiTop()
    {
        hostSyncFields();
        return f_97736_;
    }

    public int getXSize()
    {
        hostSyncFields();
        return f_97726_;
    }

    public int getYSize()
    {
        hostSyncFields();
        return f_97727_;
    }

    /** getSlotUnderMouse (Forge) */
    public Slot getSlotUnderMouse()
    {
        hostSyncFields();
        return f_97734_;
    }

    @Override
    protected void init()
    {
        hostSyncFields();
        f_97735_ = leftPos = (f_96543_ - f_97726_) / 2;
        f_97736_ = topPos = (f_96544_ - f_97727_) / 2;
        hostSyncFields();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        hostSyncFields();
        int left = f_97735_, top = f_97736_;
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        hostSyncFields();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(left, top, 0.0F);
        f_97734_ = hoveredSlot = null;
        sHovered = null;
        for (Slot slot : f_97732_.f_38839_)
        {
            if (slot.m_6659_())
            {
                ItemStack stack = slot.m_7993_();
                graphics.m_280480_(stack, slot.f_40220_, slot.f_40221_);
                graphics.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
                if (hostIsHovering(slot, mouseX, mouseY))
                {
                    f_97734_ = hoveredSlot = slot;
                    sHovered = slot;
                    graphics.m_280024_(slot.f_40220_, slot.f_40221_, slot.f_40220_ + 16, slot.f_40221_ + 16, -2130706433, -2130706433);
                }
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_())
        {
            graphics.m_280480_(carried, mouseX - left - 8, mouseY - top - 8);
        }
        graphics.m_280168_().m_85849_();
    }

    private boolean hostIsHovering(Slot slot, double mouseX, double mouseY)
    {
        return m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY);
    }

    /** isHovering(x, y, width, height, mouseX, mouseY): relative to the image, one pixel of margin */
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY)
    {
        hostSyncFields();
        mouseX -= f_97735_;
        mouseY -= f_97736_;
        return mouseX >= x - 1 && mouseX < x + width + 1 && mouseY >= y - 1 && mouseY < y + height + 1;
    }

    /** renderBg; the host calls this name. */
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY)
    {
    }

    /** renderLabels; the host calls this name. Drawn relative to the image. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY)
    {
        renderLabels(graphics, mouseX, mouseY);
    }

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY)
    {
        hostSyncFields();
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 4210752, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 4210752, false);
    }

    /** renderTooltip; the host calls this name. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY)
    {
        renderTooltip(graphics, mouseX, mouseY);
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY)
    {
        hostSyncFields();
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_())
        {
            // This stack overload skips m_280553_, so a subclass override of
            // getTooltipFromContainerItem does not change this tooltip, unlike the game, which
            // builds the lines through it.
            graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
        }
    }

    /** getTooltipFromContainerItem */
    protected java.util.List<Component> m_280553_(ItemStack stack)
    {
        return m_280152_(f_96541_, stack);
    }

    /** Slot under the mouse, or null. */
    protected Slot hostFindSlot(double mouseX, double mouseY)
    {
        for (Slot slot : f_97732_.f_38839_)
        {
            if (slot.m_6659_() && hostIsHovering(slot, mouseX, mouseY))
            {
                return slot;
            }
        }
        return null;
    }

    /** hasClickedOutside */
    protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button)
    {
        return mouseX < left || mouseY < top || mouseX >= left + f_97726_ || mouseY >= top + f_97727_;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (super.mouseClicked(mouseX, mouseY, button))
        {
            return true;
        }
        hostSyncFields();
        Slot slot = hostFindSlot(mouseX, mouseY);
        boolean outside = m_7467_(mouseX, mouseY, f_97735_, f_97736_, button);
        int slotId = slot != null ? slot.f_40219_ : outside ? -999 : -1;
        if (slotId == -1)
        {
            return false;
        }
        // Buttons are matched by number here, where the game checks the pick-block key binding,
        // and this stub has no drag splitting across slots and no double-click collecting.
        ClickType type = button == 2 ? ClickType.CLONE : slot != null && m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        m_6597_(slot, slotId, button, type);
        return true;
    }

    /** slotClicked: sends the click through the game mode */
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type)
    {
        if (slot != null)
        {
            slotId = slot.f_40219_;
        }
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers)
    {
        if (super.keyPressed(keyCode, scanCode, modifiers))
        {
            return true;
        }
        if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode))
        {
            m_7379_();
            return true;
        }
        hostSyncFields();
        if (f_97734_ != null && f_97732_.m_142621_().m_41619_())
        {
            // Number keys 1-9 swap the hovered slot with that hotbar slot, F with the offhand, Q throws one (ctrl: all).
            if (keyCode >= 49 && keyCode <= 57)
            {
                m_6597_(f_97734_, f_97734_.f_40219_, keyCode - 49, ClickType.SWAP);
                return true;
            }
            if (keyCode == 70)
            {
                m_6597_(f_97734_, f_97734_.f_40219_, 40, ClickType.SWAP);
                return true;
            }
            if (keyCode == 81 && f_97734_.m_6657_())
            {
                m_6597_(f_97734_, f_97734_.f_40219_, m_96637_() ? 1 : 0, ClickType.THROW);
                return true;
            }
        }
        return false;
    }

    @Override
    public void tick()
    {
        super.tick();
        // A dead player only skips containerTick here, while the game closes the container
        // instead.
        if (f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_6084_())
        {
            m_181908_();
        }
    }

    /** containerTick; the host calls this name. */
    protected void m_181908_()
    {
        containerTick();
    }

    protected void containerTick()
    {
    }

    @Override
    public boolean isPauseScreen()
    {
        return false;
    }

    @Override
    public void removed()
    {
        if (f_96541_ != null && f_96541_.f_91074_ != null)
        {
            f_97732_.m_6877_(f_96541_.f_91074_);
        }
    }

    @Override
    public void onClose()
    {
        hostSyncFields();
        f_96541_.f_91074_.m_6915_();
        super.onClose();
    }
}
