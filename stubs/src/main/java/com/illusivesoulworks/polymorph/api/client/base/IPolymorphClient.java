// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.client.base.IPolymorphClient, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.api.client.base;

import com.illusivesoulworks.polymorph.client.recipe.widget.AbstractRecipesWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IPolymorphClient
{
    void registerWidget(IRecipesWidgetFactory factory);

    @FunctionalInterface
    interface IRecipesWidgetFactory
    {
        AbstractRecipesWidget createWidget(AbstractContainerScreen<?> screen);
    }
}
