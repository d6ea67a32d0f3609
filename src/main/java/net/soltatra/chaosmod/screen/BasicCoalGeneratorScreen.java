/*
 * Container screen for the coal generator menu. It draws a fixed background and a 6×32 energy bar
 * at offset (154, 27). It shows a stored/maximum energy tooltip while the cursor is over that bar.
 * It adds an "I/O" button that opens SideConfigScreen for the menu's block entity. Energy comes
 * from the block entity's long values on every draw. The layout matches AbstractBatteryScreen
 * apart from the details noted below.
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

public class BasicCoalGeneratorScreen extends AbstractContainerScreen<BasicCoalGeneratorMenu> {
    private static final ResourceLocation TEXTURE = 
        new ResourceLocation("chaosmod", "textures/gui/void_coal_generator_gui.png");
    private static final ResourceLocation ENERGY_EMPTY = 
        new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = 
        new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public BasicCoalGeneratorScreen(BasicCoalGeneratorMenu pMenu, Inventory pPlayerInventory, Component pTitle) {
        super(pMenu, pPlayerInventory, pTitle);
        this.f_97726_ = 176; // Width
        this.f_97727_ = 166; // Height
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The 20×18 button is placed 22 left of f_97735_ and 4 below f_97736_, rather than at the
        // computed origin as on the battery screen.
        m_142416_(Button.m_253074_(
            Component.m_237113_("I/O"),
            button -> f_96541_.m_91152_(
                new SideConfigScreen(f_97732_.blockEntity, this)))
            .m_252987_(f_97735_ - 22, f_97736_ + 4, 20, 18)
            .m_253136_());

    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, TEXTURE);
        
        // Same halving as the battery screen: 320 and 176 give x = 72.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        
        // 1. Render GUI background
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);
        
        // 2. Render energy bar
        renderEnergyBar(guiGraphics, x, y);
        
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;
    
        // Get energy values
        long energy = f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = f_97732_.blockEntity.getLongMaxEnergyStored();

        // Calculate filled height
        int filled = maxEnergy > 0 ? (int)((double)energy / maxEnergy * barHeight) : 0;
    
        // Render empty bar background
        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 
            0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);

        // Render filled portion from bottom up
        if (filled > 0) {
            // Starting 32 - filled pixels down, both on screen and at that v offset in the
            // texture, shows the bottom part of the full texture, so the fill rises from below.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filled),
                0.0F, barHeight - filled, barWidth, filled, barWidth, barHeight);
        }
    }

    /**
     * Uses the same unit steps as the battery screen: 2,500,000,000 gives "2.5GFE" and 3,000 gives
     * "3kFE". No separate Long.MAX_VALUE case exists, so that value lands in the EFE branch as
     * "9.2EFE".
     */
    private String formatEnergy(long amount) {
        if (amount >= 1_000_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fEFE", amount/1_000_000_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000_000_000L) {
            return String.format(Locale.US, "%.1fPFE", amount/1_000_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000_000L) {
            return String.format(Locale.US, "%.1fTFE", amount/1_000_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000_000) {
            return String.format(Locale.US, "%.1fGFE", amount/1_000_000_000.0).replace(".0", "");
        } else if (amount >= 1_000_000) {
            return String.format(Locale.US, "%.1fMFE", amount/1_000_000.0).replace(".0", "");
        } else if (amount >= 1_000) {
            return String.format(Locale.US, "%.1fkFE", amount/1_000.0).replace(".0", "");
        } else {
            return amount + "FE";
        }
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = (f_96543_ - f_97726_) / 2 + 154;
        int barY = (f_96544_ - f_97727_) / 2 + 27;
        int barWidth = 6;
        int barHeight = 32;

        // Checks the same half-open 6×32 box that renderEnergyBar draws. Both use offsets 154 and
        // 27 from the origin, so changing one means changing the other.
        if (mouseX >= barX && mouseX < barX + barWidth &&
            mouseY >= barY && mouseY < barY + barHeight) {

             long energy = f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = f_97732_.blockEntity.getLongMaxEnergyStored();
            
            guiGraphics.m_280557_(
                f_96547_,
                Component.m_237110_("tooltip.chaosmod.energy_bar",
                formatEnergy(energy),
                formatEnergy(maxEnergy)),
                mouseX,
                mouseY
            );
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Same order as the battery screen: m_280273_, then super, then the bar hover check last.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
