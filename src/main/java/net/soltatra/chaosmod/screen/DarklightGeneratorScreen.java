/*
 * Draws the darklight generator panel from TEXTURE at 176 by 166, plus an energy bar and its hover
 * text. The fill and the two amounts are read from the menu's block entity on every frame. The bar
 * rectangle is worked out separately in renderEnergyBar and m_280072_, so both must change
 * together. The I/O button passes this screen as parent to SideConfigScreen, and closing that
 * screen reopens this one.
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

public class DarklightGeneratorScreen extends AbstractContainerScreen<DarklightGeneratorMenu>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("chaosmod", "textures/gui/energy.png");
    private static final ResourceLocation ENERGY_EMPTY = new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public DarklightGeneratorScreen(DarklightGeneratorMenu pMenu, Inventory pPlayerInventory, Component pTitle)
    {
        super(pMenu, pPlayerInventory, pTitle);
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        // The button sits 22 px left of f_97735_ and 4 px below f_97736_. The click hands the same
        // block entity and this screen to SideConfigScreen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button ->
        {
            this.f_96541_.m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
        }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 4, 20, 18).m_253136_());

        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY)
    {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y)
    {
        int energyBarX = x + 154;
        int energyBarY = y + 27;
        int height = 32;
        int width = 6;

        long energyStored = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

        // A zero capacity would divide by zero below, so nothing is drawn, not even the empty bar.
        if (maxEnergy == 0)
        {
            return;
        }

        // The fill is truncated to whole pixels: 500 of 1000 stored gives 0.5 * 32 = 16, while 30
        // of 1000 gives 0.96 and draws no fill.
        int barHeight = (int)(((double)energyStored / maxEnergy) * height);

        guiGraphics.m_280163_(ENERGY_EMPTY, energyBarX, energyBarY, 0, 0, width, height, width, height);
        if (barHeight > 0)
        {
            // The full texture is drawn from row height - barHeight down to the bottom, so the bar
            // grows upward: 16 px of fill starts 16 px down, at v 16, and covers the lower half.
            guiGraphics.m_280163_(ENERGY_FULL, energyBarX, energyBarY + (height - barHeight), 0, height - barHeight, width, barHeight, width, height);
        }
    }

    private String formatEnergy(long fe)
    {
        // Picks the largest unit the value reaches, keeps one decimal, then drops ".0". For
        // example, 1_500 gives "1.5kFE", 2_000_000 gives "2.0MFE" and then "2MFE", and anything
        // under 1_000 prints as a plain count such as "999FE".
        if (fe >= 1_000_000_000_000_000_000L) return String.format(Locale.US, "%.1fEFE", fe / 1_000_000_000_000_000_000.0).replace(".0", "");
        if (fe >= 1_000_000_000_000_000L) return String.format(Locale.US, "%.1fPFE", fe / 1_000_000_000_000_000.0).replace(".0", "");
        if (fe >= 1_000_000_000_000L) return String.format(Locale.US, "%.1fTFE", fe / 1_000_000_000_000.0).replace(".0", "");
        if (fe >= 1_000_000_000L) return String.format(Locale.US, "%.1fGFE", fe / 1_000_000_000.0).replace(".0", "");
        if (fe >= 1_000_000L) return String.format(Locale.US, "%.1fMFE", fe / 1_000_000.0).replace(".0", "");
        if (fe >= 1_000L) return String.format(Locale.US, "%.1fkFE", fe / 1_000.0).replace(".0", "");
        return fe + "FE";
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta)
    {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
        int energyBarX = (f_96543_ - f_97726_) / 2 + 154;
        int energyBarY = (f_96544_ - f_97727_) / 2 + 27;
        int width = 6;
        int height = 32;

        // This is the same 6 by 32 rectangle that renderEnergyBar draws, with the right and bottom
        // edges excluded, so the hover area matches the bar exactly.
        if (mouseX >= energyBarX && mouseX < energyBarX + width && mouseY >= energyBarY && mouseY < energyBarY + height)
        {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(this.f_96547_, Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy)), mouseX, mouseY);
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
