/*
 * Draws and drives the client-side panel of a processing machine, reading every value to show from
 * the menu f_97732_ and its blockEntity: the input slots for the machine's kind, the selected
 * recipe's output, the stability gauge, the energy bar and the progress arrow. Buttons and clicks
 * on the output box change nothing locally and only send ids to the server through send (1 toggles
 * the filter, 2 goes back a recipe, 3 goes forward). What they change reaches the screen on later
 * frames, when the toggle label, borders and ghost items are redrawn from synced state. Drawing,
 * tooltips and clicks each test fixed pixel offsets from the panel corner, so moving an element
 * means changing all three places.
 */
package net.soltatra.chaosmod.machine;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.screen.MachineUi;
import net.soltatra.chaosmod.screen.SideConfigScreen;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Holds no machine state of its own; the three button fields exist only so m_7286_ can relabel the
 * toggle each frame.
 */
public class ProcessingMachineScreen extends AbstractContainerScreen<ProcessingMachineMenu> {
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("chaosmod", "textures/gui/basic_refiner_gui.png");
    private static final ResourceLocation ENERGY_EMPTY =
        new ResourceLocation("chaosmod", "textures/gui/empty_energy_bar.png");
    private static final ResourceLocation ENERGY_FULL =
        new ResourceLocation("chaosmod", "textures/gui/full_energy_bar.png");

    private Button filterToggleBtn;
    private Button filterPrevBtn;
    private Button filterNextBtn;

