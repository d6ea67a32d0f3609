/*
 * Client-side container screen for ForgeMenu that draws the forge's status from the menu's state
 * compound tag. That status covers structure validity, BigInteger energy strings, the selected
 * ChaosAnvilRecipe with up to five requirements, a 60-tick visual phase and the menu's slots. A
 * single scale factor shrinks the 450×360 layout to fit the window, and the width and height are
 * rewritten in those scaled units. Rendering and every mouse handler divide incoming coordinates
 * by the same factor, so hit-tests line up with what is drawn. Four buttons send action numbers 0
 * to 3 through the menu id, and their enabled flags are recomputed from the state tag after the
 * buttons are built and on each m_181908_ call. Tooltips come from details, which tests fixed
 * regions in a set order, and a click in the book box goes to ForgeRecipeBrowser instead of the
 * superclass.
 */
package net.soltatra.chaosmod.chaosforge.client;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.soltatra.chaosmod.chaosforge.ForgeMenu;
import net.soltatra.chaosmod.energy.BigEnergyMath;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeScreen extends AbstractContainerScreen<ForgeMenu> {
        /**
         * ARGB palette shared by the drawing code; PANEL is the fill every panel() call uses.
         */
        private static final int TEXT = 0xffe3e8f0, MUTED = 0xffa3adbf, ACCENT = 0xffdc526f, GOOD = 0xff85dcb2,
                        WARN = 0xffe7b277, PANEL = 0xff1a2330;
        /**
         * The book box rectangle, relative to the panel origin, is shared by drawing, hover
         * highlighting, the tooltip test and the click test, so all four stay aligned.
         */
        private static final int BOOK_X = 232, BOOK_Y = 148, BOOK_W = 88, BOOK_H = 18;
        /**
         * Stays 1 when the window is large enough; m_7856_ lowers it, and both rendering and the
         * mouse handlers divide by it.
         */
        private float scale = 1;
        private Button start, stop, previous, next;

        public ForgeScreen(ForgeMenu menu, Inventory inventory, Component title) {
                super(menu, inventory, title);
                // The 450×360 extent feeds the scale computation and the background fills;
                // f_97730_ and f_97731_ are where m_280003_ draws f_169604_.
                f_97726_ = 450;
                f_97727_ = 360;
                f_97730_ = 144;
                f_97731_ = 266;
        }

        /**
         * Every key is prefixed, so text("start") looks up "gui.chaosmod.chaos_forge.start" with
         * args as format arguments.
         */
        private Component text(String key, Object... args) {
                return Component.m_237110_("gui.chaosmod.chaos_forge." + key, args);
        }

        /**
         * Does nothing unless f_96541_ and its f_91072_ exist; otherwise it passes the menu's
         * f_38840_ together with the action number.
         */
        private void send(int action) {
                if (f_96541_ != null && f_96541_.f_91072_ != null)
                        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, action);
        }

        @Override
        protected void m_7856_() {
                // Shrink the whole screen so it fits small windows; width and height become virtual units
                scale = Math.min(1, Math.min((f_96543_ - 8f) / f_97726_, (f_96544_ - 8f) / f_97727_));
                // Example: a 300×400 window gives min((300-8)/450, (400-8)/360) ≈ 0.649, so the
                // width becomes round(300/0.649) = 462 and the height 616 virtual units. The min
                // with 1 means the screen never grows.
                f_96543_ = Math.round(f_96543_ / scale);
                f_96544_ = Math.round(f_96544_ / scale);
                // The superclass runs only after width and height are rewritten, so anything it
                // derives from them uses the scaled units.
                super.m_7856_();
                // Action numbers are start 0, stop 1, previous 2, next 3. The previous and next
                // positions match the 18,106 and 188,106 tooltip regions in details.
                start = m_142416_(Button.m_253074_(text("start"), b -> send(0))
                                .m_252987_(f_97735_ + 348, f_97736_ + 105, 82, 18).m_253136_());
                stop = m_142416_(Button.m_253074_(text("stop"), b -> send(1))
                                .m_252987_(f_97735_ + 348, f_97736_ + 126, 82, 18).m_253136_());
                previous = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> send(2))
                                .m_252987_(f_97735_ + 18, f_97736_ + 106, 18, 18).m_253136_());
                next = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> send(3))
                                .m_252987_(f_97735_ + 188, f_97736_ + 106, 18, 18).m_253136_());
                // Sets the enabled flags at once so the buttons do not appear active before the
                // first refresh.
                updateControls();
        }

        @Override
        protected void m_181908_() {
                super.m_181908_();
                // Keeps the enabled flags in step with whatever the state tag holds now.
                updateControls();
        }

        private void updateControls() {
                // The buttons are null until m_7856_ has built them; checking start alone suffices
                // because all four are assigned together.
                if (start == null)
                        return;
                boolean requested = f_97732_.state.m_128471_("Requested");
                // Start needs a valid structure, no pending request and a recipe id that resolves
                // to a ChaosAnvilRecipe; stop is enabled exactly while Requested is set.
                start.f_93623_ = f_97732_.state.m_128471_("Valid") && !requested && selectedRecipe() != null;
                stop.f_93623_ = requested;
                // Paging only makes sense when the level holds at least one ChaosAnvilRecipe; it
                // is also locked while a request is pending.
                boolean available = f_96541_ != null && f_96541_.f_91073_ != null && !f_96541_.f_91073_.m_7465_()
                                .m_44013_(ChaosAnvilRecipe.Type.INSTANCE).isEmpty();
                previous.f_93623_ = next.f_93623_ = !requested && available;
        }

        private ChaosAnvilRecipe selectedRecipe() {
                if (f_96541_ == null || f_96541_.f_91073_ == null)
                        return null;
                // The Recipe string is parsed each time, so a missing or unparsable entry yields
                // null and no recipe is selected.
                var id = ResourceLocation.m_135820_(f_97732_.state.m_128461_("Recipe"));
                if (id == null)
                        return null;
                Recipe<?> recipe = f_96541_.f_91073_.m_7465_().m_44043_(id).orElse(null);
                // An id that resolves to a recipe of another type is treated as no selection.
                return recipe instanceof ChaosAnvilRecipe anvil ? anvil : null;
        }

        private ItemStack result(ChaosAnvilRecipe recipe) {
                // The empty stack stands for "nothing selected" and is what the render and tooltip
                // code test for.
                if (recipe == null || f_96541_ == null || f_96541_.f_91073_ == null)
                        return ItemStack.f_41583_;
                return recipe.m_8043_(f_96541_.f_91073_.m_9598_()).m_41777_();
        }

        private List<ChaosAnvilRecipe.Requirement> requirements(ChaosAnvilRecipe recipe) {
                if (recipe == null)
                        return List.of();
                // Drops requirements with a non-positive count or where m_43947_ is true, then
                // caps the list at five. Five columns of 22 pixels from x 232 end at 320, inside
                // the requirements panel.
                return recipe.requirements().stream().filter(value -> value.count() > 0 && !value.ingredient().m_43947_())
                                .limit(5).toList();
        }

        private ItemStack representative(ChaosAnvilRecipe.Requirement requirement) {
                ItemStack[] alternatives = requirement.ingredient().m_43908_();
                // An ingredient with no alternatives is shown as empty instead of failing on a
                // modulo by zero.
                if (alternatives.length == 0)
                        return ItemStack.f_41583_;
                // Cycle through the accepted items once per second
                long tick = f_96541_ != null && f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46467_() / 20 : 0;
                // Game time divided by 20 changes once per 20 ticks. With tick 7 and three
                // alternatives, floorMod picks index 1, and floorMod keeps the index non-negative
                // even for negative time.
                ItemStack stack = alternatives[Math.floorMod(tick, alternatives.length)].m_41777_();
                stack.m_41764_(1);
                return stack;
        }

        private static BigInteger amount(CompoundTag state, String name) {
                // Missing or malformed tag strings fall back to the BigInteger.ZERO passed here,
                // so the callers never receive null.
                return BigEnergyMath.parseNonNegative(state.m_128461_(name), BigInteger.ZERO);
        }

        private void fit(GuiGraphics graphics, Component line, int x, int y, int width, int color) {
                // Shrinks only, never enlarges: a 500-pixel line given 405 pixels draws at 0.81.
                // The Math.max(1, …) guards an empty line against division by zero.
                float fontScale = Math.min(1, width / (float) Math.max(1, f_96547_.m_92852_(line)));
                // The push/pop pair confines the translate and scale to this one line of text.
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(f_97735_ + x, f_97736_ + y, 0);
                graphics.m_280168_().m_85841_(fontScale, fontScale, 1);
                graphics.m_280614_(f_96547_, line, 0, 0, color, false);
                graphics.m_280168_().m_85849_();
        }

        private void panel(GuiGraphics graphics, int x, int y, int width, int height) {
                graphics.m_280509_(f_97735_ + x, f_97736_ + y, f_97735_ + x + width, f_97736_ + y + height, PANEL);
                graphics.m_280637_(f_97735_ + x, f_97736_ + y, width, height, 0xff3b4658);
        }

        private void energyBar(GuiGraphics graphics, CompoundTag state) {
                BigInteger stored = amount(state, "Energy"), capacity = amount(state, "MaxEnergy");
                // Stored energy is clamped to capacity and mapped onto the 414-pixel interior. For
                // example, 50 of 200 fills 50·414/200 = 103 pixels, and 300 of 200 fills all 414.
                // A zero capacity skips the division entirely.
                int fill = capacity.signum() == 0 ? 0
                                : stored.min(capacity).multiply(BigInteger.valueOf(414)).divide(capacity).intValue();
                int x = f_97735_ + 16, y = f_97736_ + 50;
                graphics.m_280509_(x, y, x + 418, y + 16, 0xff677184);
                graphics.m_280509_(x + 1, y + 1, x + 417, y + 15, 0xff10151e);
                if (fill > 0)
                        graphics.m_280024_(x + 2, y + 2, x + 2 + fill, y + 14, 0xffcf5c87, 0xff79456f);
                // The label is drawn over the bar and shrinks to 410 pixels if the formatted
                // numbers are long.
                fit(graphics, text("energy", BigEnergyMath.formatEnergy(stored), BigEnergyMath.formatEnergy(capacity)),
                                20, 54, 410, 0xffe3e8f0);
        }

        private int visualAge(CompoundTag state) {
                // -1 means "no animation" to both phase() and the progress bar.
                if (f_96541_ == null || f_96541_.f_91073_ == null || !state.m_128441_("AnimationStarted"))
                        return -1;
                long started = state.m_128454_("AnimationStarted"), now = f_96541_.f_91073_.m_46467_();
                // A negative start, or a start later than the current time, is treated as inactive
                // instead of giving a negative age.
                if (started < 0 || now < started)
                        return -1;
                // Only the first 60 ticks count. For example, started 1000 and now 1035 gives age
                // 35, and anything at or past 60 returns -1.
                return now - started < 60 ? (int) (now - started) : -1;
        }

        private Component phase(int age) {
                // Three 20-tick bands: 0–19, 20–39 and 40–59. Age 35 therefore shows
                // chaos_compression, and -1 shows inactive.
                return text(age < 0 ? "phase.inactive"
                                : age < 20 ? "phase.energy_convergence"
                                                : age < 40 ? "phase.chaos_compression" : "phase.reality_forging");
        }

        private Component state(CompoundTag data) {
                String value = data.m_128461_("State");
                // An empty State string maps to the UNFORMED key; any other value is appended to
                // the key as-is.
                return text("state." + (value.isEmpty() ? "UNFORMED" : value));
        }

        private Component structure(CompoundTag data) {
                String key = data.m_128461_("Error");
                // A non-empty Error string is used directly as a full translation key, without the
                // screen prefix; otherwise the key depends on Valid.
                return key.isEmpty()
                                ? text(data.m_128471_("Valid") ? "structure.valid" : "structure.incomplete")
                                : Component.m_237115_(key);
        }

        @Override
        protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
                CompoundTag data = f_97732_.state;
                int x = f_97735_, y = f_97736_;
                // The nested fills draw the outer frame, the inner body, the header strip and a
                // one-pixel accent line under the header, in that order, each over the last.
                graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xff0d1118);
                graphics.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, 0xff30394a);
                graphics.m_280509_(x + 3, y + 3, x + f_97726_ - 3, y + 25, 0xff171e29);
                graphics.m_280509_(x + 12, y + 24, x + f_97726_ - 12, y + 25, ACCENT);

                // A small square whose colour shows validity, next to the structure line in the
                // same colour.
                graphics.m_280509_(x + 16, y + 33, x + 21, y + 38, data.m_128471_("Valid") ? GOOD : WARN);
                fit(graphics, structure(data), 27, 31, 405, data.m_128471_("Valid") ? GOOD : WARN);

                energyBar(graphics, data);
                fit(graphics, text("input_rate", BigEnergyMath.formatEnergy(amount(data, "Input"))), 16, 74, 202,
                                TEXT);
                fit(graphics, text("recipe_cost", BigEnergyMath.formatEnergy(amount(data, "Cost"))), 230, 74, 204,
                                TEXT);
                fit(graphics, text("needed_energy", BigEnergyMath.formatEnergy(amount(data, "Needed"))), 16, 90, 218,
                                MUTED);
                fit(graphics, text("instant_forging"), 246, 90, 188, MUTED);

                panel(graphics, 14, 102, 196, 72);
                panel(graphics, 226, 102, 210, 72);
                fit(graphics, text("selected_recipe"), 40, 110, 144, TEXT);
                fit(graphics, text("requirements"), 232, 109, 110, MUTED);

                ChaosAnvilRecipe recipe = selectedRecipe();
                ItemStack output = result(recipe);
                // An empty output covers both "no recipe selected" and "no level", so the else
                // branch handles both.
                if (!output.m_41619_()) {
                        graphics.m_280480_(output, x + 24, y + 128);
                        graphics.m_280370_(f_96547_, output, x + 24, y + 128);
                        Component name = output.m_41786_();
                        // Names wider than 130 pixels are clipped to 124 pixels plus an ellipsis,
                        // and the original style is reapplied to the shortened text.
                        if (f_96547_.m_92852_(name) > 130)
                                name = Component.m_237113_(f_96547_.m_92834_(name.getString(), 124) + "\u2026")
                                                .m_6270_(name.m_7383_());
                        fit(graphics, name, 46, 132, 130, TEXT);
                        // Reaching here means result() found a level, so f_96541_ and its level
                        // are non-null. Recipes are sorted by id string so the position shown is
                        // stable.
                        List<ChaosAnvilRecipe> recipes = f_96541_.f_91073_.m_7465_()
                                        .m_44013_(ChaosAnvilRecipe.Type.INSTANCE).stream()
                                        .sorted(Comparator.comparing(value -> value.m_6423_().toString()))
                                        .toList();
                        // If the selected id is not in the list, index stays -1 and the position
                        // shows as 0.
                        int index = -1;
                        for (int i = 0; i < recipes.size(); i++)
                                if (recipes.get(i).m_6423_().equals(recipe.m_6423_())) {
                                        index = i;
                                        break;
                                }
                        // Example: the third of four sorted recipes passes 3 and 4 to the
                        // recipe_position text.
                        fit(graphics, text("recipe_position", index + 1, recipes.size()), 22, 154, 155, MUTED);
                } else {
                        fit(graphics, text("select_recipe"), 24, 134, 160, MUTED);
                }
                List<ChaosAnvilRecipe.Requirement> requirements = requirements(recipe);
                for (int i = 0; i < requirements.size(); i++) {
                        ChaosAnvilRecipe.Requirement requirement = requirements.get(i);
                        ItemStack icon = representative(requirement);
                        // Each requirement takes a 22-pixel column starting at x 232, which is the
                        // same grid details uses for its requirement tooltips.
                        int itemX = x + 232 + i * 22, itemY = y + 122;
                        graphics.m_280480_(icon, itemX, itemY);
                        // The empty string overrides the stack's own decoration text, so the count
                        // below is the only number drawn.
                        graphics.m_280302_(f_96547_, icon, itemX, itemY, "");
                        // Right-aligned count, shrunk to fit the slot and drawn above the item
                        String count = Integer.toString(requirement.count());
                        // Long counts shrink to 18 pixels wide; for example, a 24-pixel string
                        // draws at 0.75.
                        float fontScale = Math.min(1, 18f / Math.max(1, f_96547_.m_92895_(count)));
                        graphics.m_280168_().m_85836_();
                        graphics.m_280168_().m_252880_(itemX + 17, itemY + 9, 210);
                        graphics.m_280168_().m_85841_(fontScale, fontScale, 1);
                        // Drawing at minus the text width puts the right edge at itemX + 17.
                        graphics.m_280056_(f_96547_, count, -f_96547_.m_92895_(count), 0, 0xffffffff, true);
                        graphics.m_280168_().m_85849_();
                }
                // mouseX and mouseY arrive here already divided by scale from m_88315_.
                boolean bookHovered = inside(mouseX, mouseY, BOOK_X, BOOK_Y, BOOK_W, BOOK_H);
                graphics.m_280509_(x + BOOK_X, y + BOOK_Y, x + BOOK_X + BOOK_W, y + BOOK_Y + BOOK_H,
                                bookHovered ? 0xff485468 : 0xff242c3a);
                graphics.m_280637_(x + BOOK_X, y + BOOK_Y, BOOK_W, BOOK_H, bookHovered ? 0xff8ca0ba : 0xff4f5d73);
                graphics.m_280480_(new ItemStack(Items.f_42517_), x + BOOK_X + 2, y + BOOK_Y + 1);
                graphics.m_280614_(f_96547_, text("recipe_book"), x + BOOK_X + 22, y + BOOK_Y + 5,
                                bookHovered ? 0xffffffff : 0xffd0d7e5, false);
                panel(graphics, 14, 188, 166, 74);
                panel(graphics, 188, 184, 180, 76);
                panel(graphics, 380, 188, 54, 68);
                panel(graphics, 140, 264, 170, 92);
                fit(graphics, text("input"), 16, 180, 162, MUTED);
                fit(graphics, text("output"), 380, 198, 54, MUTED);
                fit(graphics, text("visual_cycle"), 198, 194, 160, TEXT);
                int age = visualAge(data);
                fit(graphics, phase(age), 198, 210, 160, age < 0 ? MUTED : ACCENT);
                graphics.m_280509_(x + 198, y + 228, x + 358, y + 234, 0xff0f141e);
                if (age >= 0)
                        graphics.m_280509_(x + 198, y + 228, x + 198 + age * 160 / 60, y + 234, ACCENT);
                fit(graphics, text("visual_only"), 198, 244, 160, MUTED);
                fit(graphics, state(data), 16, 264, 120, data.m_128471_("Valid") ? TEXT : WARN);

                // Draws a border and a dark inner square behind every menu slot; the slot whose
                // f_40219_ is 36 gets the accent-coloured border.
                for (Slot slot : f_97732_.f_38839_) {
                        graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, x + slot.f_40220_ + 17,
                                        y + slot.f_40221_ + 17, slot.f_40219_ == 36 ? 0xffdc526f : 0xff7b879a);
                        graphics.m_280509_(x + slot.f_40220_, y + slot.f_40221_, x + slot.f_40220_ + 16,
                                        y + slot.f_40221_ + 16, 0xff101621);
                }
        }

        @Override
        protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
                // The title shrinks to fit 304 pixels and is drawn at 12,9 without the f_97735_
                // offset, unlike the fit() calls.
                float fontScale = Math.min(1, 304f / Math.max(1, f_96547_.m_92852_(f_96539_)));
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(12, 9, 0);
                graphics.m_280168_().m_85841_(fontScale, fontScale, 1);
                graphics.m_280614_(f_96547_, f_96539_, 0, 0, 0xfff0dce4, false);
                graphics.m_280168_().m_85849_();
                String dimensions = "35 \u00d7 25 \u00d7 35";
                // Right-aligned so that it ends 12 pixels before the panel's right edge.
                graphics.m_280056_(f_96547_, dimensions, f_97726_ - 12 - f_96547_.m_92895_(dimensions), 9, MUTED,
                                false);
                graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, MUTED, false);
        }

        private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
                // The bounds are half-open, so neighbouring regions that share an edge never both
                // match.
                return mouseX >= f_97735_ + x && mouseX < f_97735_ + x + width && mouseY >= f_97736_ + y
                                && mouseY < f_97736_ + y + height;
        }

        private Component blockName(String id) {
                ResourceLocation key = ResourceLocation.m_135820_(id);
                Block block = key == null ? null : ForgeRegistries.BLOCKS.getValue(key);
                // An id that does not parse, or names no registered block, is shown as the raw
                // string.
                return block == null ? Component.m_237113_(id) : block.m_49954_();
        }

        /**
         * Regions are tested in a fixed order and the first match wins; an empty list means no
         * tooltip.
         */
        private List<Component> details(int mouseX, int mouseY) {
                CompoundTag data = f_97732_.state;
                // The energy bar region; unlike the bar label, it also shows the InputLimit value.
                if (inside(mouseX, mouseY, 16, 50, 418, 16))
                        return List.of(
                                        text("energy_exact",
                                                        BigEnergyMath.formatEnergyExact(amount(data, "Energy")),
                                                        BigEnergyMath.formatEnergyExact(amount(data, "MaxEnergy"))),
                                        text("input_exact", BigEnergyMath.formatEnergyExact(amount(data, "Input")),
                                                        BigEnergyMath.formatEnergyExact(amount(data, "InputLimit"))));
                // These regions cover the cost line and the needed-energy line; both give the same
                // cost and needed detail.
                if (inside(mouseX, mouseY, 230, 70, 204, 14) || inside(mouseX, mouseY, 16, 85, 218, 14))
                        return List.of(
                                        text("cost_exact", BigEnergyMath.formatEnergyExact(amount(data, "Cost"))),
                                        text("needed_exact", BigEnergyMath.formatEnergyExact(amount(data, "Needed"))),
                                        text("instant_help"));
                if (inside(mouseX, mouseY, 16, 70, 202, 14))
                        return List.of(
                                        text("input_exact", BigEnergyMath.formatEnergyExact(amount(data, "Input")),
                                                        BigEnergyMath.formatEnergyExact(amount(data, "InputLimit"))));
                // The structure header line; coordinate, expected, actual and check lines are
                // added only when their tag entries are present or non-empty.
                if (inside(mouseX, mouseY, 16, 28, 418, 15)) {
                        ArrayList<Component> lines = new ArrayList<>();
                        lines.add(structure(data));
                        if (data.m_128441_("Problem")) {
                                // The Problem long is turned into a BlockPos whose x, y and z
                                // become separate format arguments.
                                BlockPos pos = BlockPos.m_122022_(data.m_128454_("Problem"));
                                lines.add(text("coordinates", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                        }
                        if (!data.m_128461_("Expected").isEmpty())
                                lines.add(text("expected", blockName(data.m_128461_("Expected"))));
                        if (!data.m_128461_("Actual").isEmpty())
                                lines.add(text("actual", blockName(data.m_128461_("Actual"))));
                        // Checked and Checks appear only when at least one check is recorded.
                        if (data.m_128451_("Checks") > 0)
                                lines.add(text("validation_checks", data.m_128451_("Checked"), data.m_128451_("Checks")));
                        return lines;
                }
                // The book box has a tooltip only when the browser is unavailable.
                if (inside(mouseX, mouseY, BOOK_X, BOOK_Y, BOOK_W, BOOK_H)
                                && !ForgeRecipeBrowser.isAvailable())
                        return List.of(text("recipe_book"));
                if (inside(mouseX, mouseY, 18, 106, 18, 18))
                        return List.of(text("previous_recipe"));
                if (inside(mouseX, mouseY, 188, 106, 18, 18))
                        return List.of(text("next_recipe"));
                // Example: a Crafts value of 12345 is formatted as "12,345"; a negative value
                // shows as 0.
                if (inside(mouseX, mouseY, 188, 184, 180, 76))
                        return List.of(text("visual_cycle"), phase(visualAge(data)), text("instant_help"), text(
                                        "crafted",
                                        String.format(Locale.ROOT, "%,d", Math.max(0, data.m_128454_("Crafts")))));
                if (inside(mouseX, mouseY, 16, 264, 120, 12))
                        return List.of(state(data));
                ChaosAnvilRecipe recipe = selectedRecipe();
                ItemStack output = result(recipe);
                // Tooltips for the output and requirements need a resolved recipe, so they are
                // tested last.
                if (!output.m_41619_() && inside(mouseX, mouseY, 24, 126, 160, 24))
                        return m_280152_(f_96541_, output);
                List<ChaosAnvilRecipe.Requirement> requirements = requirements(recipe);
                for (int i = 0; i < requirements.size(); i++)
                        if (inside(mouseX, mouseY, 232 + i * 22, 122, 18, 18)) {
                                ChaosAnvilRecipe.Requirement requirement = requirements.get(i);
                                // The stack's own tooltip lines are copied into a mutable list so
                                // that the required count can be appended.
                                ArrayList<Component> lines = new ArrayList<>(
                                                m_280152_(f_96541_, representative(requirement)));
                                lines.add(text("required_count", requirement.count()));
                                return lines;
                        }
                return List.of();
        }

        @Override
        public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
                // m_280273_ runs before the scale is pushed, so it covers the unscaled window.
                m_280273_(graphics);
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_85841_(scale, scale, 1);
                // Mouse positions are converted into the scaled screen space
                int x = (int) (mouseX / scale), y = (int) (mouseY / scale);
                // The superclass and m_280072_ receive the converted coordinates, so their hover
                // tests match the scaled layout.
                super.m_88315_(graphics, x, y, partial);
                m_280072_(graphics, x, y);
                List<Component> lines = details(x, y);
                // Drawn inside the scaled pose, so the tooltip sits at the scaled cursor position.
                if (!lines.isEmpty())
                        graphics.m_280666_(f_96547_, lines, x, y);
                // Pops the scale pushed above; every path through this method reaches this line.
                graphics.m_280168_().m_85849_();
        }

        @Override
        public boolean m_6375_(double x, double y, int button) {
                int scaledX = (int) (x / scale), scaledY = (int) (y / scale);
                // A click in the book box is consumed here and never reaches the superclass.
                if (inside(scaledX, scaledY, BOOK_X, BOOK_Y, BOOK_W, BOOK_H)) {
                        ForgeRecipeBrowser.showRecipes();
                        return true;
                }
                return super.m_6375_(x / scale, y / scale, button);
        }

        @Override
        public boolean m_6348_(double x, double y, int button) {
                return super.m_6348_(x / scale, y / scale, button);
        }

        @Override
        public boolean m_7979_(double x, double y, int button, double dx, double dy) {
                // The drag deltas are divided too, so drag distances match the scaled layout.
                return super.m_7979_(x / scale, y / scale, button, dx / scale, dy / scale);
        }

        @Override
        public boolean m_6050_(double x, double y, double delta) {
                return super.m_6050_(x / scale, y / scale, delta);
        }

        @Override
        public void m_94757_(double x, double y) {
                super.m_94757_(x / scale, y / scale);
        }
}
