/*
 * Menu for a forging block: it holds a recipe list, a selected recipe index and one output slot,
 * and turns button clicks into recipe selection or a forge attempt. The list holds the level's
 * ChaosAnvilRecipe.Type recipes in a fixed sorted order, and the selected index kept in a DataSlot
 * is a position in it. A forge attempt plans with allocation how many items to take from the
 * player's main inventory and spends chaos energy. It then removes the planned items and inserts
 * the recipe result into slot 0 of the block entity's handler. Menu slots 0 to 35 are the player's
 * inventory and hotbar; slot 36 is the output.
 */
package net.soltatra.chaosmod.screen;

import java.util.ArrayList;
import java.util.List;

import net.soltatra.chaosmod.chaosforge.ForgeContent;
import net.soltatra.chaosmod.chaosforge.ForgePart;
import net.soltatra.chaosmod.block.ModBlocks;
import net.soltatra.chaosmod.block.entity.ChaosAnvilEntity;
import net.soltatra.chaosmod.machine.MachineControl;
import net.soltatra.chaosmod.recipe.ChaosAnvilRecipe;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class ChaosAnvilMenu extends AbstractContainerMenu {
    public final ChaosAnvilEntity blockEntity;
    private final Level level;
    /**
     * Position in recipes of the chosen recipe, -1 while none is chosen; it is registered with the
     * menu in the constructor.
     */
    private final DataSlot selectedRecipeIndex = DataSlot.m_39401_();
    private List<ChaosAnvilRecipe> recipes = new ArrayList<>();

    public ChaosAnvilMenu(int pContainerId, Inventory inv, FriendlyByteBuf extraData) {
        // Resolves the block entity from the extra data in the player's level and delegates; the
        // other constructor casts it, so anything but a ChaosAnvilEntity fails there with a
        // ClassCastException.
        this(pContainerId, inv, inv.f_35978_.m_9236_().m_7702_(extraData.m_130135_()));
    }

    public ChaosAnvilMenu(int pContainerId, Inventory inv, BlockEntity entity) {
        super((MenuType) ModMenuTypes.CHAOS_ANVIL_MENU.get(), pContainerId);
        this.blockEntity = (ChaosAnvilEntity) entity;
        this.level = inv.f_35978_.m_9236_();
        this.m_38895_(selectedRecipeIndex);
        this.selectedRecipeIndex.m_6422_(-1); // No recipe selected

        addPlayerInventory(inv);
        addPlayerHotbar(inv);

        List<ChaosAnvilRecipe> allRecipes = this.level.m_7465_().m_44013_(ChaosAnvilRecipe.Type.INSTANCE);
        this.recipes = new ArrayList<>(allRecipes);
        // Sorting by the string of each m_6423_() fixes the order, which matters because button
        // ids and the selected index are positions in this list.
        this.recipes.sort((r1, r2) -> r1.m_6423_().toString().compareTo(r2.m_6423_().toString()));

        ItemStackHandler handler = blockEntity.getItemHandler();
        // Output slot 36, backed by slot 0 of the block entity's handler. The override returns
        // false for every stack offered, while forgeItem fills the slot through the handler
        // directly.
        this.m_38897_(new SlotItemHandler(handler, 0, 210, 80) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
    }

    public void forgeItem(Player player) {
        if (!this.m_6875_(player) || this.level.f_46443_) return;
        if (!MachineControl.tick(blockEntity)) return;
        int index = this.getSelectedRecipeIndex();
        // An index of -1 (nothing chosen) or one at or past the list size ends the attempt here.
        if (index < 0 || index >= this.recipes.size()) return;

        ChaosAnvilRecipe recipe = this.recipes.get(index);
        ItemStackHandler handler = blockEntity.getItemHandler();
        int[] plan = allocation(player, recipe);
        // Short-circuit order matters: energy is consumed only once the output slot is empty and a
        // full plan exists, so an attempt that fails earlier costs no energy.
        if (!handler.getStackInSlot(0).m_41619_() || plan == null || !blockEntity.consumeChaosEnergy()) return;
        // Plan positions match the player's main inventory list, so each slot shrinks by exactly
        // its planned amount.
        for (int i = 0; i < plan.length; i++) {
            player.m_150109_().f_35974_.get(i).m_41774_(plan[i]);
        }
        player.m_150109_().m_6596_();

        // Assembled against a zero-size container; the materials were already removed above.
        ItemStack result = recipe.m_5874_(new SimpleContainer(0), this.level.m_9598_());
        handler.insertItem(0, result, false);
        this.level.m_5594_(null, blockEntity.m_58899_(), SoundEvents.f_11671_, SoundSource.BLOCKS, 1.0F, 0.1f);
    }

    /** Greedy material allocation: {@code plan[slot]} is how much to take
     *  from that slot, or {@code null} when the inventory can't cover every
     *  requirement. */
    public static int[] allocation(Player player, ChaosAnvilRecipe recipe) {
        // avail is a working copy of the stack counts shared by all requirements, so items given
        // to one requirement cannot also satisfy a later one. Example: needing 10 with matches of
        // 6 in slot 0 and 8 in slot 3 gives plan[0] = 6 and plan[3] = 4, leaving avail[3] = 4.
        int size = player.m_150109_().f_35974_.size();
        int[] avail = new int[size];
        int[] plan = new int[size];
        for (int i = 0; i < size; i++) avail[i] = player.m_150109_().f_35974_.get(i).m_41613_();
        for (net.soltatra.chaosmod.recipe.ChaosAnvilRecipe.Requirement req : recipe.requirements()) {
            // Reject out-of-range counts before looping.
            int needed = req.count();
            // 36 * 64 = 2304 is the upper bound; a count of 0 passes and skips the inner loop,
            // adding nothing to the plan.
            if (needed < 0 || needed > 36 * 64) return null;
            for (int i = 0; i < size && needed > 0; i++) {
                var stack = player.m_150109_().f_35974_.get(i);
                if (req.ingredient().test(stack)) {
                    int take = Math.min(needed, avail[i]);
                    avail[i] -= take;
                    plan[i] += take;
                    needed -= take;
                }
            }
            // A single short requirement makes the whole result null even if earlier ones were
            // met; the inventory has not been touched yet.
            if (needed > 0) return null;
        }
        return plan;
    }

    @Override
    public boolean m_6366_(Player player, int pId) {
        if (!this.m_6875_(player)) return false;
        if (this.level.f_46443_) return false;

        // Id 100 is tested before the index range, so it always means forging; other ids from 0 to
        // recipes.size() - 1 select that recipe.
        if (pId == 100) {
            forgeItem(player);
            return true;
        }

        if (pId >= 0 && pId < this.recipes.size()) {
            this.selectedRecipeIndex.m_6422_(pId);
            return true;
        }
        return false;
    }

    public int getSelectedRecipeIndex() { return this.selectedRecipeIndex.m_6501_(); }
    public List<ChaosAnvilRecipe> getRecipes() { return this.recipes; }

    @Override
    public ItemStack m_7648_(Player playerIn, int index) {
        // Only the output slot (36) can be shift-clicked into the player inventory.
        if (index != 36) return ItemStack.f_41583_;
        // Works on a copy handed to m_38903_ with bounds 0 and 36, the player slots; on success
        // what is left in the copy is written back to slot 36, and on failure empty is returned
        // and the slot is left as it was.
        ItemStack itemstack = this.f_38839_.get(index).m_7993_().m_41777_();
        if (!this.m_38903_(itemstack, 0, 36, true)) return ItemStack.f_41583_;
        this.f_38839_.get(index).m_5852_(itemstack);
        return itemstack;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        // Checked at the block entity's position against the TERMINAL block from ForgeContent.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockEntity.m_58899_()), pPlayer, ForgeContent.block(ForgePart.TERMINAL));
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int i = 0; i < 3; ++i) {
            for (int l = 0; l < 9; ++l) {
                // Three rows of nine map player inventory indices 9 to 35 to menu slots 0 to 26,
                // spaced 18 pixels apart from (39, 174).
                this.m_38897_(new Slot(playerInventory, l + i * 9 + 9, 39 + l * 18, 174 + i * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInventory) {
        for (int i = 0; i < 9; ++i) {
            // Hotbar indices 0 to 8 become menu slots 27 to 35 in one row at y = 232, below the
            // three inventory rows.
            this.m_38897_(new Slot(playerInventory, i, 39 + i * 18, 232));
        }
    }
}
