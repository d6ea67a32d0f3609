// Stand-in for Polymorph's com.illusivesoulworks.polymorph.client.recipe.widget.AbstractRecipesWidget, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.client.recipe.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

/**
 * A recipe-selection button next to a screen's output slot, with its popup. Positions are
 * relative to the screen's GUI origin (getGuiLeft/getGuiTop).
 */
public abstract class AbstractRecipesWidget
{
    protected final AbstractContainerScreen<?> containerScreen;
    protected SelectionWidget selectionWidget;

    public AbstractRecipesWidget(AbstractContainerScreen<?> containerScreen)
    {
        this.containerScreen = containerScreen;
    }

    public abstract Slot getOutputSlot();

    public abstract void initChildWidgets();

    public int getXPos()
    {
        return getOutputSlot().f_40220_;
    }

    public int getYPos()
    {
        return getOutputSlot().f_40221_ - 22;
    }

    protected void resetWidgetOffsets()
    {
        if (selectionWidget != null) selectionWidget.setOffsets(0, 0);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks)
    {
        int bx = containerScreen.getGuiLeft() + getXPos();
        int by = containerScreen.getGuiTop() + getYPos();
        // The toggle button is only a flat grey 16x16 square at the output slot's position, offset
        // 22 px up; Polymorph itself draws a textured button here.
        graphics.m_280509_(bx, by, bx + 16, by + 16, 0xFF5A5A5A);
        if (selectionWidget != null) selectionWidget.render(graphics, mouseX, mouseY, partialTicks);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (selectionWidget != null && selectionWidget.mouseClicked(mouseX, mouseY, button)) return true;
        int bx = containerScreen.getGuiLeft() + getXPos();
        int by = containerScreen.getGuiTop() + getYPos();
        if (mouseX >= bx && mouseX < bx + 16 && mouseY >= by && mouseY < by + 16 && selectionWidget != null)
        {
            selectionWidget.setActive(!selectionWidget.isActive());
            return true;
        }
        return false;
    }
}
