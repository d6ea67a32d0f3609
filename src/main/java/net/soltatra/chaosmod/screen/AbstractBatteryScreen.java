/*
 * Base screen for battery menus. It draws a background texture that each subclass supplies and a
 * 6×32 energy bar at offset (154, 27). When the cursor is over that bar it shows a tooltip with
 * stored and maximum energy. It also adds an "I/O" button that opens SideConfigScreen for the
 * menu's block entity. The bar and the tooltip read the block entity's long energy values on every
 * draw, so both follow whatever that entity reports.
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

public abstract class AbstractBatteryScreen<T extends AbstractBatteryMenu<?>> extends AbstractContainerScreen<T> {
    private static final ResourceLocation ENERGY_EMPTY = new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL = new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE = new ResourceLocation("chaosmod", "textures/gui/configuration.png");
    /**
     * Background drawn at the computed origin. Subclasses pass their own texture, as
     * BasicBatteryScreen does.
     */
    private final ResourceLocation texture;
    
    protected AbstractBatteryScreen(T menu, Inventory playerInventory, Component title, ResourceLocation texture) {
        super(menu, playerInventory, title);
        this.texture = texture;
        this.f_97726_ = 176;
        this.f_97727_ = 166;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Move the title and inventory labels off-screen
        f_97731_ = 10000;
        f_97729_ = 10000;

        // Halves the leftover space: with f_96543_ = 320 and f_97726_ = 176, x = 72. The 24×18
        // button sits at this origin.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        
        // Pressing the button replaces this screen with SideConfigScreen and hands it the menu's
        // block entity and this screen.
        m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button -> {
            Minecraft.m_91087_().m_91152_(new SideConfigScreen(
                ((AbstractBatteryMenu<?>)f_97732_).blockEntity, this));
        })
        .m_252987_(x, y, 24, 18)
        .m_253136_());
    }
    
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        // Resets the shader colour to opaque white before drawing, so earlier colour state does
        // not tint the background.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, texture);
        
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        
        guiGraphics.m_280218_(texture, x, y, 0, 0, f_97726_, f_97727_);
        renderEnergyBar(guiGraphics, x, y);
    }
    
    /**
     * Draws the whole empty bar, then overlays the full texture from the bottom in proportion to
     * stored over max. The offsets and the 6×32 size must stay the same as the hover box in
     * m_280072_.
     */
    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        long energy = ((AbstractBatteryMenu<?>)f_97732_).blockEntity.getLongEnergyStored();
        long maxEnergy = ((AbstractBatteryMenu<?>)f_97732_).blockEntity.getLongMaxEnergyStored();
    
        // With zero or negative capacity nothing is drawn, not even the empty bar, and the
        // division below never sees zero.
        if (maxEnergy <= 0) return;

        // Calculate proportional height with safety checks
        int filled = (int)((double)energy / maxEnergy * barHeight);
        // Clamps to 0..32: 2000 of 1000 would give 64 and becomes 32, and negative energy becomes
        // 0.
        filled = Math.max(0, Math.min(barHeight, filled));

         // Render empty bar
        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 
         0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);

        // Render filled portion only if > 0
        if (filled > 0) {
            // Example: 500 of 1000 gives filled 16. Drawing then starts 16 pixels down, both on
            // screen and at v 16 in the texture, which covers the lower half.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filled), 
            0.0F, barHeight - filled, barWidth, filled, barWidth, barHeight);
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // m_280273_ runs first, then super, then the bar hover check, so the tooltip call comes
        // after everything super draws.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    /**
     * Picks the largest unit the amount reaches, prints one decimal and drops ".0": 1,500,000
     * gives "1.5MFE", 2,000,000 gives "2MFE", and 999 gives "999FE". Long.MAX_VALUE gives
     * "Infinite FE".
     */
    private String formatEnergy(long amount) {
        if (amount == Long.MAX_VALUE) return "Infinite FE";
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
    
        // Half-open box: a cursor at barX + 6 or barY + 32 is outside, which matches the drawn
        // 6×32 area.
        if (mouseX >= barX && mouseX < barX + barWidth && 
            mouseY >= barY && mouseY < barY + barHeight) {
    
            long energy = ((AbstractBatteryMenu<?>)f_97732_).blockEntity.getLongEnergyStored();
            long maxEnergy = ((AbstractBatteryMenu<?>)f_97732_).blockEntity.getLongMaxEnergyStored();
        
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
}
