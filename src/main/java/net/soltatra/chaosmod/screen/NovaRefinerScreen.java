/*
 * Client-side screen for a refiner menu. It draws a textured background, a stability panel through
 * RefinerStabilityPanel, a progress strip and an energy bar that fills from the bottom up. It also
 * adds an I/O button that opens SideConfigScreen for the menu's block entity. m_88315_ draws the
 * background, calls super, then calls the m_280072_ override. That override adds tooltips for the
 * energy bar, the stability panel and a strip of upgrade sockets. The bar geometry (x+154, y+27,
 * 6x32) appears in both renderEnergyBar and m_280072_, so a change must be made in both.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class NovaRefinerScreen extends AbstractContainerScreen<NovaRefinerMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/void_refiner_gui.png");
    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/configuration.png");

    public NovaRefinerScreen(NovaRefinerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;

        // The origin is computed from f_96543_, f_96544_ and the panel size, and every method
        // below uses the same expression.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        Button configButton = Button.m_253074_(Component.m_237113_("I/O"), button -> {
            // Passing this gives SideConfigScreen the current screen along with the block entity.
            Minecraft.m_91087_().m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
        }).m_252987_(x, y, 24, 18).m_253136_();
        this.m_142416_(configButton);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // A white shader colour draws the texture untinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        // Stability comes from the menu, while demand is read straight from the block entity.
        RefinerStabilityPanel.draw(guiGraphics, this.f_96547_, x, y,
                this.f_97732_.getStability(), this.f_97732_.blockEntity.getStabilityDemand());
        this.renderProgressArrow(guiGraphics, x, y);
        this.renderEnergyBar(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        if (this.f_97732_.isCrafting()) {
            // Copies an 8-pixel-wide strip from u 176, v 0 of the same texture. Its height comes
            // from getScaledProgress, and nothing is drawn while the refiner is not crafting.
            guiGraphics.m_280218_(TEXTURE, x + 85, y + 30, 176, 0, 8, this.f_97732_.getScaledProgress());
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        final int EBAR_WIDTH = 6;
        final int EBAR_HEIGHT = 32;
        int barX = x + 154;
        int barY = y + 27;
        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
        // With a maximum of 0, nothing is drawn at all, not even the empty bar.
        if (maxEnergy == 0) return;
        // Truncates toward zero. For example, 500 of 1,000 gives 16 pixels, so the full texture's
        // lower 16 rows are drawn starting at barY+16.
        int scaledEnergy = (int)((double)energy / maxEnergy * EBAR_HEIGHT);
        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0, 0, EBAR_WIDTH, EBAR_HEIGHT, EBAR_WIDTH, EBAR_HEIGHT);
        if (scaledEnergy > 0) {
            // The full bar fills from the bottom up
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (EBAR_HEIGHT - scaledEnergy),
                    0, EBAR_HEIGHT - scaledEnergy, EBAR_WIDTH, scaledEnergy, EBAR_WIDTH, EBAR_HEIGHT);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private String formatEnergy(long energy) {
        return BigEnergyMath.formatEnergySmart(energy);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;
        // The hover box matches the drawn bar exactly, including the exclusive right and bottom
        // edges.
        if (mouseX >= barX && mouseX < barX + barWidth && mouseY >= barY && mouseY < barY + barHeight) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(this.f_96547_, Component.m_237110_("tooltip.chaosmod.energy_bar",
                    formatEnergy(energy), formatEnergy(maxEnergy)), mouseX, mouseY);
        }
        // This tooltip is drawn before super's and before the panel and socket tooltips.
        super.m_280072_(guiGraphics, mouseX, mouseY);
        RefinerStabilityPanel.tooltip(guiGraphics, this.f_96547_, this.f_97735_, this.f_97736_, mouseX, mouseY);
        int sockets = this.f_97735_ + 10, top = this.f_97736_ + 46;
        // The socket strip is 70x12 at offset (10, 46). Upgrade tooltips are built from the block
        // entity's item handler, the count 3 and the stability demand.
        if (mouseX >= sockets && mouseX < sockets + 70 && mouseY >= top && mouseY < top + 12)
            MachineUi.upgradeTooltip(guiGraphics, this.f_96547_, this.f_97732_.blockEntity.getItemHandler(), 3,
                    this.f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);
    }
}
