/*
 * Adds Polymorph's recipe selection widget to the void station screen and adapts it to that
 * screen's scaling and automation view. The constructor hands the screen a supplier that reports
 * whether the selection popup is active. render and mouseClicked divide mouse positions by the
 * same interface scale that is used for drawing.
 */
package net.soltatra.chaosmod.compat;

import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.client.recipe.widget.PersistentRecipesWidget;

import net.soltatra.chaosmod.screen.VoidStationScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.Slot;

public final class StationPolymorphClient {
    public static void register() {
        PolymorphApi.client().registerWidget(screen ->
            screen instanceof VoidStationScreen station
                ? new Widget(station) : null);
    }

    private static final class Widget extends PersistentRecipesWidget {
        private final VoidStationScreen screen;

        private Widget(VoidStationScreen screen) {
            super(screen);
            this.screen = screen;
            screen.setRecipeSelectionOpen(() ->
                selectionWidget != null && selectionWidget.isActive());
        }

        @Override
        public void initChildWidgets() {
            super.initChildWidgets();
            // The 20, 24 offsets are applied both after child setup and after each reset, so the
            // base class's defaults never stay in place.
            this.selectionWidget.setOffsets(20, 24);
        }

        @Override
        protected void resetWidgetOffsets() {
            super.resetWidgetOffsets();
            selectionWidget.setOffsets(20, 24);
        }

        @Override
        public Slot getOutputSlot() {
            // Slot 117 of the menu is the slot the widget treats as the output.
            return this.screen.m_6262_().f_38839_.get(117);
        }

        @Override
        public int getXPos() {
            return 12;
        }

        @Override
        public int getYPos() {
            return 188;
        }

        // Scaled to match the station's interface scale; hidden in automation view
        @Override
        public void render(GuiGraphics gui, int mouseX, int mouseY, float delta) {
            if (screen.m_6262_().automationView) {
                return;
            }
            // Mouse positions are divided by the scale to land in the unscaled widget space: at
            // scale 2, a cursor at 100 becomes 50.
            float scale = screen.interfaceScale();
            gui.m_280168_().m_85836_();
            gui.m_280168_().m_85841_(scale, scale, 1.0F);
            super.render(gui,
                (int) (mouseX / scale), (int) (mouseY / scale), delta);
            gui.m_280168_().m_85849_();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Clicks are ignored in automation view, matching render, which draws nothing there.
            return !screen.m_6262_().automationView && super.mouseClicked(
                mouseX / screen.interfaceScale(),
                mouseY / screen.interfaceScale(), button);
        }
    }
}
