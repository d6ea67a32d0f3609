/*
 * Server handler that loads a recipe into a void station and pulls one unit per non-empty
 * ingredient into its 81-slot input handler. handle first checks the sender, the menu id, m_6875_,
 * m_5833_, m_36326_, m_7966_ at the station position, and that automation is not busy. It then
 * resolves the recipe, wrapping a plain CraftingRecipe in StationCraftingRecipe. For each
 * ingredient it tries stock already in the input, then compressed matter inside the input, then
 * plain stacks in slots 0 to 35 of m_150109_, then compressed matter in those slots.
 */
package net.soltatra.chaosmod.network.packet;

import java.util.function.Supplier;

import net.soltatra.chaosmod.block.entity.StationCraftPlan;
import net.soltatra.chaosmod.compression.CompressedMatterItem;
import net.soltatra.chaosmod.recipe.StationCraftingRecipe;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkEvent;

public record StationRecipeC2S(int menu, ResourceLocation recipe) {
    public StationRecipeC2S(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.m_130281_()); }
    public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(menu); buf.m_130085_(recipe); }
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null || !(player.f_36096_ instanceof VoidStationMenu vs) || vs.f_38840_ != menu || !vs.m_6875_(player) || player.m_5833_() || !player.m_36326_() || !player.m_9236_().m_7966_(player, vs.blockEntity.m_58899_()) || vs.blockEntity.automation().busy()) return true;
        player.m_9236_().m_7465_().m_44043_(recipe).ifPresent(raw -> {
            VoidStationRecipe r = raw instanceof VoidStationRecipe v ? v : raw instanceof CraftingRecipe c ? new StationCraftingRecipe(c) : null;
            // Only recipes with exactly 81 ingredients go on, matching the 81 input slots scanned
            // below; anything else, or a recipe of another type, changes nothing.
            if (r == null || r.m_7527_().size() != 81) return;
            // configureRecipe runs before any item moves, so the recipe is set even when some
            // ingredients cannot be found.
            vs.blockEntity.configureRecipe(r);
            ItemStackHandler work = vs.blockEntity.automation().input;
            // Existing input stock is counted against reserved, with one unit taken per ingredient
            // by extractItem with simulate false. Two ingredients therefore cannot both be covered
            // by the same single item, and work itself is not changed for them.
            ItemStackHandler reserved = StationCraftPlan.copy(work);
            for (Ingredient ing : r.m_7527_()) {
                if (ing.m_43947_()) continue;
                boolean reservedStock = false;
                for (int slot = 0; slot < 81; slot++) if (ing.test(reserved.getStackInSlot(slot))) { reserved.extractItem(slot, 1, false); reservedStock = true; break; }
                if (reservedStock) continue;
                boolean found = false;
                for (int slot = 0; slot < 81 && !found; slot++) {
                    ItemStack s = work.getStackInSlot(slot);
                    if (!CompressedMatterItem.isCompressedMatter(s)) continue;
                    Item mat = CompressedMatterItem.material(s);
                    // The insert is first simulated, and the stored unit is extracted only when
                    // the whole unit fits. Compressed matter in the input is therefore drained
                    // only for a unit the input accepts. !found in the loop condition stops the
                    // scan after the first success.
                    if (mat != null && CompressedMatterItem.getStoredAmount(s) > 0 && ing.test(new ItemStack(mat)) && ItemHandlerHelper.insertItemStacked(work, new ItemStack(mat, 1), true).m_41619_()) { CompressedMatterItem.extract(s, 1L); ItemHandlerHelper.insertItemStacked(work, new ItemStack(mat, 1), false); found = true; }
                }
                if (found) continue;
                // Plain inventory stacks are tried before compressed ones. A one-count stack made
                // by m_255036_(1) is inserted only after a simulated insert fits, and then the
                // source stack is reduced by one.
                for (int i = 0; i < 36; i++) {
                    ItemStack stack = player.m_150109_().m_8020_(i);
                    if (ing.test(stack) && ItemHandlerHelper.insertItemStacked(work, stack.m_255036_(1), true).m_41619_()) { ItemHandlerHelper.insertItemStacked(work, stack.m_255036_(1), false); stack.m_41774_(1); found = true; break; }
                }
                if (found) continue;
                for (int i = 0; i < 36 && !found; i++) {
                    ItemStack s = player.m_150109_().m_8020_(i);
                    if (!CompressedMatterItem.isCompressedMatter(s)) continue;
                    Item mat = CompressedMatterItem.material(s);
                    if (mat != null && CompressedMatterItem.getStoredAmount(s) > 0 && ing.test(new ItemStack(mat)) && ItemHandlerHelper.insertItemStacked(work, new ItemStack(mat, 1), true).m_41619_()) { CompressedMatterItem.extract(s, 1L); ItemHandlerHelper.insertItemStacked(work, new ItemStack(mat, 1), false); found = true; }
                }
            }
            // An ingredient that nothing covers is skipped without notice. The player's inventory
            // and the menu are marked changed once, after all ingredients are handled.
            player.m_150109_().m_6596_();
            vs.m_38946_();
        });
        return true;
    }
}
