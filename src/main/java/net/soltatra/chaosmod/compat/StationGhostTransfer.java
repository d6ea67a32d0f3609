/*
 * Lets JEI's transfer button on the void station menu work for whatever recipe type the handler is
 * constructed with, by sending the recipe id to the server rather than moving items itself.
 */
package net.soltatra.chaosmod.compat;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;

import net.soltatra.chaosmod.network.ModMessages;
import net.soltatra.chaosmod.network.packet.StationRecipeC2S;
import net.soltatra.chaosmod.screen.ModMenuTypes;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Recipe;

public final class StationGhostTransfer<R extends Recipe<?>>
    implements IRecipeTransferHandler<VoidStationMenu, R> {

    private final RecipeType<R> type;

    public StationGhostTransfer(RecipeType<R> type) {
        this.type = type;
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
    public IRecipeTransferError transferRecipe(VoidStationMenu menu, R recipe,
        IRecipeSlotsView slots, Player player, boolean maxTransfer,
        boolean execute) {
        // JEI also calls this with execute false to decide whether to enable the button, so only
        // the real transfer sends the packet with the menu's f_38840_ and the recipe's m_6423_.
        // Returning null reports no error, so the button is always offered.
        if (execute) {
            ModMessages.sendToServer(new StationRecipeC2S(menu.f_38840_, recipe.m_6423_()));
        }
        return null;
    }
}
