/*
 * Builds the refiner panel from two sources: the menu's synced data gives progress and stability,
 * and the client block entity gives energy, stability demand and the item handler. m_7286_ draws
 * its pieces in order, so each later piece lands over the earlier ones. m_280072_ tests its hover
 * areas one after another, and several tooltips can be issued in one frame.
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

/**
 * Screen for the darklight refiner menu. It draws the background, stability panel, progress arrow
 * and energy bar, and shows hover text for the bar, the stability panel and the upgrade area.
 */
public class DarklightRefinerScreen extends AbstractContainerScreen<DarklightRefinerMenu>
{
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod" ,"textures/gui/void_refiner_gui.png");
    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod","textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");
    private static final ResourceLocation CONFIG_BUTTON_TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/configuration.png");

    public DarklightRefinerScreen(DarklightRefinerMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        this.f_97731_ = 10000;
        this.f_97729_ = 10000;

        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;

        // The button uses the same centering as m_7286_, so the 24 by 18 button sits on the
        // panel's top-left corner. Closing SideConfigScreen reopens this screen as its parent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"),
                button -> Minecraft.m_91087_().m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this)))
                .m_252987_(x, y, 24, 18)
                .m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY)
    {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        // Stability comes from data slot 2 of the menu and demand from the block entity. Drawing
        // the panel after the texture keeps its frames on top, and the menu places the flux and
        // module slots on those frames.
        RefinerStabilityPanel.draw(guiGraphics, this.f_96547_, x, y, this.f_97732_.getStability(), this.f_97732_.blockEntity.getStabilityDemand());

        renderProgressArrow(guiGraphics, x, y);
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y)
    {
        // isCrafting is true only while progress is above zero, so an idle machine draws no arrow.
        if(this.f_97732_.isCrafting())
        {
            // Copies an 8 px wide strip from u 176 of the same texture, as tall as
            // getScaledProgress returns. For example, progress 50 of 100 gives 50 * 26 / 100 = 13
            // px, growing downward from y + 30.
            guiGraphics.m_280218_(TEXTURE, x + 85, y + 30, 176, 0, 8, this.f_97732_.getScaledProgress());
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y)
    {
        int barX = x + 154;
        int barY = y + 27;
        int barWidth = 6;
        int barHeight = 32;

        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();

        if (maxEnergy == 0) return;

        int filledHeight = (int) (((double) energy / maxEnergy) * barHeight);

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);
        if (filledHeight > 0)
        {
            // 250 of 1000 fills 0.25 * 32 = 8 px. It is drawn from barY + 24 with the texture
            // taken from row 24, so only the bottom quarter shows.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filledHeight), 0.0F, barHeight - filledHeight, barWidth, filledHeight, barWidth, barHeight);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta)
    {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private String formatEnergy(long energy)
    {
        // Each branch divides by an exact double power of ten. For example, 3_000_000_000 gives
        // "3.0GFE", which is cut to "3GFE", while 4_500_000 keeps "4.5MFE".
        if (energy >= 1_000_000_000_000_000_000L)  return String.format(Locale.US,"%.1fEFE", energy / 1e18).replace(".0", "");
        else if (energy >= 1_000_000_000_000_000L) return String.format(Locale.US,"%.1fPFE", energy / 1e15).replace(".0", "");
        else if (energy >= 1_000_000_000_000L)     return String.format(Locale.US,"%.1fTFE", energy / 1e12).replace(".0", "");
        else if (energy >= 1_000_000_000L)         return String.format(Locale.US,"%.1fGFE", energy / 1e9).replace(".0", "");
        else if (energy >= 1_000_000L)             return String.format(Locale.US,"%.1fMFE", energy / 1e6).replace(".0", "");
        else if (energy >= 1_000L)                 return String.format(Locale.US,"%.1fkFE", energy / 1e3).replace(".0", "");
        return energy + "FE";
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
        int barX = (this.f_96543_ - this.f_97726_) / 2 + 154;
        int barY = (this.f_96544_ - this.f_97727_) / 2 + 27;

        // Hover test for the 6 by 32 bar drawn by renderEnergyBar, with the right and bottom edges
        // excluded.
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32)
        {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long max    = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(this.f_96547_, Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(max)), mouseX, mouseY);
        }

        super.m_280072_(guiGraphics, mouseX, mouseY);
        // RefinerStabilityPanel.tooltip receives f_97735_ and f_97736_ as the panel origin and
        // works out its own hover areas from them.
        RefinerStabilityPanel.tooltip(guiGraphics, this.f_96547_, f_97735_, f_97736_, mouseX, mouseY);

        // Upgrade slot hover
        if (mouseX >= f_97735_ + 10 && mouseX < f_97735_ + 80 &&
                mouseY >= f_97736_ + 46 && mouseY < f_97736_ + 58)
                {
            // The 70 by 12 strip starting 10 px right and 46 px down covers the module row. The 3
            // is the handler index of the first module slot, and the menu binds handler slots 3 to
            // 5 as modules.
            MachineUi.upgradeTooltip(guiGraphics, this.f_96547_, this.f_97732_.blockEntity.getItemHandler(),
                    3, this.f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);
        }
    }
}
