// Stand-in for Polymorph's com.illusivesoulworks.polymorph.client.recipe.widget.PersistentRecipesWidget, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.client.recipe.widget;

import com.illusivesoulworks.polymorph.api.PolymorphApi;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/**
 * Widget for block entities that keep their recipe choice: the list comes from the server's
 * recipe data (PolymorphApi.standinReceived for the local player); a click selects on the server.
 */
public abstract class PersistentRecipesWidget extends AbstractRecipesWidget
{
    public PersistentRecipesWidget(AbstractContainerScreen<?> containerScreen)
    {
        super(containerScreen);
    }

    @Override
    public void initChildWidgets()
    {
        int x = containerScreen.getGuiLeft() + getXPos();
        int y = containerScreen.getGuiTop() + getYPos();
        selectionWidget = new SelectionWidget(x, y, pair -> PolymorphApi.standinSelectFromClient(pair.getResourceLocation()));
        selectionWidget.setRecipeList(PolymorphApi.standinReceivedForLocalPlayer());
        resetWidgetOffsets();
    }
}
