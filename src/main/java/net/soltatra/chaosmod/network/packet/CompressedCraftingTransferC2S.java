/*
 * Server-side handler for a client request to fill the open crafting grid from a recipe id, taking
 * one unit per ingredient from a slot range of the menu. Plain stacks are used before compressed
 * matter whose stored material matches. handle checks the sender and menu, returns the grid
 * contents to the player, then repeats a two-pass cycle. In the first pass, availableCounts and
 * reserveIngredient check a whole grid's worth against a per-slot budget. Only when every
 * ingredient is covered does extractIngredient take the items and place them. maxTransfer allows
 * up to 64 cycles, the first failed check ends the loop, and the menu is refreshed once if any
 * cycle completed.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.network.NetworkEvent;

/**
 * menuId must equal the f_38840_ of the sender's f_36096_, and recipeId is resolved on the server
 * through m_44043_, so an unknown id changes nothing.
 */
public record CompressedCraftingTransferC2S(int menuId, ResourceLocation recipeId, boolean maxTransfer) {
    /**
     * Reads the fields in the same order toBytes writes them; the two must stay in step or every
     * later field is decoded from the wrong bytes.
     */
    public CompressedCraftingTransferC2S(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130281_(), buf.readBoolean()); }

    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menuId); buf.m_130085_(recipeId); buf.writeBoolean(maxTransfer); }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // The packet is dropped but still reported as handled (true) when there is no sender, when
        // the open menu's id differs from menuId, or when m_5833_ holds.
        if (player == null || player.f_36096_.f_38840_ != menuId || player.m_5833_()) return true;

        AbstractContainerMenu menu = player.f_36096_;
        int craftSlots;
        int gridWidth;
        int invStart;
        int invEnd;

        // The grid is slots 1..craftSlots and the search range is [invStart, invEnd), 36 slots in
        // both cases. For CraftingMenu that is grid 1..9 and slots 10..45; for InventoryMenu it is
        // grid 1..4 and slots 9..44, so slots 5 to 8 are never touched. Any other menu type ends
        // the request.
        if (menu instanceof CraftingMenu) { craftSlots = 9; gridWidth = 3; invStart = 10; invEnd = 46; }
        else if (menu instanceof InventoryMenu) { craftSlots = 4; gridWidth = 2; invStart = 9; invEnd = 45; }
        else return true;

        player.m_9236_().m_7465_().m_44043_(recipeId).ifPresent(recipe -> {
            // This check comes before the grid is emptied, so a recipe that is not a
            // CraftingRecipe moves nothing at all.
            if (!(recipe instanceof CraftingRecipe craftingRecipe)) return;

            // Возврат предметов с мест крафта (включая 3x3 и 2x2) в рюкзак
            for (int i = 1; i <= craftSlots; i++) {
                Slot s = menu.m_38853_(i);
                if (s.m_6657_()) {
                    ItemStack ret = s.m_7993_();
                    player.m_150109_().m_150079_(ret);
                    s.m_5852_(ItemStack.f_41583_);
                }
            }

            // Shapeless recipes use the full grid size here, and shaped ones use their own width
            // and height. A shaped recipe wider or taller than the grid returns after the grid was
            // already emptied: for example, a 3x3 recipe on InventoryMenu (gridWidth 2).
            int maxCraftW = gridWidth; int maxCraftH = gridWidth;
            if (recipe instanceof ShapedRecipe shaped) {
                maxCraftW = shaped.m_44220_(); maxCraftH = shaped.m_44221_();
                if (maxCraftW > gridWidth || maxCraftH > gridWidth) return;
            }

            // Умный цикл для "Max Transfer"
            int maxCycles = maxTransfer ? 64 : 1;
            // Counts completed cycles; the refresh at the end runs only when this is above zero.
            int actualCycles = 0;

            for (int cycle = 0; cycle < maxCycles; cycle++) {
                boolean possible = true;
                // The budget is rebuilt from the current slot contents at the start of each cycle,
                // so units moved to the grid in earlier cycles are no longer counted.
                long[] left = availableCounts(menu, invStart, invEnd);
                
                // Изначальная проверка: есть ли на сетке место И есть ли ингредиенты в общем доступе
                if (recipe instanceof ShapedRecipe shaped) {
                    for (int y = 0; y < maxCraftH; y++) {
                        for (int x = 0; x < maxCraftW; x++) {
                            // Ingredients are stored row-major with the recipe's own width, while
                            // grid slots use gridWidth. Example: a 2x2 recipe in a 3x3 grid maps
                            // ingredient 3 (y=1, x=1) to slot 1 + 1*3 + 1 = 5.
                            Ingredient ing = shaped.m_7527_().get(y * maxCraftW + x);
                            if (!ing.m_43947_()) {
                                int slotIdx = 1 + y * gridWidth + x;
                                ItemStack slotStack = menu.m_38853_(slotIdx).m_7993_();
                                
                                // A grid slot already at its m_41741_ limit cannot take another
                                // unit, which ends the whole cycle, not just this ingredient.
                                if (!slotStack.m_41619_() && slotStack.m_41613_() >= slotStack.m_41741_()) {
                                    possible = false; break;
                                }
                                // reserveIngredient only lowers left, so all ingredients in one
                                // cycle draw on one shared budget; a single item in the range
                                // cannot satisfy two grid positions in the same check.
                                ItemStack src = reserveIngredient(menu, invStart, invEnd, left, ing);
                                // Fails when nothing matches, or when the slot already holds a
                                // stack that m_150942_ does not pair with the kind that would be
                                // drawn, so the later m_41769_ only ever grows a matching stack.
                                if (src.m_41619_() || (!slotStack.m_41619_() && !ItemStack.m_150942_(slotStack, src))) { possible = false; break; }
                            }
                        }
                        if (!possible) break;
                    }
                } else {
                    // Shapeless ingredients fill grid slots in order starting at 1, so a recipe
                    // with more non-empty ingredients than craftSlots fails here.
                    int slotIdx = 1;
                    for (Ingredient ing : craftingRecipe.m_7527_()) {
                        if (!ing.m_43947_()) {
                            if (slotIdx > craftSlots) { possible = false; break; }
                            
                            ItemStack slotStack = menu.m_38853_(slotIdx).m_7993_();
                            if (!slotStack.m_41619_() && slotStack.m_41613_() >= slotStack.m_41741_()) {
                                possible = false; break;
                            }
                            ItemStack src = reserveIngredient(menu, invStart, invEnd, left, ing);
                            if (src.m_41619_() || (!slotStack.m_41619_() && !ItemStack.m_150942_(slotStack, src))) { possible = false; break; }
                            slotIdx++;
                        }
                    }
                }

                // Filling starts only after the whole check has passed for this cycle, so a cycle
                // places either a full set or nothing.
                if (!possible) break;

                // Заполнение сетки
                if (recipe instanceof ShapedRecipe shaped) {
                    for (int y = 0; y < maxCraftH; y++) {
                        for (int x = 0; x < maxCraftW; x++) {
                            Ingredient ing = shaped.m_7527_().get(y * maxCraftW + x);
                            if (!ing.m_43947_()) {
                                int slotIdx = 1 + y * gridWidth + x;
                                // An empty result is skipped without undoing earlier placements in
                                // this cycle. An occupied slot grows by the extracted count, which
                                // the check allowed only for a matching stack below its limit.
                                ItemStack extracted = extractIngredient(menu, invStart, invEnd, ing);
                                if (!extracted.m_41619_()) {
                                    Slot targetSlot = menu.m_38853_(slotIdx);
                                    if (targetSlot.m_6657_()) targetSlot.m_7993_().m_41769_(extracted.m_41613_());
                                    else targetSlot.m_5852_(extracted);
                                }
                            }
                        }
                    }
                } else {
                    int slotIdx = 1;
                    for (Ingredient ing : craftingRecipe.m_7527_()) {
                        if (!ing.m_43947_()) {
                            ItemStack extracted = extractIngredient(menu, invStart, invEnd, ing);
                            if (!extracted.m_41619_()) {
                                Slot targetSlot = menu.m_38853_(slotIdx);
                                if (targetSlot.m_6657_()) targetSlot.m_7993_().m_41769_(extracted.m_41613_());
                                else targetSlot.m_5852_(extracted);
                            }
                            slotIdx++;
                        }
                    }
                }
                actualCycles++;
            }

            // Пересчитываем рецепт один раз в конце
            if (actualCycles > 0) {
                // Slot 1 is the first grid slot. When its f_40218_ is set, that container is
                // passed to m_6199_ once after all cycles rather than after each placement.
                Slot resultSlot = menu.m_38853_(1);
                if (resultSlot.f_40218_ != null) menu.m_6199_(resultSlot.f_40218_);
                menu.m_38946_();
                player.m_150109_().m_6596_();
            }
        });
        return true;
    }

    /**
     * Builds the per-slot budget for [s, e), where entry i - s belongs to slot i. A plain stack
     * counts its m_41613_, compressed matter counts its stored amount (0 when its material is
     * null), and empty slots stay 0.
     */
    private static long[] availableCounts(AbstractContainerMenu menu, int s, int e) {
        long[] left = new long[e - s];
        for (int i = s; i < e; i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            if (CompressedMatterItem.isCompressedMatter(stack)) left[i - s] = CompressedMatterItem.material(stack) != null ? CompressedMatterItem.getStoredAmount(stack) : 0;
            else if (!stack.m_41619_()) left[i - s] = stack.m_41613_();
        }
        return left;
    }

    /**
     * Counts one unit off left: plain stacks first, then compressed matter holding at least one
     * stored unit. It matches the order of extractIngredient, so it returns the kind that will be
     * taken, or empty when nothing is left.
     */
    private static ItemStack reserveIngredient(AbstractContainerMenu menu, int s, int e, long[] left, Ingredient ing) {
        for (int i = s; i < e; i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            if (!stack.m_41619_() && !CompressedMatterItem.isCompressedMatter(stack) && left[i - s] > 0 && ing.test(stack)) { left[i - s]--; return stack; }
        }
        for (int i = s; i < e; i++) {
            ItemStack stack = menu.m_38853_(i).m_7993_();
            if (CompressedMatterItem.isCompressedMatter(stack) && left[i - s] > 0) {
                Item mat = CompressedMatterItem.material(stack);
                // Returns a new stack of the material rather than the compressed container, so
                // callers compare grid slots against the material.
                if (mat != null && ing.test(new ItemStack(mat))) { left[i - s]--; return new ItemStack(mat); }
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Takes one unit from the first matching plain stack, or else one stored unit from the first
     * compressed matter whose material matches, returned as a new one-count stack of that
     * material. Unlike reserveIngredient, it ignores the budget and changes the menu's stacks
     * directly.
     */
    private static ItemStack extractIngredient(AbstractContainerMenu menu, int s, int e, Ingredient ing) {
        for (int i = s; i < e; i++) {
            Slot slot = menu.m_38853_(i);
            ItemStack stack = slot.m_7993_();
            if (!stack.m_41619_() && !CompressedMatterItem.isCompressedMatter(stack) && ing.test(stack)) return stack.m_41620_(1);
        }
        for (int i = s; i < e; i++) {
            Slot slot = menu.m_38853_(i);
            ItemStack stack = slot.m_7993_();
            if (CompressedMatterItem.isCompressedMatter(stack)) {
                Item mat = CompressedMatterItem.material(stack);
                if (mat != null && CompressedMatterItem.getStoredAmount(stack) > 0 && ing.test(new ItemStack(mat))) {
                    CompressedMatterItem.extract(stack, 1L);
                    return new ItemStack(mat, 1);
                }
            }
        }
        return ItemStack.f_41583_;
    }
}
