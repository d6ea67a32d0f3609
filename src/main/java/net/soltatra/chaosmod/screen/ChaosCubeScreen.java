/*
 * A container screen whose only custom drawing is an energy bar over a 176×166 panel, plus a
 * tooltip giving stored and maximum energy and an I/O button that opens SideConfigScreen. The
 * panel is centred here from f_96543_ and f_96544_, and the tooltip's hover box repeats that
 * centring, so the two must change together.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ChaosCubeScreen extends AbstractContainerScreen<ChaosCubeMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/energy.png");
    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public ChaosCubeScreen(ChaosCubeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 176×166 is also the region of the texture copied in m_7286_.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button is placed 22px left of f_97735_ even though m_7286_ computes its own centred
        // x.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button -> {
            this.f_96541_.m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
        }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 4, 20, 18).m_253136_());
        // Push the default labels off-screen
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // The shader colour is reset to opaque white so that no tint left over from earlier
        // drawing reaches the panel.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // This centres the panel; for example, a width of 400 gives (400 − 176) / 2 = 112.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;
        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
        // Returning on a zero maximum avoids dividing by zero and leaves the bar undrawn.
        if (maxEnergy == 0) return;

        // Example: a stored amount at half the maximum gives 0.5 × 32 = 16 filled rows; the cast
        // truncates any fraction.
        int filled = (int) ((double) energy / maxEnergy * barHeight);

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);
        if (filled > 0) {
            // The filled part is cut from the bottom of the full texture (v = 32 − filled), so the
            // bar grows upward.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filled), 0.0F, barHeight - filled, barWidth, filled, barWidth, barHeight);
        }
    }

    private String formatEnergy(long amount) {
        final long ONE_CE = 1_000_000_000_000_000_000L;

        // This has the same tiers as the anvil screen: from 0.01 CE upward it shows two decimals,
        // and lower tiers drop a trailing ".0", so 3,000 becomes "3kFE".
        if (amount >= ONE_CE / 100L) {
            double ce = (double) amount / ONE_CE;
            return String.format(java.util.Locale.US, "%.2f CE", ce);
        }
        if (amount >= 1_000_000_000_000_000L) return String.format(java.util.Locale.US, "%.1fPFE", (double) amount / 1_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000L) return String.format(java.util.Locale.US, "%.1fTFE", (double) amount / 1_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000L) return String.format(java.util.Locale.US, "%.1fGFE", (double) amount / 1_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000L) return String.format(java.util.Locale.US, "%.1fMFE", (double) amount / 1_000_000.0).replace(".0", "");
        if (amount >= 1_000L) return String.format(java.util.Locale.US, "%.1fkFE", (double) amount / 1_000.0).replace(".0", "");
        return amount + "FE";
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        // The tooltip is drawn after super so it stays above the panel and slots.
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // This is the bar's corner, worked out from the same centring plus the (154, 27) offset
        // used in renderEnergyBar.
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            Component energyText = Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy));
            guiGraphics.m_280557_(this.f_96547_, energyText, mouseX, mouseY);
        }
        // super still runs afterwards, so any tooltip it draws is added after the energy one.
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
