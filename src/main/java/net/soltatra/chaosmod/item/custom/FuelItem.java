/*
 * Lets an item burn as fuel for a fixed time given at construction; getBurnTime returns that value
 * for every stack and any recipe type, including null.
 */
package net.soltatra.chaosmod.item.custom;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

public class FuelItem extends Item {

    /**
     * The 0 default is always replaced in the constructor.
     */
    private int burntTime = 0;

    public FuelItem(Properties pProperties, int burnTime) {
        super(pProperties);

        this.burntTime = burnTime;
    }
    @Override
    public int getBurnTime(ItemStack itemStack, @Nullable RecipeType<?> recipeType) {
        return this.burntTime;
    }
}
