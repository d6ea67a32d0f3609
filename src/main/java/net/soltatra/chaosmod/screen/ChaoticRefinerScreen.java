/*
 * Draws the ChaoticRefinerMenu screen. It shows a centred background, a stability panel, a
 * progress arrow while crafting, and an energy bar that fills from the bottom. It also adds an
 * "I/O" button that opens SideConfigScreen. Each draw and hover test works out the centred origin
 * again from f_96543_/f_96544_ and f_97726_/f_97727_. Because of that, the bar rectangle in
 * m_280072_ must stay in step with renderEnergyBar.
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

public class ChaoticRefinerScreen extends AbstractContainerScreen<ChaoticRefinerMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/void_refiner_gui.png");

    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");

    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    private static final ResourceLocation CONFIG_BUTTON_TEXTURE =
        new ResourceLocation("chaosmod", "textures/gui/configuration.png");

    public ChaoticRefinerScreen(ChaoticRefinerMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97731_  = 10000;
        this.f_97729_ = 10000;

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The button sits at the top-left corner of the centred background and is 24 by 18. Its
        // handler gives SideConfigScreen the menu's block entity and this screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"),
                        btn -> Minecraft.m_91087_()
                                .m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this)))
                .m_252987_(x, y, 24, 18)
                .m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);

        // Centring example: with f_96543_ of 400 and f_97726_ of 176, x = (400 - 176) / 2 = 112.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        RefinerStabilityPanel.draw(guiGraphics, this.f_96547_, x, y,
                this.f_97732_.getStability(), this.f_97732_.blockEntity.getStabilityDemand());

        renderProgressArrow(guiGraphics, x, y);
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        // The strip is cut from u=176 of the background texture and is 8 wide. Its height comes
        // from getScaledProgress, so it grows downward from y+30.
        if(f_97732_.isCrafting()) {
            guiGraphics.m_280218_(TEXTURE, x + 85, y + 30, 176, 0, 8, f_97732_.getScaledProgress());
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        // Get energy values as longs
        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

        // With zero capacity nothing is drawn at all, not even the empty bar texture.
        if (maxEnergy == 0) return;  // Prevent division by zero

        // Calculate fill height using doubles for precision
        int filled = (int)((energy / (double)maxEnergy) * barHeight);

        // Render empty bar first
        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0, 0, barWidth, barHeight, barWidth, barHeight);

        // Render filled portion from bottom up
        if (filled > 0) {
            // When filled is 16, texture rows 16 to 31 are drawn from barY+16. Only the lower half
            // shows as full over the empty bar beneath.
            guiGraphics.m_280163_(ENERGY_FULL,
                    barX, barY + (barHeight - filled),  // Start Y at bottom
                    0, barHeight - filled,             // Texture Y offset
                    barWidth, filled,                  // Width/height to draw
                    barWidth, barHeight);              // Texture size
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // m_280273_ runs before super, so whatever it draws lies beneath. m_280072_ runs after, so
        // tooltips land on top.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Picks the largest unit whose threshold the amount reaches, formats it to one decimal and
     * strips ".0". For example, 1,500,000 gives "1.5MFE", 2,000,000 gives "2MFE" and 999,999
     * rounds to "1000kFE". Amounts below 1,000, including negatives, print raw, such as "999FE".
     */
    private String formatEnergy(long amount) {
        if (amount >= 1_000_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fEFE", amount / 1_000_000_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fPFE", amount / 1_000_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000_000L) {
            return String.format(Locale.US, "%.1fTFE", amount / 1_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000) {
            return String.format(Locale.US, "%.1fGFE", amount / 1_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000) {
            return String.format(Locale.US, "%.1fMFE", amount / 1_000_000.0).replace(".0", "");
        } else if (amount >= 1_000) {
            return String.format(Locale.US, "%.1fkFE", amount / 1_000.0).replace(".0", "");
        }
        return amount + "FE";
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = (f_96543_ - f_97726_)/2 + 154;
        int barY = (f_96544_ - f_97727_)/2 + 27;

        // Uses the same 6 by 32 rectangle that renderEnergyBar draws. Capacity is not checked
        // here, so the tooltip still appears when the bar itself is skipped.
        if(mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(f_96547_,
                    Component.m_237110_("tooltip.chaosmod.energy_bar",
                            formatEnergy(energy),
                            formatEnergy(maxEnergy)),
                    mouseX, mouseY);
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
        // The stability panel and the upgrade area test against f_97735_ and f_97736_ rather than
        // the origin computed above.
        RefinerStabilityPanel.tooltip(guiGraphics, this.f_96547_, this.f_97735_, this.f_97736_, mouseX, mouseY);
        // A 70 by 12 region at offset (10, 46) asks MachineUi for a tooltip built from the item
        // handler, 3 and the stability demand.
        if (mouseX >= f_97735_ + 10 && mouseX < f_97735_ + 80 && mouseY >= f_97736_ + 46 && mouseY < f_97736_ + 58) {
            net.soltatra.chaosmod.screen.MachineUi.upgradeTooltip(guiGraphics, this.f_96547_,
                    this.f_97732_.blockEntity.getItemHandler(), 3,
                    this.f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);
        }
    }
}
