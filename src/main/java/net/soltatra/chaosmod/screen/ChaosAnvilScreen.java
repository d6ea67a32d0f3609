/*
 * A container screen that draws up to twelve recipes as a clickable 4×3 grid. It also shows the
 * selected recipe's material counts against the inventory of f_96541_.f_91074_, an energy bar with
 * a hover tooltip, and a FORGE label that turns white when forging is allowed. The selected recipe
 * is held by the menu (f_97732_): a click sends the cell index through m_105208_, and drawing
 * reads getSelectedRecipeIndex back, so the highlight follows the menu rather than local state.
 * The grid geometry and the forge condition are each written out in more than one method and must
 * be changed together.
 */
package net.soltatra.chaosmod.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class ChaosAnvilScreen extends AbstractContainerScreen<ChaosAnvilMenu> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("chaosmod", "textures/gui/chaos_anvil_gui.png");
    private static final ResourceLocation ENERGY_EMPTY =
            new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
            new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    public ChaosAnvilScreen(ChaosAnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // A 256×256 panel matches the 256×256 texture size given in m_7286_, so the whole texture
        // is drawn once at its own scale.
        this.f_97726_ = 256;
        this.f_97727_ = 256;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The I/O button sits 22px left of the panel's edge (f_97735_) and hands SideConfigScreen
        // the block entity and this screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("I/O"), button -> {
            this.f_96541_.m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this));
        }).m_252987_(this.f_97735_ - 22, this.f_97736_ + 4, 20, 18).m_253136_());
        // Push the default labels off-screen
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // The call order is the layering order: m_280273_ first, then super, then the FORGE label
        // over it, then tooltips last so nothing covers them.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        renderForgeText(guiGraphics);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private void renderForgeText(GuiGraphics guiGraphics) {
        float scale = 0.6f;
        String text = "FORGE";
        // sel is -1 when no recipe is selected; the size check also keeps an index beyond the
        // current list from reaching get().
        int sel = this.f_97732_.getSelectedRecipeIndex();
        boolean canForge = false;

        if (sel != -1 && sel < this.f_97732_.getRecipes().size()) {
            canForge = hasAllMaterials(this.f_97732_.getRecipes().get(sel))
                    && this.f_97732_.blockEntity.getLongEnergyStored() >= 5000000000000000000L;
        }

        int color = canForge ? 0xFFFFFFFF : 0xFF444444;
        guiGraphics.m_280168_().m_85836_();
        // (217.5, 112) is the centre of the forge click box in m_6375_: (205+230)/2 and
        // (106+118)/2. The scale is applied after the translation, so the text shrinks about that
        // point.
        guiGraphics.m_280168_().m_252880_(this.f_97735_ + 217.5f, this.f_97736_ + 112f, 0);
        guiGraphics.m_280168_().m_85841_(scale, scale, scale);
        guiGraphics.m_280137_(this.f_96547_, text, 0, -4, color);
        guiGraphics.m_280168_().m_85849_();
    }

    private boolean hasAllMaterials(ChaosAnvilRecipe recipe) {
        // Materials count as present only when ChaosAnvilMenu.allocation returns non-null for this
        // player and recipe.
        return ChaosAnvilMenu.allocation(this.f_96541_.f_91074_, recipe) != null;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, TEXTURE);
        int x = this.f_97735_;
        int y = this.f_97736_;
        guiGraphics.m_280163_(TEXTURE, x, y, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 256, 256);

        int selectedIndex = this.f_97732_.getSelectedRecipeIndex();
        if (selectedIndex != -1 && selectedIndex < this.f_97732_.getRecipes().size()) {
            // The requirement rows sit low on the panel, starting 122px down; they are skipped
            // when nothing valid is selected.
            renderRequirements(guiGraphics, x + 13, y + 122, this.f_97732_.getRecipes().get(selectedIndex));
        }
        renderRecipeGrid(guiGraphics, x + 11, y + 7);
        // The energy bar is drawn after the texture so that it lands on top of the panel art.
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 215;
        int barY = y + 128;
        int barWidth = 6;
        int barHeight = 32;
        long energy = this.f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
        // A zero maximum returns before the division, leaving no bar at all rather than a
        // NaN-sized one.
        if (maxEnergy == 0) return;

        // Doing the division in double avoids long overflow. Example: energy at a quarter of the
        // maximum gives 0.25 × 32 = 8 rows. The cast truncates, so below 1/32 of the maximum
        // nothing fills.
        int filled = (int) ((double) energy / maxEnergy * barHeight);

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);
        if (filled > 0) {
            // Only the bottom filled rows of the full texture are drawn, from v = 32 − filled at
            // the matching y. With 8 rows that is v = 24 at barY + 24, so the bar rises from the
            // bottom.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filled), 0.0F, barHeight - filled, barWidth, filled, barWidth, barHeight);
        }
    }

    private String formatEnergy(long amount) {
        final long ONE_CE = 1_000_000_000_000_000_000L;

        // Values from ONE_CE / 100 (0.01 CE) upward use two decimals: 2.5 × 10^18 gives "2.50 CE".
        if (amount >= ONE_CE / 100L) {
            double ce = (double) amount / ONE_CE;
            return String.format(java.util.Locale.US, "%.2f CE", ce);
        }
        // Each lower tier keeps one decimal and then drops a trailing ".0". Example: 1,500,000
        // gives "1.5MFE", and 2,000,000 gives "2.0MFE", which becomes "2MFE".
        if (amount >= 1_000_000_000_000_000L) return String.format(java.util.Locale.US, "%.1fPFE", (double) amount / 1_000_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000_000L) return String.format(java.util.Locale.US, "%.1fTFE", (double) amount / 1_000_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000_000L) return String.format(java.util.Locale.US, "%.1fGFE", (double) amount / 1_000_000_000.0).replace(".0", "");
        if (amount >= 1_000_000L) return String.format(java.util.Locale.US, "%.1fMFE", (double) amount / 1_000_000.0).replace(".0", "");
        if (amount >= 1_000L) return String.format(java.util.Locale.US, "%.1fkFE", (double) amount / 1_000.0).replace(".0", "");
        return amount + "FE";
    }

    private void renderRecipeGrid(GuiGraphics guiGraphics, int x, int y) {
        List<ChaosAnvilRecipe> recipes = this.f_97732_.getRecipes();
        // Cells are 18px with four per row, and the list is capped at 12. Example: i = 5 gives col
        // 1, row 1, so the cell is at (x+18, y+18). m_6375_ and m_280072_ copy this layout for hit
        // testing.
        for (int i = 0; i < recipes.size() && i < 12; i++) {
            int col = i % 4;
            int row = i / 4;
            int slotX = x + col * 18;
            int slotY = y + row * 18;

            guiGraphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF777777);
            guiGraphics.m_280480_(recipes.get(i).m_8043_(this.f_96541_.f_91073_.m_9598_()), slotX + 1, slotY + 1);

            if (i == this.f_97732_.getSelectedRecipeIndex()) {
                // With the depth test off, the translucent white overlay draws over the item icon
                // just rendered in that cell.
                RenderSystem.disableDepthTest();
                guiGraphics.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0x50FFFFFF);
                RenderSystem.enableDepthTest();
            }
        }
    }

    private void renderRequirements(GuiGraphics guiGraphics, int x, int y, ChaosAnvilRecipe recipe) {
        // The extra ingredient takes a row 24px above the others, and only when the recipe needs
        // one. The remaining four form a 2×2 block, 100px between columns and 24px between rows.
        if (recipe.getExtraCount() > 0) drawReq(guiGraphics, x, y - 24, recipe.getExtra(), recipe.getExtraCount());
        drawReq(guiGraphics, x, y, recipe.getBars(), recipe.getBarCount());
        drawReq(guiGraphics, x + 100, y, recipe.getCores(), recipe.getCoreCount());
        drawReq(guiGraphics, x, y + 24, recipe.getStars(), recipe.getStarCount());
        drawReq(guiGraphics, x + 100, y + 24, recipe.getRealityCores(), recipe.getRealityCoreCount());
    }

    private void drawReq(GuiGraphics g, int x, int y, Ingredient ingredient, int req) {
        // The icon is the first stack listed by the ingredient. current is recounted from the
        // inventory on every frame.
        ItemStack stack = ingredient.m_43908_()[0];
        int current = countInInv(ingredient);
        // The count turns green once the inventory holds at least req, and red otherwise.
        int color = current >= req ? 0x00FF00 : 0xFF0000;
        g.m_280480_(stack, x, y);
        g.m_280056_(this.f_96547_, current + "/" + req, x + 18, y + 5, color, true);
    }

    private int countInInv(Ingredient ingredient) {
        int count = 0;
        // Stack sizes are summed over every matching stack, so items split across several slots
        // add up.
        for (ItemStack s : this.f_96541_.f_91074_.m_150109_().f_35974_) {
            if (ingredient.test(s)) {
                count += s.m_41613_();
            }
        }
        return count;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int mouseButton) {
        double relX = mouseX - this.f_97735_;
        double relY = mouseY - this.f_97736_;
        int gridX = 11, gridY = 7;
        List<ChaosAnvilRecipe> recipes = this.f_97732_.getRecipes();
        for (int i = 0; i < recipes.size() && i < 12; i++) {
            int col = i % 4;
            int row = i / 4;
            int slotX = gridX + col * 18;
            int slotY = gridY + row * 18;
            // Bounds are taken relative to the panel's corner, left and top inclusive, right and
            // bottom exclusive, so a pixel on a shared edge belongs to only one cell.
            if (relX >= slotX && relX < slotX + 18 && relY >= slotY && relY < slotY + 18) {
                // The recipe's grid index (0–11) is sent as the button id, which keeps it apart
                // from the forge id 100.
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, i);
                this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                return true;
            }
        }
        // Forge button; button id 100 triggers forging on the server side
        if (relX >= 205 && relX <= 230 && relY >= 106 && relY <= 118) {
            int sel = this.f_97732_.getSelectedRecipeIndex();
            // Even inside the box, the request is sent only under the same condition that turns
            // the label white.
            if (sel != -1 && sel < recipes.size() && hasAllMaterials(recipes.get(sel)) && this.f_97732_.blockEntity.getLongEnergyStored() >= 5000000000000000000L) {
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, 100);
                return true;
            }
        }
        // Clicks that hit no cell and do not forge go on to the default container handling.
        return super.m_6375_(mouseX, mouseY, mouseButton);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = this.f_97735_ + 215;
        int barY = this.f_97736_ + 128;

        // The hover box repeats renderEnergyBar's geometry: offset (215, 128), 6 wide, 32 tall.
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = this.f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = this.f_97732_.blockEntity.getLongMaxEnergyStored();
            Component energyText = Component.m_237110_("tooltip.chaosmod.energy_bar", formatEnergy(energy), formatEnergy(maxEnergy));
            guiGraphics.m_280557_(this.f_96547_, energyText, mouseX, mouseY);
        }

        double relX = mouseX - this.f_97735_;
        double relY = mouseY - this.f_97736_;
        int gridX = 11, gridY = 7;
        List<ChaosAnvilRecipe> recipes = this.f_97732_.getRecipes();
        for (int i = 0; i < recipes.size() && i < 12; i++) {
            int col = i % 4;
            int row = i / 4;
            int slotX = gridX + col * 18;
            int slotY = gridY + row * 18;
            if (relX >= slotX && relX < slotX + 18 && relY >= slotY && relY < slotY + 18) {
                // A hovered grid cell shows the tooltip for the item that recipe produces.
                guiGraphics.m_280153_(this.f_96547_, recipes.get(i).m_8043_(this.f_96541_.f_91073_.m_9598_()), mouseX, mouseY);
            }
        }
        super.m_280072_(guiGraphics, mouseX, mouseY);
    }
}
