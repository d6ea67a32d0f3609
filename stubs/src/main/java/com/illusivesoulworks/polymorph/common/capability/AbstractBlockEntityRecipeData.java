// Stand-in for Polymorph's com.illusivesoulworks.polymorph.common.capability.AbstractBlockEntityRecipeData, written from chaosmod's calls.
package com.illusivesoulworks.polymorph.common.capability;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import com.illusivesoulworks.polymorph.api.common.base.IRecipePair;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Base recipe data of one block entity. The selection survives a save as the recipe id
 * ("SelectedRecipe"), which reads back as getLoadedRecipe until a recipe is selected again.
 * sendRecipesListToListeners delivers the list (empty when asked) to every listener through
 * PolymorphApi's client side (standinReceived).
 */
public abstract class AbstractBlockEntityRecipeData<E extends BlockEntity> implements IBlockEntityRecipeData
{
    private final E owner;
    private SortedSet<IRecipePair> recipesList = new TreeSet<>();
    private Recipe<?> selectedRecipe;
    private ResourceLocation loadedRecipe;
    private final Set<ServerPlayer> listeners = new LinkedHashSet<>();

    public AbstractBlockEntityRecipeData(E owner)
    {
        this.owner = owner;
    }

    protected abstract NonNullList<ItemStack> getInput();

    public E getOwner()
    {
        return owner;
    }

    public Optional<ResourceLocation> getLoadedRecipe()
    {
        return Optional.ofNullable(loadedRecipe);
    }

    @Override
    public Optional<? extends Recipe<?>> getSelectedRecipe()
    {
        return Optional.ofNullable(selectedRecipe);
    }

    @Override
    public void setSelectedRecipe(Recipe<?> recipe)
    {
        this.selectedRecipe = recipe;
    }

    /** A player's choice: becomes the selection and the id remembered for saving. */
    @Override
    public void selectRecipe(Recipe<?> recipe)
    {
        this.selectedRecipe = recipe;
        this.loadedRecipe = recipe == null ? null : recipe.m_6423_();
        owner.m_6596_();
    }

    @Override
    public SortedSet<IRecipePair> getRecipesList()
    {
        return recipesList;
    }

    @Override
    public void setRecipesList(SortedSet<IRecipePair> recipesList)
    {
        this.recipesList = recipesList;
    }

    @Override
    public void sendRecipesListToListeners(boolean isEmpty)
    {
        List<IRecipePair> sent = isEmpty ? List.of() : new ArrayList<>(recipesList);
        ResourceLocation selected = selectedRecipe == null ? null : selectedRecipe.m_6423_();
        for (ServerPlayer player : listeners)
        {
            com.illusivesoulworks.polymorph.api.PolymorphApi.standinDeliver(player, sent, selected);
        }
    }

    @Override
    public void addListener(ServerPlayer player)
    {
        listeners.add(player);
    }

    @Override
    public void removeListener(ServerPlayer player)
    {
        listeners.remove(player);
    }

    /** Host-internal: the players currently listening. */
    public Set<ServerPlayer> standinListeners()
    {
        return Set.copyOf(listeners);
    }

    /** Host-internal: the input the recipes are matched against. */
    public NonNullList<ItemStack> standinInput()
    {
        return getInput();
    }

    /** Host-internal save: the selected (or loaded) recipe id. */
    public CompoundTag standinWrite()
    {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = selectedRecipe != null ? selectedRecipe.m_6423_() : loadedRecipe;
        if (id != null) tag.m_128359_("SelectedRecipe", id.toString());
        return tag;
    }

    /** Host-internal load. */
    public void standinRead(CompoundTag tag)
    {
        loadedRecipe = tag.m_128441_("SelectedRecipe") ? ResourceLocation.m_135820_(tag.m_128461_("SelectedRecipe")) : null;
    }
}
