/*
 * Draws the client-side panel for a refiner menu and its hover tooltips. Each frame the background
 * pass centres the texture and hands the stability gauge to RefinerStabilityPanel. It then
 * overlays a progress arrow and an energy bar, both read from the menu and its block entity. The
 * tooltip pass reuses the same pixel offsets to hit-test the energy bar, the stability panel and
 * an upgrade area, and formatEnergy shortens raw energy counts for the bar's tooltip. An I/O
 * button added during setup switches to a SideConfigScreen for the same block entity, which is
 * given this screen as well.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class BasicRefinerScreen extends AbstractContainerScreen<BasicRefinerMenu> {

	/**
	 * Background sheet for the panel; its region starting at u = 176, v = 0 also supplies the
	 * progress arrow drawn by renderProgressArrow.
	 */
	private static final ResourceLocation TEXTURE =
			new ResourceLocation("chaosmod", "textures/gui/basic_refiner_gui.png");
    /**
     * Both energy images are blitted as whole 6 by 32 textures, matching the bar size in
     * renderEnergyBar and the tooltip hit box, so resizing the bar means changing all of these
     * together.
     */
    private static final ResourceLocation ENERGY_EMPTY = new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE = new ResourceLocation("chaosmod", "textures/gui/configuration.png");

    public BasicRefinerScreen(BasicRefinerMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
            super(pMenu, pPlayerInventory, pTitle);
    }

    /**
     * After super, sets two inherited fields to 10000 and adds a single 24 by 18 button at the
     * panel's top-left corner.
     */
    @Override
    protected void m_7856_() {
            super.m_7856_();
            this.f_97731_ = 10000;
            this.f_97729_ = 10000;
            // Top-left of the centred panel: with 400 and 176 in the two width fields, x = (400 -
            // 176) / 2 = 112. The button below sits exactly on this point.
            int x = (this.f_96543_ - this.f_97726_) / 2;
            int y = (this.f_96544_ - this.f_97727_) / 2;
            // Button to open the I/O configuration screen
            this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"),
                            button -> Minecraft.m_91087_().m_91152_(
                                            new SideConfigScreen(this.f_97732_.blockEntity, this)))
                    .m_252987_(x, y, 24, 18).m_253136_());
    }

	/**
	 * Later draws cover earlier ones, so the background goes first and the stability panel, arrow
	 * and energy bar are layered on top of it.
	 */
	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
		RenderSystem.setShader(GameRenderer::m_172817_);
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.setShaderTexture(0, TEXTURE);

		int x = (this.f_96543_ - this.f_97726_) / 2;
		int y = (this.f_96544_ - this.f_97727_) / 2;

		guiGraphics.m_280218_(TEXTURE, x, y, 0,0, this.f_97726_, this.f_97727_);

		// Shared stability panel
		RefinerStabilityPanel.draw(guiGraphics, this.f_96547_, x, y,
				this.f_97732_.getStability(), this.f_97732_.blockEntity.getStabilityDemand());

		renderProgressArrow(guiGraphics, x, y);
		renderEnergyBar(guiGraphics, x, y); // Render the energy bar
	}

	private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {

		// Nothing is drawn unless crafting. The arrow is 8 pixels wide and as tall as the menu's
		// scaled progress, so it grows downward from y + 30 as progress rises.
		if (this.f_97732_.isCrafting()) {
			guiGraphics.m_280218_(TEXTURE, x+85, y+30, 176, 0, 8, this.f_97732_.getScaledProgress());
		}
	}

	    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
	        int barX = x + 154;
	        int barY = y + 27; // Positioned to align with the empty energy bar image

	        int barWidth = 6;
	        int barHeight = 32;

	        // Example: 25,000 of 100,000 stored gives 0.25 * 32 = 8 filled pixels, drawn at barY +
	        // 24 from source rows 24 to 31 of the full texture, so the fill rises from the bottom
	        // edge.
	        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
	        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

	        // A zero capacity leaves no usable fraction to scale by, so the whole bar, empty
	        // background included, is skipped for that frame.
	        if (maxEnergy == 0) return;

	        // Calculate the height of the filled part of the bar
	        int filledHeight = (int) (((double) energy / maxEnergy) * barHeight);

	        // 1. Draw the empty bar background image
	        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0, 0, barWidth, barHeight, barWidth, barHeight);

	        // 2. Draw the full, color-filled part from the bottom up
	        if (filledHeight > 0) {
	            // This draws a portion of the "full" texture from the bottom
	            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + barHeight - filledHeight, 0, barHeight - filledHeight, barWidth, filledHeight, barWidth, barHeight);
	        }
        }

    /**
     * The tooltip pass runs after super, so the tooltips it draws sit over the slots and
     * background.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    // Helper method to format energy text
    private String formatEnergy(long amount) {
        // Picks the largest unit the amount reaches, prints one decimal and removes a trailing .0.
        // So 1,500,000 gives 1.5MFE, 2,000,000 gives 2MFE, and 999 or any negative value falls
        // through to plain FE. Rounding can stay in the lower unit: 999,960 prints 1000kFE.
        if (amount >= 1_000_000_000_000_000_000L) return String.format(Locale.US, "%.1fEFE", amount / 1_000_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000_000L) return String.format(Locale.US, "%.1fPFE", amount / 1_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000L) return String.format(Locale.US, "%.1fTFE", amount / 1_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000L) return String.format(Locale.US, "%.1fGFE", amount / 1_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000L) return String.format(Locale.US, "%.1fMFE", amount / 1_000_000.0).replace(".0", "");
        if (amount >= 1_000L) return String.format(Locale.US, "%.1fkFE", amount / 1_000.0).replace(".0", "");
        return amount + "FE";
    }

    // Tooltip method for the energy bar
    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Same offsets and 6 by 32 size as renderEnergyBar, so the hover box matches the drawn
        // bar; the right and bottom edges are exclusive.
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;

        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            // Both amounts go through formatEnergy and fill the two arguments of the translated
            // energy_bar text.
            guiGraphics.m_280557_(this.f_96547_,
                    Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy)),
                    mouseX, mouseY);
        }
        // Call super AFTER our custom tooltip
        super.m_280072_(guiGraphics, mouseX, mouseY);

        // From here the positions come from the inherited f_97735_ and f_97736_ fields rather than
        // the centring formula used for the energy bar.
        RefinerStabilityPanel.tooltip(guiGraphics, this.f_96547_, this.f_97735_, this.f_97736_, mouseX, mouseY);

        // The upgrade hover box spans 70 by 12 pixels, +10 to +80 across and +46 to +58 down. The
        // item handler, the constant 3 and the stability demand are passed to MachineUi as they
        // are.
        if (mouseX >= this.f_97735_ + 10 && mouseX < this.f_97735_ + 80 && mouseY >= this.f_97736_ + 46 && mouseY < this.f_97736_ + 58) {
            MachineUi.upgradeTooltip(guiGraphics, this.f_96547_, this.f_97732_.blockEntity.getItemHandler(),
                    3, this.f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);
        }
    }
}
