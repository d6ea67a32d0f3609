/*
 * Tells JEI how recipes of one recipe type are moved into the void station menu. It refuses the
 * transfer with a tooltip error while the menu is in automation view. It offers the 81 grid slots
 * starting at index 36 as recipe targets and the first 36 slots as the item source. With smallGrid
 * set, the nine top-left grid slots come first, so a 3x3 recipe fills that corner.
 */
package net.soltatra.chaosmod.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

@SuppressWarnings("null")
public final class StationRecipeTransferInfo<R>
        implements IRecipeTransferInfo<VoidStationMenu, R> {
    private final RecipeType<R> type;
    /**
     * When true, recipe slots are ordered with the top-left 3x3 corner first, followed by the rest
     * of the grid.
     */
    private final boolean smallGrid;
    private final IRecipeTransferHandlerHelper helper;

    public StationRecipeTransferInfo(
            RecipeType<R> type,
            boolean smallGrid,
            IRecipeTransferHandlerHelper helper) {
        this.type = type;
        this.smallGrid = smallGrid;
        this.helper = helper;
    }

    @Override
    public Class<VoidStationMenu> getContainerClass() {
        return VoidStationMenu.class;
    }

    @Override
    public Optional<MenuType<VoidStationMenu>> getMenuType() {
        return Optional.of(ModMenuTypes.VOID_STATION_MENU.get());
    }

    @Override
    public RecipeType<R> getRecipeType() {
        return type;
    }

    @Override
    public boolean canHandle(VoidStationMenu menu, R recipe) {
        // Returning false here means getHandlingError supplies the reason shown to the user.
        return !menu.automationView;
    }

    @Override
    public IRecipeTransferError getHandlingError(VoidStationMenu menu, R recipe) {
        return helper.createUserErrorWithTooltip(
                Component.m_237115_("gui.chaosmod.void.transfer_manual"));
    }

    @Override
    public List<Slot> getRecipeSlots(VoidStationMenu menu, R recipe) {
        // 9x9 grid starts at slot 36; a 3x3 recipe uses the top-left corner first.
        ArrayList<Slot> slots = new ArrayList<>(81);
        if (smallGrid) {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    slots.add(menu.f_38839_.get(36 + row * 9 + column));
                }
            }
        }
        for (int slot = 0; slot < 81; slot++) {
            // This skips corner slots that were already added, so the list still holds 81 distinct
            // slots. For example, slot 20 (row 2, column 2) is skipped, while slot 21 (column 3)
            // is added.
            if (!smallGrid || slot / 9 >= 3 || slot % 9 >= 3) {
                slots.add(menu.f_38839_.get(36 + slot));
            }
        }
        return slots;
    }

    @Override
    public List<Slot> getInventorySlots(VoidStationMenu menu, R recipe) {
        // List.copyOf returns an unmodifiable snapshot of indices 0–35, the slots below the grid.
        return List.copyOf(menu.f_38839_.subList(0, 36));
    }
}
