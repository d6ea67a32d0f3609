// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient, written from chaosmod's calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.StrictNBTIngredient;
import net.minecraftforge.registries.ForgeRegistries;

import standin.TagStore;

public class Ingredient implements Predicate<ItemStack>
{
    public static final Ingredient f_43901_ = new Ingredient(Stream.empty());

    private final Value[] values;
    private ItemStack[] itemStacks;

    protected Ingredient(Stream<? extends Value> values)
    {
        this.values = values.toArray(Value[]::new);
    }

    /** getItems: every stack this ingredient accepts (tags resolved through the loaded tags). */
    public ItemStack[] m_43908_()
    {
        // Forge drops this cache when tags are reloaded; here the first result is kept for the
        // object's lifetime, so later tag changes are not seen.
        if (itemStacks == null)
        {
            List<ItemStack> stacks = new ArrayList<>();
            for (Value value : values)
            {
                stacks.addAll(value.getItems());
            }
            itemStacks = stacks.toArray(ItemStack[]::new);
        }
        return itemStacks;
    }

    public ItemStack[] getItems()
    {
        return m_43908_();
    }

    @Override
    public boolean test(ItemStack stack)
    {
        if (stack == null)
        {
            return false;
        }
        if (values.length == 0)
        {
            return stack.m_41619_();
        }
        if (stack.m_41619_())
        {
            return false;
        }
        for (Value value : values)
        {
            if (value.matches(stack))
            {
                return true;
            }
        }
        return false;
    }

    /** isEmpty */
    public boolean m_43947_()
    {
        return values.length == 0;
    }

    public boolean isEmpty()
    {
        return m_43947_();
    }

    /** Forge: whether this is a plain vanilla ingredient (item/tag values, tested by item only). */
    public boolean isVanilla()
    {
        // Forge answers true only when the class is exactly Ingredient; this stub answers true for
        // any subclass that does not override it.
        return true;
    }

    /** toNetwork: the resolved stacks; Forge custom ingredients write -1, their type id and their own data. */
    public void m_43923_(FriendlyByteBuf buf)
    {
        if (!isVanilla())
        {
            buf.m_130130_(-1);
            buf.m_130085_(standinTypeId());
            standinWrite(buf);
            return;
        }
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack item : items)
        {
            buf.m_130055_(item);
        }
    }

    /** The Forge ingredient type id of a custom ingredient. */
    protected ResourceLocation standinTypeId()
    {
        throw new UnsupportedOperationException("vanilla ingredient");
    }

    /** A custom ingredient's own network data. */
    protected void standinWrite(FriendlyByteBuf buf)
    {
    }

    /** fromNetwork */
    public static Ingredient m_43940_(FriendlyByteBuf buf)
    {
        int size = buf.m_130242_();
        if (size == -1)
        {
            ResourceLocation type = buf.m_130281_();
            // Forge looks up any registered ingredient serializer by this id; this stub reads only
            // forge:nbt and throws for every other type.
            if (type.toString().equals("forge:nbt"))
            {
                return StrictNBTIngredient.of(buf.m_130267_());
            }
            throw new IllegalArgumentException("Unknown ingredient type " + type);
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < size; i++)
        {
            stacks.add(buf.m_130267_());
        }
        // Minecraft keeps every stack read here; going through m_43921_ drops the empty ones.
        return m_43921_(stacks.stream());
    }

    /** toJson */
    public JsonElement m_43942_()
    {
        if (values.length == 1)
        {
            return values[0].serialize();
        }
        JsonArray array = new JsonArray();
        for (Value value : values)
        {
            array.add(value.serialize());
        }
        return array;
    }

    /** fromJson: an object ({"item"}, {"tag"}, or a Forge typed ingredient) or an array of them. */
    public static Ingredient m_43917_(JsonElement json)
    {
        if (json == null || json.isJsonNull())
        {
            throw new JsonParseException("Item cannot be null");
        }
        if (json.isJsonObject())
        {
            JsonObject object = json.getAsJsonObject();
            if (object.has("type"))
            {
                String type = object.get("type").getAsString();
                // As in the network read, only forge:nbt is known here, where Forge accepts any
                // registered ingredient type.
                if (type.equals("forge:nbt"))
                {
                    return StrictNBTIngredient.fromJson(object);
                }
                throw new JsonParseException("Unknown ingredient type " + type);
            }
            return new Ingredient(Stream.of(valueFromJson(object)));
        }
        if (json.isJsonArray())
        {
            JsonArray array = json.getAsJsonArray();
            List<Value> list = new ArrayList<>();
            for (JsonElement element : array)
            {
                Ingredient child = m_43917_(element);
                list.addAll(Arrays.asList(child.values));
            }
            return new Ingredient(list.stream());
        }
        throw new JsonParseException("Expected item to be object or array of objects");
    }

    private static Value valueFromJson(JsonObject json)
    {
        if (json.has("item") && json.has("tag"))
        {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item"))
        {
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Minecraft also refuses minecraft:air as an item; this check lets it through, giving
            // a value whose stack is empty.
            if (item == null || !ForgeRegistries.ITEMS.containsKey(id))
            {
                throw new JsonParseException("Unknown item '" + id + "'");
            }
            return new ItemValue(new ItemStack(item));
        }
        if (json.has("tag"))
        {
            ResourceLocation id = new ResourceLocation(json.get("tag").getAsString());
            return new TagValue(TagKey.m_203882_(Registries.f_256913_, id));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    /** of(ItemLike...) */
    public static Ingredient m_43929_(ItemLike... items)
    {
        return m_43921_(Arrays.stream(items).map(ItemStack::new));
    }

    /** of(Stream<ItemStack>) */
    public static Ingredient m_43921_(Stream<ItemStack> stacks)
    {
        return new Ingredient(stacks.filter(s -> !s.m_41619_()).map(ItemValue::new));
    }

    /** of(TagKey<Item>) */
    public static Ingredient m_204132_(TagKey<Item> tag)
    {
        return new Ingredient(Stream.of(new TagValue(tag)));
    }

    public interface Value
    {
        Collection<ItemStack> getItems();

        JsonObject serialize();

        default boolean matches(ItemStack stack)
        {
            for (ItemStack candidate : getItems())
            {
                if (candidate.m_41720_() == stack.m_41720_())
                {
                    return true;
                }
            }
            return false;
        }
    }

    public static class ItemValue implements Value
    {
        private final ItemStack item;

        public ItemValue(ItemStack item)
        {
            this.item = item;
        }

        @Override
        public Collection<ItemStack> getItems()
        {
            return List.of(item);
        }

        @Override
        public JsonObject serialize()
        {
            JsonObject json = new JsonObject();
            json.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(item.m_41720_())));
            return json;
        }
    }

    public static class TagValue implements Value
    {
        private final TagKey<Item> tag;

        public TagValue(TagKey<Item> tag)
        {
            this.tag = tag;
        }

        @Override
        public Collection<ItemStack> getItems()
        {
            Set<ItemStack> stacks = new LinkedHashSet<>();
            for (ResourceLocation id : TagStore.values(tag))
            {
                if (ForgeRegistries.ITEMS.containsKey(id))
                {
                    stacks.add(new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
                }
            }
            // Forge puts a single barrier stack named after the tag into an empty result; this
            // stub returns an empty set instead.
            return stacks;
        }

        @Override
        public boolean matches(ItemStack stack)
        {
            return TagStore.contains(tag, ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        }

        @Override
        public JsonObject serialize()
        {
            JsonObject json = new JsonObject();
            json.addProperty("tag", tag.f_203868_().toString());
            return json;
        }
    }
}
