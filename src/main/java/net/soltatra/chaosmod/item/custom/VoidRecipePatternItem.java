/*
 * A pattern item that stores a recipe id as the string tag VoidRecipe and a serialized copy of
 * that recipe's result under Preview. encode writes both tags. recipe reads the id back and
 * resolves it through the level's recipe manager, wrapping a plain CraftingRecipe in
 * StationCraftingRecipe so that callers get either a VoidStationRecipe or empty. The tooltip
 * prefers the live recipe's result and falls back to the Preview copy when the id does not
 * resolve.
 */
package net.soltatra.chaosmod.item.custom;

import java.util.List;
import java.util.Optional;

import net.soltatra.chaosmod.item.ModItems;
import net.soltatra.chaosmod.recipe.StationCraftingRecipe;
import net.soltatra.chaosmod.recipe.VoidStationRecipe;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;

public final class VoidRecipePatternItem extends Item {

    public VoidRecipePatternItem(Properties properties) {
        super(properties);
    }

    public static Optional<VoidStationRecipe> recipe(ItemStack stack, Level level) {
        // A null level, a stack of another item, or a stack with no tag each yield empty.
        if (level == null || !stack.m_150930_(ModItems.VOID_RECIPE_PATTERN.get()) || !stack.m_41782_())
            return Optional.empty();
        ResourceLocation id = ResourceLocation.m_135820_(stack.m_41783_().m_128461_("VoidRecipe"));
        // A null parse result is treated as no recipe.
        if (id == null)
            return Optional.empty();
        return level.m_7465_().m_44043_(id).flatMap(recipe -> {
            if (recipe instanceof VoidStationRecipe station)
                return Optional.of(station);
            if (recipe instanceof CraftingRecipe crafting)
                return Optional.of(new StationCraftingRecipe(crafting));
            // Recipes of any other type resolve to empty.
            return Optional.empty();
        });
    }

    public static ItemStack encode(VoidStationRecipe recipe, Level level) {
        ItemStack stack = new ItemStack(ModItems.VOID_RECIPE_PATTERN.get());
        stack.m_41784_().m_128359_("VoidRecipe", recipe.m_6423_().toString());
        // Preview keeps a copy of the result so the tooltip can still show it when the stored id
        // no longer resolves.
        stack.m_41784_().m_128365_("Preview", recipe.m_8043_(level.m_9598_()).m_41739_(new CompoundTag()));
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        Optional<VoidStationRecipe> recipe = recipe(stack, level);
        ItemStack result = recipe.map(current -> current.m_8043_(level.m_9598_()))
                .orElseGet(() -> stack.m_41782_() ? ItemStack.m_41712_(stack.m_41783_().m_128469_("Preview")) : ItemStack.f_41583_);
        if (!result.m_41619_())
            tooltip.add(Component.m_237110_("tooltip.chaosmod.pattern_result", result.m_41613_(), result.m_41786_()));
        if (stack.m_41782_())
            tooltip.add(Component.m_237113_(stack.m_41783_().m_128461_("VoidRecipe")).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
