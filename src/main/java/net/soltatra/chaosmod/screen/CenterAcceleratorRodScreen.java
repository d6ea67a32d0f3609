/*
 * Renders the client-side panel for the center accelerator rod: a centred background, a vertical
 * energy bar filled in proportion to the block entity's stored energy, and a tooltip with stored
 * and maximum energy while the cursor is over the bar. The draw pass and the tooltip pass repeat
 * the same bar offsets (154, 27) and size (6 by 32), so changing one requires changing the other.
 * formatEnergy turns raw counts into short strings with unit prefixes for that tooltip.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class CenterAcceleratorRodScreen extends AbstractContainerScreen<CenterAcceleratorRodMenu> {

    // Uses the same texture as the Basic Battery
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/basic_battery_gui.png");
    private static final ResourceLocation ENERGY_EMPTY = new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public CenterAcceleratorRodScreen(CenterAcceleratorRodMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        // Fixes the panel at 176 by 166; these two fields drive the centring math and the size of
        // the background blit.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    /**
     * The background is drawn first so the energy bar drawn afterwards appears on top of it.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0,0, this.f_97726_, this.f_97727_);

        // Render the energy bar
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
        // Starting at 0 means a zero or negative capacity skips the division and still draws the
        // empty bar. Example: 48,000 of 64,000 gives 0.75 * 32 = 24 filled pixels.
        int filledHeight = 0;
        if (maxEnergy > 0) {
            filledHeight = (int) (((double) energy / maxEnergy) * barHeight);
        }

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0, 0, barWidth, barHeight, barWidth, barHeight);
        if (filledHeight > 0) {
            // Draws only the bottom filledHeight rows of the full texture at the matching offset,
            // so the fill rises from the bottom; with 24 filled pixels it starts at barY + 8 using
            // source row 8.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + barHeight - filledHeight, 0, barHeight - filledHeight, barWidth, filledHeight, barWidth, barHeight);
        }
    }

    /**
     * The tooltip pass is called last, so its tooltip covers everything super drew.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private String formatEnergy(long amount) {
        // Largest unit reached, one decimal, trailing .0 removed: 12,000 shows 12kFE, 12,340 shows
        // 12.3kFE and 999 shows 999FE.
        if (amount >= 1_000_000_000_000_000_000L) return String.format(Locale.US, "%.1fEFE", amount / 1_000_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000_000L) return String.format(Locale.US, "%.1fPFE", amount / 1_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000L) return String.format(Locale.US, "%.1fTFE", amount / 1_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000L) return String.format(Locale.US, "%.1fGFE", amount / 1_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000L) return String.format(Locale.US, "%.1fMFE", amount / 1_000_000.0).replace(".0", "");
        if (amount >= 1_000L) return String.format(Locale.US, "%.1fkFE", amount / 1_000.0).replace(".0", "");
        return amount + "FE";
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // The hover box mirrors the drawn bar's offsets and size, with exclusive right and bottom
        // edges.
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;

        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(this.f_96547_,
                    Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy)),
                    mouseX, mouseY);
        }
        // Super runs after the energy tooltip, so the inherited tooltip handling still takes
        // place.
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
