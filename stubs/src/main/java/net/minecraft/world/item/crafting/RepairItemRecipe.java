// Stand-in for Minecraft's net.minecraft.world.item.crafting.RepairItemRecipe, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Vanilla's special crafting recipe (data {@code minecraft:repair_item}): two single damageable items of the same kind
 * give one of that item whose remaining durability is the sum of both plus 5 % of the maximum. The Void Station
 * offers it through its crafting adapter (StationRecursiveGameTests repairs two damaged pickaxes).
 */
public class RepairItemRecipe extends CustomRecipe
{
    public RepairItemRecipe(ResourceLocation id, CraftingBookCategory category)
    {
        super(id, category);
    }

    /** The two stacks of the grid, or null unless there are exactly two matching single damageable items. */
    private static ItemStack[] pair(CraftingContainer container)
    {
        ItemStack[] pair = new ItemStack[2];
        int found = 0;
        for (int i = 0; i < container.m_6643_(); i++)
        {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_())
            {
                continue;
            }
            if (found == 2 || stack.m_41613_() != 1 || !stack.m_41763_()
                || found == 1 && !stack.m_150930_(pair[0].m_41720_()))
            {
                return null;
            }
            pair[found++] = stack;
        }
        return found == 2 ? pair : null;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level)
    {
        return pair(container) != null;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess)
    {
        ItemStack[] pair = pair(container);
        if (pair == null)
        {
            return ItemStack.f_41583_;
        }
        int max = pair[0].m_41776_();
        int left = max - pair[0].m_41773_() + max - pair[1].m_41773_() + max * 5 / 100;
        ItemStack result = new ItemStack(pair[0].m_41720_());
        result.m_41721_(Math.max(0, max - left));
        return result;
    }

    @Override
    public boolean m_8004_(int width, int height)
    {
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_()
    {
        return RecipeSerializer.REPAIR_ITEM;
    }

    /** Reads only the book category, like every special crafting recipe. */
    public static class Serializer implements RecipeSerializer<RepairItemRecipe>
    {
        @Override
        public RepairItemRecipe m_6729_(ResourceLocation id, JsonObject json)
        {
            return new RepairItemRecipe(id, CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc"));
        }

        @Override
        public RepairItemRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf)
        {
            return new RepairItemRecipe(id, CraftingBookCategory.values()[buf.m_130242_()]);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, RepairItemRecipe recipe)
        {
            buf.m_130130_(recipe.m_245232_().ordinal());
        }
    }
}