    public ProcessingMachineScreen(ProcessingMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /** Sends a menu button click with the given id to the server. */
    private void send(int id) {
        // Both references are checked before the call, so a click that arrives when either is null
        // is dropped without an error.
        if (f_96541_ != null && f_96541_.f_91072_ != null) {
            // Sends the id together with f_97732_.f_38840_, so the server knows which open menu
            // the click belongs to.
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        f_97731_ = 10000;
        f_97729_ = 10000;
        // x and y are the panel's top-left corner, with the texture drawn at f_97726_ by f_97727_.
        // Every button offset below is taken from this same origin, which m_7286_ and m_6375_ also
        // compute.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        // I/O side config — top-left (y+6..y+19).
        m_142416_(Button.m_253074_(Component.m_237113_("I/O"), b ->
            Minecraft.m_91087_().m_91152_(new SideConfigScreen(this.f_97732_.blockEntity, this))
        ).m_252987_(x + 7, y + 6, 19, 13).m_253136_());

        // Filter toggle — same row. Routed server-side.
        filterToggleBtn = m_142416_(Button.m_253074_(Component.m_237113_("OFF"), b -> send(1))
            .m_252987_(x + 28, y + 6, 20, 13).m_253136_());
        // Recipe cycle — flank the OUTPUT box (x+18..x+36, y+22..y+40). The buttons
        // must not overlap that box: clicks there are taken by m_6375_.
        filterPrevBtn = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> send(2))
            .m_252987_(x + 7, y + 22, 10, 18).m_253136_());
        // Prev spans x+7..x+17 and next spans x+39..x+49, so both stay outside the 18..36 box that
        // m_6375_ tests, leaving one and two pixel gaps.
        filterNextBtn = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> send(3))
            .m_252987_(x + 39, y + 22, 10, 18).m_253136_());
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, TEXTURE);

        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        // The full panel texture goes down first so the rectangles, items and bars drawn later sit
        // on top of it.
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);

        ProcessingMachineKind kind = f_97732_.blockEntity.kind;

        // Title row backdrop (x+50..x+106, y+9..y+28).
        guiGraphics.m_280509_(x + 50, y + 9, x + 106, y + 28, 0xFFC6C6C6);

        // INPUT slots at y+11. Only the kind's active slots are drawn.
        for (int sx : kind.inputSlotX()) MachineUi.slot(guiGraphics, x + sx, y + 11);
        // This slot frame is drawn for every kind, apart from the kind-dependent input loop above.
        MachineUi.slot(guiGraphics, x + 80, y + 59);

        // Sync the filter toggle label.
        boolean filterOn = f_97732_.isFilterEnabled();
        // The label is set from the menu's synced state on every frame, not in the click handler,
        // so it flips only after the server has applied the toggle.
        filterToggleBtn.m_93666_(Component.m_237113_(filterOn ? "ON" : "OFF"));

        // OUTPUT box slot at x+19, y+23.
        MachineUi.slot(guiGraphics, x + 19, y + 23);
        Recipe<?> currentRecipe = f_97732_.blockEntity.getFilterRecipe();
        if (currentRecipe != null) {
            // The output depends on the menu's effective tier, so the icon can change when the
            // tier changes even though the recipe stays the same.
            ItemStack output = ProcessingMachineEntity.getRecipeOutput(currentRecipe, f_97732_.getEffectiveTier());
            if (!output.m_41619_()) {
                guiGraphics.m_280480_(output, x + 19, y + 23);
                if (!filterOn) {
                    // When the filter is off, the 16x16 icon is shaded with a translucent black
                    // square to show that the recipe is selected but not enforced.
                    guiGraphics.m_280509_(x + 19, y + 23, x + 35, y + 39, 0x66000000);
                }
            }
        }

        // Selection border when filter is on
        if (filterOn) {
            // Draw a 1px border around the output slot area
            guiGraphics.m_280509_(x + 18, y + 22, x + 36, y + 23, 0xFF36988C); // Top
            // The four strips frame the 16x16 slot at 19..35 with a 1px ring: rows 22 and 39,
            // columns 18 and 35.
            guiGraphics.m_280509_(x + 18, y + 39, x + 36, y + 40, 0xFF36988C); // Bottom
            guiGraphics.m_280509_(x + 18, y + 23, x + 19, y + 39, 0xFF36988C); // Left
            guiGraphics.m_280509_(x + 35, y + 23, x + 36, y + 39, 0xFF36988C); // Right
        }

        // Upgrade slots (frame y+59..y+77, slots at y+60).
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.chaosmod.upgrades"),
                x + 10, y + 47, 0xFF404040, false);
        // Three frames 18px apart, each an 18x18 dark square with a 16x16 grey square inset by
        // 1px, so neighbouring frames touch.
        for (int sx : new int[]{10, 28, 46}) {
            guiGraphics.m_280509_(x + sx - 1, y + 59, x + sx + 17, y + 77, 0xFF373942);
            guiGraphics.m_280509_(x + sx, y + 60, x + sx + 16, y + 76, 0xFF909090);
        }

        // "Required" items rendered in the reserved input slots when the filter is on
        if (filterOn && currentRecipe != null) {
            List<Ingredient> ings = ProcessingMachineEntity.getRecipeIngredients(currentRecipe);
            int[] xs = kind.inputSlotX();
            // Loops over the kind's inputSlots but reserves only the first ings.size() of them, so
            // a two-slot kind running a one-ingredient recipe reserves only slot 0. This assumes
            // inputSlotX() has at least inputSlots entries.
            for (int i = 0; i < kind.inputSlots; i++) {
                if (i < ings.size()) {
                    // This slot is reserved by a recipe item, so it's "ghosted"
                    int sx = x + xs[i];
                    int sy = y + 11;
                    // Draw a border to show it's a reserved slot
                    guiGraphics.m_280509_(sx - 1, sy - 1, sx + 17, sy, 0xFF4EB89A); // Top
                    guiGraphics.m_280509_(sx - 1, sy + 16, sx + 17, sy + 17, 0xFF4EB89A); // Bottom
                    guiGraphics.m_280509_(sx - 1, sy, sx, sy + 16, 0xFF4EB89A); // Left
                    guiGraphics.m_280509_(sx + 16, sy, sx + 17, sy + 16, 0xFF4EB89A); // Right

                    // Input slot i is read from item handler index i, so this relies on the inputs
                    // occupying the handler's first slots in order.
                    ItemStack current = f_97732_.blockEntity.getItemHandler().getStackInSlot(i);
                    // A ghost is drawn only while the real slot is empty; an occupied reserved
                    // slot shows just the border around its real item.
                    if (current.m_41619_()) {
                        ItemStack[] matching = ings.get(i).m_43908_();
                        if (matching.length > 0) {
                            // Show a rotating item for the reserved slot to indicate the requirement
                            int itemIdx = (int) ((System.currentTimeMillis() / 1000) % matching.length);
                            ItemStack ghost = matching[itemIdx];
                            guiGraphics.m_280203_(ghost, sx, sy);
                            // The light overlay with alpha 0x88 fades the ghost so it can be told
                            // apart from a real item.
                            guiGraphics.m_280509_(sx, sy, sx + 16, sy + 16, 0x88C6C6C6); // Translucent light overlay
                        }
                    }
                }
            }
        }

        // Stability gauge (title row, right of the I/O block) — red when low.
        int stability = f_97732_.getStability();
        int demand = f_97732_.blockEntity.getStabilityDemand();
        // The dark inset runs from x+108 to x+168, and the fill track inside it runs from x+111 to
        // x+165 with 3px margins.
        guiGraphics.m_280509_(x + 108, y + 9, x + 168, y + 25, 0xFF303541); // dark inset
        // Stability is scaled on a 0..10000 range onto the 54px track, so 5000 fills 27px. The
        // fill turns red at 2500 and below.
        guiGraphics.m_280509_(x + 111, y + 12, x + 111 + (54 * stability / 10000),
                y + 22, stability > 2500 ? 0xFF36988C : 0xFFB44C60);
        // Integer division gives whole percent, so 5000 reads "50%" and 9999 reads "99%". x+138 is
        // the midpoint of the 111..165 track.
        guiGraphics.m_280653_(f_96547_, Component.m_237113_(stability / 100 + "%"), x + 138, y + 13, 0xFFFFFFFF);
        guiGraphics.m_280614_(f_96547_, Component.m_237110_("gui.chaosmod.demand_short", demand),
                x + 108, y + 31, 0xFF404040, false);

        // Stabilizer slot (right of the upgrade row).
        guiGraphics.m_280056_(f_96547_, "Stabilizer", x + 108, y + 47, 0xFF404040, false);
        // The stabilizer frame uses the same 18x18 dark and 16x16 grey pattern as the upgrade
        // frames.
        guiGraphics.m_280509_(x + 115, y + 59, x + 133, y + 77, 0xFF373942);
        guiGraphics.m_280509_(x + 116, y + 60, x + 132, y + 76, 0xFF909090);

        renderProgressArrow(guiGraphics, x, y);
        renderEnergyBar(guiGraphics, x, y);
    }

    private void renderProgressArrow(GuiGraphics guiGraphics, int x, int y) {
        if (f_97732_.isCrafting()) {
            // The arrow is cut from the texture at u=176, v=0, 8px wide, and its height is the
            // menu's scaled progress, so it grows downward. Nothing is drawn while the machine is
            // not crafting.
            guiGraphics.m_280218_(TEXTURE, x + 85, y + 30, 176, 0, 8, f_97732_.getScaledProgress());
        }
    }

    private void renderEnergyBar(GuiGraphics guiGraphics, int x, int y) {
        int barX = x + 160;
        int barY = y + 30;
        int barWidth = 6;
        int barHeight = 32;

        long energy = f_97732_.blockEntity.getLongEnergyStored();
        long maxEnergy = f_97732_.blockEntity.getLongMaxEnergyStored();
        // With a zero capacity the method returns before the empty bar is drawn, so the bar area
        // shows only the panel texture and the division below cannot divide by zero.
        if (maxEnergy == 0) return;

        // Dividing as doubles keeps the fraction and avoids integer truncation: 750 of 1000 gives
        // 0.75 × 32 = 24px.
        int filled = (int) ((double) energy / maxEnergy * barHeight);

        guiGraphics.m_280163_(ENERGY_EMPTY, barX, barY, 0.0F, 0.0F, barWidth, barHeight, barWidth, barHeight);

        if (filled > 0) {
            // Both the destination and the texture v start at barHeight - filled, so the fill
            // rises from the bottom. With 24px filled, drawing starts 8px down at v=8.
            guiGraphics.m_280163_(ENERGY_FULL, barX, barY + (barHeight - filled), 0.0F, barHeight - filled, barWidth, filled, barWidth, barHeight);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // The order matters: background first, then the panel and slots from super, then tooltips
        // last so they are drawn above everything else.
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    private String formatEnergy(long amount) {
        return BigEnergyMath.formatEnergySmart(amount);
    }

    @Override
    protected void m_280072_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int barX = f_97735_ + 160;
        int barY = f_97736_ + 30;
        // These bounds repeat renderEnergyBar's offsets (160, 30) and its 6x32 size, so the hover
        // area matches the drawn bar.
        if (mouseX >= barX && mouseX < barX + 6 && mouseY >= barY && mouseY < barY + 32) {
            long energy = f_97732_.blockEntity.getLongEnergyStored();
            long maxEnergy = f_97732_.blockEntity.getLongMaxEnergyStored();
            guiGraphics.m_280557_(f_96547_,
                Component.m_237110_("tooltip.chaosmod.energy_bar",
                    formatEnergy(energy), formatEnergy(maxEnergy)),
                mouseX, mouseY);
        }
        // Input slot tooltip (item tooltip plus reservation info) when hovering a filled input slot
        boolean handledInputSlotTooltip = false;
        // Runs only with the filter on, a non-null f_97734_, and m_6657_() true on it. The tooltip
        // combines that slot's own item lines with one reservation line.
        if (f_97732_.isFilterEnabled() && f_97734_ != null && f_97734_.m_6657_()) {
            Recipe<?> recipe = f_97732_.blockEntity.getFilterRecipe();
            if (recipe != null) {
                List<Ingredient> ings = ProcessingMachineEntity.getRecipeIngredients(recipe);
                int[] xs = f_97732_.blockEntity.kind.inputSlotX();
                for (int i = 0; i < f_97732_.blockEntity.kind.inputSlots; i++) {
                    int sx = f_97735_ + xs[i];
                    int sy = f_97736_ + 11;
                    if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                        List<Component> tip = new ArrayList<>(m_280553_(f_97734_.m_7993_()));
                        if (i < ings.size()) {
                            ItemStack[] matching = ings.get(i).m_43908_();
                            // The first matching stack names the ingredient, and "Item" is used
                            // when the ingredient lists no stacks.
                            String inName = matching.length > 0 ? matching[0].m_41786_().getString() : "Item";
                            tip.add(Component.m_237110_("gui.chaosmod.filter.reserved_slot", inName).m_130940_(ChatFormatting.GOLD));
                        } else {
                            tip.add(Component.m_237115_("gui.chaosmod.filter.unreserved_slot").m_130940_(ChatFormatting.GRAY));
                        }
                        guiGraphics.m_280666_(f_96547_, tip, mouseX, mouseY);
                        handledInputSlotTooltip = true;
                        // Stops at the first hovered input slot. The flag set just above
                        // suppresses both the default tooltip below and the reservation-only block
                        // at the end.
                        break;
                    }
                }
            }
        }

        // Fall back to the default slot tooltip unless an input slot was handled above.
        if (!handledInputSlotTooltip) {
            super.m_280072_(guiGraphics, mouseX, mouseY);
        }
        // Stabilizer, stability gauge and demand tooltips.
        String key = null;
        // Only the first matching region in this else-if chain gives a key. The label row
        // (y+46..58), gauge (y+10..25) and demand line (y+30..42) do not overlap vertically.
        if (mouseY >= f_97736_ + 46 && mouseY < f_97736_ + 58 && mouseX >= f_97735_ + 108 && mouseX < f_97735_ + 156)
            key = "gui.chaosmod.stabilizer_help";
        else if (mouseY >= f_97736_ + 10 && mouseY < f_97736_ + 25 && mouseX >= f_97735_ + 108 && mouseX < f_97735_ + 168)
            key = "gui.chaosmod.stability";
        else if (mouseY >= f_97736_ + 30 && mouseY < f_97736_ + 42 && mouseX >= f_97735_ + 108 && mouseX < f_97735_ + 156)
            key = "tooltip.chaosmod.machine_demand";
        // A single translation key is shown, chosen by the region above.
        if (key != null)
            guiGraphics.m_280557_(f_96547_, Component.m_237115_(key), mouseX, mouseY);
        // Upgrade slot tooltips.
        if (mouseX >= f_97735_ + 8 && mouseX < f_97735_ + 64 && mouseY >= f_97736_ + 46 && mouseY < f_97736_ + 58)
            MachineUi.upgradeTooltip(guiGraphics, f_96547_, f_97732_.blockEntity.getItemHandler(),
                f_97732_.blockEntity.kind.moduleFirstSlot(), f_97732_.blockEntity.getStabilityDemand(), mouseX, mouseY);

        // These bounds equal the filter toggle button's 20x13 rectangle at x+28, y+6.
        if (mouseX >= f_97735_ + 28 && mouseX < f_97735_ + 48 && mouseY >= f_97736_ + 6 && mouseY < f_97736_ + 19) {
            boolean filterOn = f_97732_.isFilterEnabled();
            List<Component> tip = new ArrayList<>();
            tip.add(Component.m_237115_(filterOn ? "gui.chaosmod.filter.status_on" : "gui.chaosmod.filter.status_off")
                .m_130940_(filterOn ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            tip.add(Component.m_237115_("gui.chaosmod.filter.toggle_tip").m_130940_(ChatFormatting.DARK_GRAY));
            guiGraphics.m_280666_(f_96547_, tip, mouseX, mouseY);
        }
        // Filter tooltip over the recipe cycle buttons and the output box.
        if (mouseX >= f_97735_ + 7 && mouseX < f_97735_ + 49
            && mouseY >= f_97736_ + 22 && mouseY < f_97736_ + 40) {
            // This region covers both cycle buttons and the output box between them, x+7..x+49 by
            // y+22..y+40.
            Recipe<?> recipe = f_97732_.blockEntity.getFilterRecipe();
            boolean filterOn = f_97732_.isFilterEnabled();
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237115_(filterOn ? "gui.chaosmod.filter.status_on" : "gui.chaosmod.filter.status_off")
                .m_130940_(filterOn ? ChatFormatting.GREEN : ChatFormatting.GRAY));

            if (recipe != null) {
                ItemStack output = ProcessingMachineEntity.getRecipeOutput(recipe, f_97732_.getEffectiveTier());
                tooltip.add(Component.m_237110_("gui.chaosmod.filter.recipe", output.m_41786_().getString()).m_130940_(ChatFormatting.WHITE));
                List<Ingredient> ings = ProcessingMachineEntity.getRecipeIngredients(recipe);
                List<Integer> counts = ProcessingMachineEntity.getRecipeIngredientCounts(recipe);
                tooltip.add(Component.m_237115_("gui.chaosmod.filter.requires").m_130940_(ChatFormatting.YELLOW));
                // Adds one line per ingredient with a 1-based slot number. The count falls back to
                // 1 when the counts list is shorter, so an ingredient with count 2 at index 0
                // reads "Name x2 (Slot 1)".
                for (int i = 0; i < ings.size(); i++) {
                    ItemStack[] matching = ings.get(i).m_43908_();
                    String inName = matching.length > 0 ? matching[0].m_41786_().getString() : "Item";
                    int count = (i < counts.size()) ? counts.get(i) : 1;
                    tooltip.add(Component.m_237113_("  \u2022 ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(inName + " x" + count).m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_(" (Slot " + (i + 1) + ")").m_130940_(ChatFormatting.DARK_GRAY)));
                }
            }

            // The cycle hint is added even when no recipe is selected, in which case only the
            // status line comes before it.
            tooltip.add(Component.m_237115_("gui.chaosmod.filter.tip_cycle").m_130940_(ChatFormatting.DARK_GRAY));
            guiGraphics.m_280666_(f_96547_, tooltip, mouseX, mouseY);
        }

        // Hover tooltip for input slots — show recipe requirements
        if (!handledInputSlotTooltip && f_97732_.isFilterEnabled()) {
            Recipe<?> recipe = f_97732_.blockEntity.getFilterRecipe();
            if (recipe != null) {
                List<Ingredient> ings = ProcessingMachineEntity.getRecipeIngredients(recipe);
                int[] xs = f_97732_.blockEntity.kind.inputSlotX();
                for (int i = 0; i < f_97732_.blockEntity.kind.inputSlots; i++) {
                    int sx = f_97735_ + xs[i];
                    int sy = f_97736_ + 11;
                    if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                        if (i < ings.size()) {
                            ItemStack[] matching = ings.get(i).m_43908_();
                            String inName = matching.length > 0 ? matching[0].m_41786_().getString() : "Item";
                            guiGraphics.m_280557_(f_96547_,
                                Component.m_237110_("gui.chaosmod.filter.reserved_slot", inName).m_130940_(ChatFormatting.GOLD),
                                mouseX, mouseY);
                        } else {
                            guiGraphics.m_280557_(f_96547_,
                                Component.m_237115_("gui.chaosmod.filter.unreserved_slot").m_130940_(ChatFormatting.GRAY),
                                mouseX, mouseY);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The origin is recomputed the same way as in m_7856_ and m_7286_, so the box test matches
        // the drawn box.
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;

        // Click over the OUTPUT box (x+18..x+36, y+22..y+40) to cycle the recipe:
        // right → prev (2), any other button → next (3). Elsewhere fall back to default so slot clicks still work.
        if (mouseX >= x + 18 && mouseX <= x + 36 && mouseY >= y + 22 && mouseY <= y + 40) {
            // Button 1 sends 2 (previous recipe), and any other button, including 0 and 2, sends 3
            // (next recipe).
            send(button == 1 ? 2 : 3);
            // Returning true consumes the click, so super never turns it into a slot or widget
            // click.
            return true;
        }
        // Clicks outside the box fall through to super, which keeps slot and button clicks
        // working.
        return super.m_6375_(mouseX, mouseY, button);
    }
}
