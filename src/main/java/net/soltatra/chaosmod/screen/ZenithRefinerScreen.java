/*
 * Draws the refiner screen from a fixed texture and adds an I/O button that switches to
 * SideConfigScreen for the menu's block entity. On top of the texture it draws a stability panel,
 * a progress arrow and a vertical energy bar. The tooltip hook adds hover text for the energy bar,
 * the stability panel and an upgrade area. Several methods compute the panel corner as half of the
 * screen size minus the image size. The bar's hover box and its drawing must therefore keep the
 * same offsets (154, 27, 6 by 32).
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

public class ZenithRefinerScreen extends AbstractContainerScreen<ZenithRefinerMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("chaosmod", "textures/gui/void_refiner_gui.png");

    private static final ResourceLocation ENERGY_EMPTY = new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE = new ResourceLocation("chaosmod", "textures/gui/configuration.png");

    public ZenithRefinerScreen(ZenithRefinerMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
        // Places the button at the panel's top-left corner, 24 by 18 in size.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button -> {
            // Passes this screen to SideConfigScreen along with the block entity.
            Minecraft.m_91087_().m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
        }).m_252987_(x, y, 24, 18).m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // Resets the shader colour to full white before the background texture is drawn.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);


        // The stability panel draws with the menu's current stability and the block entity's
        // demand.
        RefinerStabilityPanel.draw(guiGraphics, this.f_96547_, x, y, this.f_97732_.getStability(), this.f_97732_.blockEntity.getStabilityDemand());

        renderProgressArrow(guiGraphics, x, y);
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        // The arrow is an 8-wide strip copied from texture coordinates (176, 0), with its height
        // taken from getScaledProgress(). It is drawn only while crafting.
        if (this.f_97732_.isCrafting()) {

            guiGraphics.m_280218_(TEXTURE, x + 85, y + 30, 176, 0, 8, this.f_97732_.getScaledProgress());
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

        // With zero capacity nothing is drawn at all, not even the empty bar.
        if (maxEnergy == 0) return; // Prevent division by zero

        // Filled height truncates. For example, 500 of 1000 gives 16 of 32 pixels, and anything
        // under 1/32 of capacity gives 0.
        int filledHeight = (int) (((double) energy / maxEnergy) * barHeight);

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);

        if (filledHeight > 0) {
            // The full texture fills from the bottom up. In the example above it starts at barY +
            // 16 and texture row 16, so the lower half of the full image lines up over the empty
            // one.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filledHeight), 0.0F, (float) (barHeight - filledHeight), barWidth, filledHeight, barWidth, barHeight);
        }
    }


    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        // Tooltips are drawn after the base rendering so they sit on top.
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Picks the largest unit the value reaches, shows one decimal and removes a trailing .0, so
     * 1,500,000 gives 1.5MFE and 2,000,000 gives 2MFE. A value just under a boundary can round up,
     * e.g. 999,960 gives 1000kFE. Below 1,000 the raw number is shown.
     */
    private String formatEnergy(long energy) {
        if (energy >= 1_000_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fEFE", (double) energy / 1_000_000_000_000_000_000L).replace(".0", "");
        }
        if (energy >= 1_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fPFE", (double) energy / 1_000_000_000_000_000L).replace(".0", "");
        }
        if (energy >= 1_000_000_000_000L) {
            return String.format(Locale.US, "%.1fTFE", (double) energy / 1_000_000_000_000L).replace(".0", "");
        }
        if (energy >= 1_000_000_000L) {
            return String.format(Locale.US, "%.1fGFE", (double) energy / 1_000_000_000L).replace(".0", "");
        }
        if (energy >= 1_000_000L) {
            return String.format(Locale.US, "%.1fMFE", (double) energy / 1_000_000L).replace(".0", "");
        }
        if (energy >= 1_000L) {
            return String.format(Locale.US, "%.1fkFE", (double) energy / 1_000L).replace(".0", "");
        }
        return energy + "FE";
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;
        // The hover box matches the drawn bar, with exclusive right and bottom edges.
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            Component tooltip = Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy));
            guiGraphics.m_280557_(this.f_96547_, tooltip, mouseX, mouseY);
        }
        // Base tooltips run after the energy check, followed by the stability panel and upgrade
        // tooltips.
        super.m_280072_(guiGraphics, mouseX, mouseY);
        RefinerStabilityPanel.tooltip(guiGraphics, this.f_96547_, this.f_97735_, this.f_97736_, mouseX, mouseY);

        // The upgrade area is 70 by 12, starting at (10, 46) relative to the panel. The value 3
        // and the stability demand are passed along with the item handler.
        if (mouseX >= f_97735_ + 10 && mouseX < f_97735_ + 80 && mouseY >= f_97736_ + 46 && mouseY < f_97736_ + 58) {
            MachineUi.upgradeTooltip(guiGraphics, this.f_96547_, this.f_97732_.blockEntity.getItemHandler(), 3, this.f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);
        }
    }
}
