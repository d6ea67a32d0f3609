// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipe, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe implements CraftingRecipe
{
    final int width;
    final int height;
    final NonNullList<Ingredient> recipeItems;
    final ItemStack result;
    private final ResourceLocation id;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result, boolean showNotification)
    {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
        this.showNotification = showNotification;
    }

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result)
    {
        this(id, group, category, width, height, recipeItems, result, true);
    }

    @Override
    public ResourceLocation m_6423_()
    {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_()
    {
        return RecipeSerializer.f_44076_;
    }

    @Override
    public CraftingBookCategory m_245232_()
    {
        return category;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess)
    {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_()
    {
        return recipeItems;
    }

    @Override
    public boolean m_8004_(int width, int height)
    {
        return width >= this.width && height >= this.height;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level)
    {
        for (int x = 0; x <= container.m_39347_() - width; x++)
        {
            for (int y = 0; y <= container.m_39346_() - height; y++)
            {
                if (matches(container, x, y, true) || matches(container, x, y, false))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int offsetX, int offsetY, boolean mirrored)
    {
        for (int x = 0; x < container.m_39347_(); x++)
        {
            for (int y = 0; y < container.m_39346_(); y++)
            {
                int rx = x - offsetX;
                int ry = y - offsetY;
                Ingredient ingredient = Ingredient.f_43901_;
                if (rx >= 0 && ry >= 0 && rx < width && ry < height)
                {
                    ingredient = mirrored ? recipeItems.get(width - rx - 1 + ry * width) : recipeItems.get(rx + ry * width);
                }
                if (!ingredient.test(container.m_8020_(x + y * container.m_39347_())))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess)
    {
        return m_8043_(registryAccess).m_41777_();
    }

    /** getWidth */
    public int m_44220_()
    {
        return width;
    }

    /** getHeight */
    public int m_44221_()
    {
        return height;
    }

    /** itemStackFromJson: {"item", "count", "nbt"} (nbt as SNBT text or a JSON object). */
    public static ItemStack m_151274_(JsonObject json)
    {
        // Vanilla, with Forge's item reader, rejects air as a result item. This stub only checks
        // that the id is registered, so an air result is accepted.
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(id))
        {
            throw new JsonParseException("Unknown item '" + id + "'");
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        ItemStack stack = new ItemStack(item, count);
        if (json.has("nbt"))
        {
            JsonElement nbt = json.get("nbt");
            String text = nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString();
            try
            {
                stack.m_41751_(TagParser.m_129359_(text));
            }
            catch (Exception e)
            {
                throw new JsonParseException("Invalid nbt tag: " + e.getMessage());
            }
        }
        return stack;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe>
    {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json)
        {
            String group = json.has("group") ? json.get("group").getAsString() : "";
            CraftingBookCategory category = CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc");
            Map<String, Ingredient> key = new HashMap<>();
            key.put(" ", Ingredient.f_43901_);
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("key").entrySet())
            {
                if (entry.getKey().length() != 1 || entry.getKey().equals(" "))
                {
                    throw new JsonParseException("Invalid key entry: '" + entry.getKey() + "'");
                }
                key.put(entry.getKey(), Ingredient.m_43917_(entry.getValue()));
            }
            // Vanilla rejects an empty pattern, rows of unequal width and patterns larger than
            // three by three. This stub makes none of these checks, so width is taken from the
            // first shrunk row alone.
            JsonArray patternJson = json.getAsJsonArray("pattern");
            List<String> pattern = new ArrayList<>();
            for (JsonElement line : patternJson)
            {
                pattern.add(line.getAsString());
            }
            pattern = shrink(pattern);
            int height = pattern.size();
            int width = height == 0 ? 0 : pattern.get(0).length();
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            Set<String> unused = new HashSet<>(key.keySet());
            unused.remove(" ");
            for (int y = 0; y < height; y++)
            {
                for (int x = 0; x < width; x++)
                {
                    String symbol = pattern.get(y).substring(x, x + 1);
                    Ingredient ingredient = key.get(symbol);
                    if (ingredient == null)
                    {
                        throw new JsonParseException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    unused.remove(symbol);
                    items.set(x + width * y, ingredient);
                }
            }
            if (!unused.isEmpty())
            {
                throw new JsonParseException("Key defines symbols that aren't used in pattern: " + unused);
            }
            ItemStack result = m_151274_(json.getAsJsonObject("result"));
            boolean notify = !json.has("show_notification") || json.get("show_notification").getAsBoolean();
            return new ShapedRecipe(id, group, category, width, height, items, result, notify);
        }

        private static List<String> shrink(List<String> pattern)
        {
            int first = Integer.MAX_VALUE;
            int last = 0;
            int top = 0;
            int emptyBottom = 0;
            for (int row = 0; row < pattern.size(); row++)
            {
                String line = pattern.get(row);
                int f = firstNonSpace(line);
                int l = lastNonSpace(line);
                first = Math.min(first, f);
                if (f == line.length())
                {
                    if (top == row)
                    {
                        top++;
                    }
                    emptyBottom++;
                }
                else
                {
                    emptyBottom = 0;
                }
                last = Math.max(last, l);
            }
            if (pattern.size() == emptyBottom)
            {
                return new ArrayList<>();
            }
            List<String> out = new ArrayList<>();
            for (int row = top; row < pattern.size() - emptyBottom; row++)
            {
                out.add(pattern.get(row).substring(first, last + 1));
            }
            return out;
        }

        private static int firstNonSpace(String line)
        {
            int i = 0;
            while (i < line.length() && line.charAt(i) == ' ')
            {
                i++;
            }
            return i;
        }

        private static int lastNonSpace(String line)
        {
            int i = line.length() - 1;
            while (i >= 0 && line.charAt(i) == ' ')
            {
                i--;
            }
            return i;
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf)
        {
            int width = buf.m_130242_();
            int height = buf.m_130242_();
            String group = buf.m_130277_();
            CraftingBookCategory category = CraftingBookCategory.values()[buf.m_130242_()];
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++)
            {
                items.set(i, Ingredient.m_43940_(buf));
            }
            ItemStack result = buf.m_130267_();
            boolean notify = buf.readBoolean();
            return new ShapedRecipe(id, group, category, width, height, items, result, notify);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe)
        {
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            buf.m_130070_(recipe.group);
            buf.m_130130_(recipe.category.ordinal());
            for (Ingredient ingredient : recipe.recipeItems)
            {
                ingredient.m_43923_(buf);
            }
            buf.m_130055_(recipe.result);
            buf.writeBoolean(recipe.showNotification);
        }
    }
}
