/*
 * Connects the void station to Polymorph so that one of several recipes matching the same grid can
 * be chosen. register maps station block entities to a Data object and station menus to their
 * block entity. select takes the candidate matches, filters them, keeps or restores the chosen id,
 * refreshes the list Polymorph shows and returns the recipe to use. prefer records an explicit
 * choice.
 */
package net.soltatra.chaosmod.compat;

import com.illusivesoulworks.polymorph.api.PolymorphApi;
import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;
import com.illusivesoulworks.polymorph.common.capability.AbstractBlockEntityRecipeData;
import com.illusivesoulworks.polymorph.common.impl.RecipePair;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeSet;

import net.soltatra.chaosmod.block.entity.VoidStationEntity;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.soltatra.chaosmod.screen.VoidStationMenu;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class StationPolymorph {
    public static void register() {
        PolymorphApi.common().registerBlockEntity2RecipeData(be ->
            be instanceof VoidStationEntity station ? new Data(station) : null);
        PolymorphApi.common().registerContainer2BlockEntity(menu ->
            menu instanceof VoidStationMenu station ? station.blockEntity : null);
    }

    public static Optional<VoidStationRecipe> select(
        VoidStationEntity station, List<VoidStationRecipe> matches,
        SimpleContainer mainContainer) {
        var optional = PolymorphApi.common().getRecipeData(station);
        // Without Polymorph data for this station, the first match wins and no list is sent.
        if (optional.isEmpty()) {
            return matches.stream().findFirst();
        }

        IBlockEntityRecipeData data = optional.get();
        List<VoidStationRecipe> valid = matches.stream()
            .filter(recipe ->
                recipe.m_5818_(mainContainer, station.m_58904_()))
            .toList();

        // Fall back to the recipe id restored from saved data when nothing is selected yet
        ResourceLocation selectedId = data.getSelectedRecipe()
            .map(recipe -> recipe.m_6423_())
            .orElseGet(() -> data instanceof Data cached
                ? cached.getLoadedRecipe().orElse(null) : null);

        // The stored id is looked up among the still-valid recipes. If it is null or no longer
        // valid, the first valid recipe is used, and an empty valid list yields an empty result.
        var selected = valid.stream()
            .filter(recipe -> recipe.m_6423_().equals(selectedId))
            .findFirst()
            .or(() -> valid.stream().findFirst());

        // Recipes whose m_5874_ output satisfies m_41619_ are left out of the displayed pairs,
        // though they can still be the selected result.
        TreeSet<IRecipePair> pairs = new TreeSet<>();
        for (var recipe : valid) {
            ItemStack output = recipe.m_5874_(
                mainContainer, station.m_58904_().m_9598_());
            if (!output.m_41619_()) {
                pairs.add(new RecipePair(recipe.m_6423_(), output));
            }
        }

        var selectedIdAfter = selected
            .map(recipe -> recipe.m_6423_())
            .orElse(null);
        // Listeners are only messaged when the pair set or the selected id differs. For example, a
        // first call with nothing selected and one valid recipe counts as changed, because the id
        // goes from null to that recipe's id.
        boolean changed =
            !data.getRecipesList().equals(pairs)
                || !Objects.equals(selectedId, selectedIdAfter);

        data.setRecipesList(pairs);
        // An empty selection leaves the data's previous selection untouched.
        selected.ifPresent(data::setSelectedRecipe);
        if (changed) {
            data.sendRecipesListToListeners(pairs.isEmpty());
        }

        return selected;
    }

    public static void prefer(VoidStationEntity station, VoidStationRecipe recipe) {
        PolymorphApi.common().getRecipeData(station)
            .ifPresent(data -> data.selectRecipe(recipe));
    }

    private static final class Data
        extends AbstractBlockEntityRecipeData<VoidStationEntity> {
        Data(VoidStationEntity station) {
            super(station);
        }

        @Override
        protected NonNullList<ItemStack> getInput() {
            // The input view reads menu inventory slots 0 to 80, an 81-slot grid, into a fresh
            // list.
            NonNullList<ItemStack> list = NonNullList.m_122780_(81, ItemStack.f_41583_);
            for (int i = 0; i < 81; i++) {
                list.set(i, getOwner().getMenuInventory().getStackInSlot(i));
            }
            return list;
        }

        @Override
        public void addListener(ServerPlayer player) {
            super.addListener(player);
            // A player who starts listening is sent the current list straight away instead of
            // waiting for the next change.
            sendRecipesListToListeners(getRecipesList().isEmpty());
        }
    }
}
