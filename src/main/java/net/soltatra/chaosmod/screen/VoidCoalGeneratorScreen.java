/*
 * Draws the coal generator's container: a 176×166 background centered on screen with a vertical
 * energy bar, plus an I/O button that builds a SideConfigScreen for the same block entity.
 * m_88315_ calls m_280273_, then super, then m_280072_, which shows the formatted stored and max
 * energy while the mouse is over the bar. Energy figures are read as longs from the menu's block
 * entity on each call.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class VoidCoalGeneratorScreen extends AbstractContainerScreen<VoidCoalGeneratorMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/void_coal_generator_gui.png");

    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod","textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public VoidCoalGeneratorScreen(VoidCoalGeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // This 176×166 size feeds the centering in m_7286_ and m_280072_, so a 480×270 screen puts
        // the corner at (152, 52).
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The 20 px wide button starts at f_97735_ - 22, so its right edge ends 2 px left of
        // f_97735_, and it sits 4 px below f_97736_.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button -> {
                    this.f_96541_.m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
                }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 4, 20, 18)
                .m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The shader and texture are bound first, and then the whole panel is blitted from the
        // texture origin.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);

        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        // These offsets and the 6×32 size are repeated in m_280072_'s hover test and must stay in
        // step with it.
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

        // A capacity of zero or less gives a fill of 0 instead of dividing, so the empty bar is
        // still drawn. For example, 750 of 1000 FE gives (int)(0.75 × 32) = 24 px.
        int filledHeight = (maxEnergy > 0) ? (int) (((double) energy / maxEnergy) * barHeight) : 0;

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);
        if (filledHeight > 0) {
            // The full sprite is cropped to its bottom filledHeight rows and drawn at the matching
            // offset, so the fill grows upward. At 24 px it starts at barY + 8 and samples v = 8.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filledHeight), 0.0F, barHeight - filledHeight, barWidth, filledHeight, barWidth, barHeight);
        }
    }

    private String formatEnergy(long energy) {
        // Thresholds are tested from largest to smallest, and the first match fixes the unit. So
        // 2_500_000_000 gives "2.5GFE", 3_000 gives "3kFE" once ".0" is stripped, and 512 falls
        // through to "512FE".
        if (energy >= 1_000_000_000_000_000_000L)  return String.format(Locale.US,"%.1fEFE", energy / 1e18).replace(".0", "");
        else if (energy >= 1_000_000_000_000_000L) return String.format(Locale.US,"%.1fPFE", energy / 1e15).replace(".0", "");
        else if (energy >= 1_000_000_000_000L)     return String.format(Locale.US,"%.1fTFE", energy / 1e12).replace(".0", "");
        else if (energy >= 1_000_000_000L)         return String.format(Locale.US,"%.1fGFE", energy / 1e9).replace(".0", "");
        else if (energy >= 1_000_000L)             return String.format(Locale.US,"%.1fMFE", energy / 1e6).replace(".0", "");
        else if (energy >= 1_000L)                 return String.format(Locale.US,"%.1fkFE", energy / 1e3).replace(".0", "");
        return energy + "FE";
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;

        // The hover box is exactly the bar's 6×32 rectangle at the same offsets, with the right
        // and bottom edges exclusive.
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long max    = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(this.f_96547_, Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(max)), mouseX, mouseY);
        }
        // super.m_280072_ runs after the energy tooltip check, whether or not the bar was hovered.
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // m_280072_ is called after super draws, which puts the energy tooltip above the rendered
        // container.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
