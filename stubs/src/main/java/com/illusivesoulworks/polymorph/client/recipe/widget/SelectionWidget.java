// Stand-in for Polymorph's com.illusivesoulworks.polymorph.client.recipe.widget.SelectionWidget, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.client.recipe.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import net.minecraft.client.gui.GuiGraphics;

/** The popup listing the recipe outputs as 18-px buttons in a row above the anchor; clicking one selects it. */
public class SelectionWidget
{
    private final Consumer<IRecipePair> onSelect;
    private List<IRecipePair> recipes = new ArrayList<>();
    private boolean active;
    private int x;
    private int y;
    private int xOffset;
    private int yOffset;

    public SelectionWidget(int x, int y, Consumer<IRecipePair> onSelect)
    {
        this.x = x;
        this.y = y;
        this.onSelect = onSelect;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setOffsets(int xOffset, int yOffset)
    {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setRecipeList(List<IRecipePair> recipes)
    {
        this.recipes = new ArrayList<>(recipes);
    }

    public List<IRecipePair> getRecipeList()
    {
        return recipes;
    }

    private int left()
    {
        return x - xOffset;
    }

    private int top()
    {
        return y - yOffset;
    }

    /**
     * Each output is drawn as a plain grey 18-px square holding its item, with no hover highlight
     * or tooltip, unlike Polymorph's textured popup.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks)
    {
        if (!active) return;
        for (int i = 0; i < recipes.size(); i++)
        {
            int bx = left() + i * 18;
            graphics.m_280509_(bx, top(), bx + 18, top() + 18, 0xFF8B8B8B);
            graphics.m_280480_(recipes.get(i).getOutput(), bx + 1, top() + 1);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button)
    {
        if (!active) return false;
        for (int i = 0; i < recipes.size(); i++)
        {
            int bx = left() + i * 18;
            if (mouseX >= bx && mouseX < bx + 18 && mouseY >= top() && mouseY < top() + 18)
            {
                onSelect.accept(recipes.get(i));
                active = false;
                return true;
            }
        }
        return false;
    }
}
