// Stand-in for Forge's net.minecraftforge.common.crafting.StrictNBTIngredient, written from chaosmod's calls.
package net.minecraftforge.common.crafting;

import java.util.Objects;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.registries.ForgeRegistries;

/** Matches one item whose NBT equals the given stack's NBT exactly ({@code "type": "forge:nbt"}). */
public class StrictNBTIngredient extends Ingredient
{
    private final ItemStack stack;

    protected StrictNBTIngredient(ItemStack stack)
    {
        super(Stream.of(new Ingredient.ItemValue(stack)));
        this.stack = stack;
    }

    public static StrictNBTIngredient of(ItemStack stack)
    {
        return new StrictNBTIngredient(stack);
    }

    @Override
    public boolean test(ItemStack input)
    {
        if (input == null || input.m_41619_())
        {
            return false;
        }
        return stack.m_41720_() == input.m_41720_() && Objects.equals(stack.m_41783_(), input.m_41783_());
    }

    @Override
    public boolean isVanilla()
    {
        return false;
    }

    @Override
    protected ResourceLocation standinTypeId()
    {
        return new ResourceLocation("forge", "nbt");
    }

    @Override
    protected void standinWrite(FriendlyByteBuf buf)
    {
        buf.m_130055_(stack);
    }

    @Override
    public JsonElement m_43942_()
    {
        JsonObject json = new JsonObject();
        json.addProperty("type", "forge:nbt");
        json.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
        json.addProperty("count", stack.m_41613_());
        if (stack.m_41782_())
        {
            json.addProperty("nbt", stack.m_41783_().toString());
        }
        return json;
    }

    /** Reads {"type": "forge:nbt", "item", "count", "nbt"}. */
    public static StrictNBTIngredient fromJson(JsonObject json)
    {
        return new StrictNBTIngredient(ShapedRecipe.m_151274_(json));
    }
}
