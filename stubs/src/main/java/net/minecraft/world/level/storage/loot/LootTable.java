// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable, written from chaosmod's calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

import standin.TagStore;

/**
 * A loot table as its JSON declares it ({"type", "pools": [{"rolls", "bonus_rolls", "conditions", "functions",
 * "entries"}], "functions"}). Rolled with the level's random: item/tag/loot_table/empty/alternatives/group/sequence
 * entries, set_count/set_nbt/set_damage/copy_nbt functions, random_chance/killed_by_player/survives_explosion/inverted/any_of/
 * all_of conditions (others pass).
 */
public class LootTable
{
    /** EMPTY */
    public static final LootTable f_79105_ = new LootTable(new JsonObject());

    private final JsonObject json;

    LootTable(JsonObject json)
    {
        this.json = json;
    }

    /** lootTable: a new builder */
    public static Builder m_79147_()
    {
        return new Builder();
    }
    public static Builder lootTable() { return m_79147_(); }

    public JsonObject standinToJson()
    {
        return json.deepCopy();
    }

    /** getRandomItems */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params)
    {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        RandomSource random = params.m_287258_() != null ? params.m_287258_().f_46441_ : RandomSource.m_216327_();
        roll(json, params, random, out, 0);
        // The stacks are returned as rolled; Minecraft splits any stack larger than its maximum
        // size into several stacks before returning them.
        return out;
    }

    private static void roll(JsonObject table, LootParams params, RandomSource random, ObjectArrayList<ItemStack> out, int depth)
    {
        // Nested tables stop silently past depth 8; Minecraft instead tracks the tables being
        // rolled and skips only a table that refers back to itself.
        if (depth > 8 || !table.has("pools"))
        {
            return;
        }
        int start = out.size();
        for (JsonElement poolElement : table.getAsJsonArray("pools"))
        {
            JsonObject pool = poolElement.getAsJsonObject();
            if (!conditions(pool, params, random))
            {
                continue;
            }
            int rolls = (int) number(pool.get("rolls"), random, 1) + (int) Math.floor(number(pool.get("bonus_rolls"), random, 0) * params.m_287254_());
            int poolStart = out.size();
            for (int i = 0; i < rolls; i++)
            {
                rollEntries(pool.getAsJsonArray("entries"), params, random, out, depth);
            }
            applyFunctions(pool, params, random, out, poolStart);
        }
        applyFunctions(table, params, random, out, start);
    }

    private static void rollEntries(JsonArray entries, LootParams params, RandomSource random, ObjectArrayList<ItemStack> out, int depth)
    {
        if (entries == null)
        {
            return;
        }
        int total = 0;
        java.util.List<JsonObject> candidates = new java.util.ArrayList<>();
        for (JsonElement element : entries)
        {
            JsonObject entry = element.getAsJsonObject();
            if (conditions(entry, params, random))
            {
                candidates.add(entry);
                total += weight(entry, params);
            }
        }
        if (candidates.isEmpty() || total <= 0)
        {
            return;
        }
        // A random number is drawn even when there is a single candidate; Minecraft skips the draw
        // then, so from that point the two random sequences drift apart.
        int pick = random.m_188503_(total);
        for (JsonObject entry : candidates)
        {
            pick -= weight(entry, params);
            if (pick < 0)
            {
                expand(entry, params, random, out, depth);
                return;
            }
        }
    }

    private static int weight(JsonObject entry, LootParams params)
    {
        int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
        int quality = entry.has("quality") ? entry.get("quality").getAsInt() : 0;
        return Math.max(0, (int) Math.floor(weight + quality * params.m_287254_()));
    }

    private static boolean expand(JsonObject entry, LootParams params, RandomSource random, ObjectArrayList<ItemStack> out, int depth)
    {
        String type = entry.has("type") ? new ResourceLocation(entry.get("type").getAsString()).toString() : "minecraft:item";
        int start = out.size();
        switch (type)
        {
            case "minecraft:item":
            {
                ResourceLocation id = new ResourceLocation(entry.get("name").getAsString());
                if (ForgeRegistries.ITEMS.containsKey(id))
                {
                    out.add(new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
                }
                break;
            }
            case "minecraft:tag":
            {
                ResourceLocation tag = new ResourceLocation(entry.get("name").getAsString());
                java.util.List<ResourceLocation> ids = new java.util.ArrayList<>(TagStore.values(TagKey.m_203882_(Registries.f_256913_, tag)));
                boolean expand = entry.has("expand") && entry.get("expand").getAsBoolean();
                // Picks one tag item evenly after the tag entry has won its single weighted draw;
                // Minecraft with expand makes each item of the tag its own candidate with the
                // entry's weight, so a three-item tag of weight 1 beside one other weight-1 entry
                // wins 3 times in 4 there, but 1 in 2 here.
                if (expand && !ids.isEmpty())
                {
                    ResourceLocation id = ids.get(random.m_188503_(ids.size()));
                    out.add(new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
                }
                else
                {
                    ids.forEach(id -> out.add(new ItemStack(ForgeRegistries.ITEMS.getValue(id))));
                }
                break;
            }
            case "minecraft:loot_table":
            {
                LootTable table = LootDataManager.standin().m_278676_(new ResourceLocation(entry.get("name").getAsString()));
                roll(table.json, params, random, out, depth + 1);
                break;
            }
            case "minecraft:alternatives":
                for (JsonElement child : entry.getAsJsonArray("children"))
                {
                    JsonObject childEntry = child.getAsJsonObject();
                    if (conditions(childEntry, params, random) && expand(childEntry, params, random, out, depth))
                    {
                        break;
                    }
                }
                break;
            case "minecraft:group":
                for (JsonElement child : entry.getAsJsonArray("children"))
                {
                    JsonObject childEntry = child.getAsJsonObject();
                    if (conditions(childEntry, params, random))
                    {
                        expand(childEntry, params, random, out, depth);
                    }
                }
                break;
            case "minecraft:sequence":
                for (JsonElement child : entry.getAsJsonArray("children"))
                {
                    JsonObject childEntry = child.getAsJsonObject();
                    if (!conditions(childEntry, params, random) || !expand(childEntry, params, random, out, depth))
                    {
                        break;
                    }
                }
                break;
            default:
                return false;
        }
        applyFunctions(entry, params, random, out, start);
        return true;
    }

    private static void applyFunctions(JsonObject owner, LootParams params, RandomSource random, ObjectArrayList<ItemStack> out, int start)
    {
        if (!owner.has("functions"))
        {
            return;
        }
        for (JsonElement functionElement : owner.getAsJsonArray("functions"))
        {
            JsonObject function = functionElement.getAsJsonObject();
            String type = new ResourceLocation(function.get("function").getAsString()).toString();
            for (int i = start; i < out.size(); i++)
            {
                if (!conditions(function, params, random))
                {
                    continue;
                }
                ItemStack stack = out.get(i);
                switch (type)
                {
                    case "minecraft:set_count":
                    {
                        int count = (int) number(function.get("count"), random, 1);
                        boolean add = function.has("add") && function.get("add").getAsBoolean();
                        // Only negative counts are clamped; Minecraft also caps the count at the
                        // item's maximum stack size.
                        stack.m_41764_(Math.max(0, add ? stack.m_41613_() + count : count));
                        break;
                    }
                    case "minecraft:set_nbt":
                        try
                        {
                            stack.m_41784_().m_128391_(TagParser.m_129359_(function.get("tag").getAsString()));
                        }
                        catch (Exception e)
                        {
                            throw new IllegalStateException("Invalid set_nbt tag: " + e.getMessage(), e);
                        }
                        break;
                    case "minecraft:set_damage":
                        if (stack.m_41763_())
                        {
                            // The fraction is used as given; Minecraft clamps it to 0..1, so a
                            // value such as 1.5 is not cut back to 1 here, and Minecraft also
                            // honours an add flag.
                            float fraction = (float) number(function.get("damage"), random, 1);
                            stack.m_41721_((int) Math.floor((1.0F - fraction) * stack.m_41776_()));
                        }
                        break;
                    case "minecraft:copy_nbt":
                        copyNbt(function, params, stack);
                        break;
                    default:
                        break;
                }
            }
        }
        out.removeIf(ItemStack::m_41619_);
    }

    /**
     * copy_nbt from the "block_entity" source (its full save): each op copies the tag at a dotted
     * "source" path to a dotted "target" path in the stack's tag, by "replace", "merge" or "append".
     */
    private static void copyNbt(JsonObject function, LootParams params, ItemStack stack)
    {
        JsonElement source = function.get("source");
        String from = source == null ? "" : source.isJsonPrimitive() ? source.getAsString() : source.getAsJsonObject().get("target").getAsString();
        BlockEntity be = params.m_287264_(LootContextParams.f_81462_);
        // Only the block_entity source copies anything; Minecraft also copies from this, killer,
        // killer_player and named command storage.
        if (!"block_entity".equals(from) || be == null || !function.has("ops"))
        {
            return;
        }
        CompoundTag data = be.saveWithFullMetadata();
        for (JsonElement opElement : function.getAsJsonArray("ops"))
        {
            JsonObject op = opElement.getAsJsonObject();
            Tag value = data;
            for (String key : op.get("source").getAsString().split("\\."))
            {
                value = value instanceof CompoundTag compound ? compound.m_128423_(key) : null;
            }
            if (value == null)
            {
                continue;
            }
            String[] target = op.get("target").getAsString().split("\\.");
            CompoundTag parent = stack.m_41784_();
            for (int i = 0; i < target.length - 1; i++)
            {
                if (!(parent.m_128423_(target[i]) instanceof CompoundTag))
                {
                    parent.m_128365_(target[i], new CompoundTag());
                }
                parent = (CompoundTag) parent.m_128423_(target[i]);
            }
            String key = target[target.length - 1];
            Tag existing = parent.m_128423_(key);
            String mode = op.has("op") ? op.get("op").getAsString() : "replace";
            if ("merge".equals(mode) && existing instanceof CompoundTag into && value instanceof CompoundTag merged)
            {
                into.m_128391_(merged);
            }
            else if ("append".equals(mode) && existing instanceof ListTag into && value instanceof ListTag appended)
            {
                appended.forEach(element -> into.add(element.m_6426_()));
            }
            else
            {
                parent.m_128365_(key, value.m_6426_());
            }
        }
    }

    private static boolean conditions(JsonObject owner, LootParams params, RandomSource random)
    {
        if (!owner.has("conditions"))
        {
            return true;
        }
        for (JsonElement condition : owner.getAsJsonArray("conditions"))
        {
            if (!condition(condition.getAsJsonObject(), params, random))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean condition(JsonObject condition, LootParams params, RandomSource random)
    {
        String type = new ResourceLocation(condition.get("condition").getAsString()).toString();
        switch (type)
        {
            case "minecraft:random_chance":
            case "minecraft:random_chance_with_looting":
                // Both names test only chance; Minecraft's looting variant adds the killer's
                // looting level times looting_multiplier to it.
                return random.m_188501_() < condition.get("chance").getAsFloat();
            case "minecraft:killed_by_player":
                boolean inverse = condition.has("inverse") && condition.get("inverse").getAsBoolean();
                return (params.m_287264_(LootContextParams.f_81456_) instanceof Player) != inverse;
            case "minecraft:survives_explosion":
                Float radius = params.m_287264_(LootContextParams.f_81464_);
                return radius == null || random.m_188501_() <= 1.0F / radius;
            case "minecraft:inverted":
                return !condition(condition.getAsJsonObject("term"), params, random);
            case "minecraft:any_of":
            case "minecraft:alternative":
                for (JsonElement term : condition.getAsJsonArray("terms"))
                {
                    if (condition(term.getAsJsonObject(), params, random))
                    {
                        return true;
                    }
                }
                return false;
            case "minecraft:all_of":
                for (JsonElement term : condition.getAsJsonArray("terms"))
                {
                    if (!condition(term.getAsJsonObject(), params, random))
                    {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** A number provider: a number, or {"type": "minecraft:constant|uniform|binomial", ...}. */
    private static double number(JsonElement json, RandomSource random, double fallback)
    {
        if (json == null)
        {
            return fallback;
        }
        if (json.isJsonPrimitive())
        {
            return json.getAsDouble();
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.has("type") ? new ResourceLocation(object.get("type").getAsString()).toString() : "minecraft:uniform";
        switch (type)
        {
            case "minecraft:constant":
                return object.get("value").getAsDouble();
            case "minecraft:binomial":
            {
                int n = (int) number(object.get("n"), random, 0);
                double p = number(object.get("p"), random, 0);
                int hits = 0;
                for (int i = 0; i < n; i++)
                {
                    if (random.m_188501_() < p)
                    {
                        hits++;
                    }
                }
                return hits;
            }
            default:
            {
                double min = number(object.get("min"), random, 0);
                double max = number(object.get("max"), random, min);
                boolean integral = object.get("min") != null && object.get("min").isJsonPrimitive() && !object.get("min").getAsString().contains(".");
                return integral ? min + random.m_188503_((int) (max - min) + 1) : min + random.m_188500_() * (max - min);
            }
        }
    }

    public static class Builder
    {
        private final JsonArray pools = new JsonArray();
        private String type = "minecraft:generic";

        /** setParamSet */
        public Builder m_79165_(LootContextParamSet set)
        {
            this.type = "minecraft:" + set.standinName();
            return this;
        }

        public Builder withPool(LootPool.Builder pool)
        {
            pools.add(pool.standinToJson());
            return this;
        }

        /** build */
        public LootTable m_79167_()
        {
            JsonObject json = new JsonObject();
            json.addProperty("type", type);
            if (pools.size() > 0)
            {
                json.add("pools", pools.deepCopy());
            }
            return new LootTable(json);
        }
    }

    static LootTable standinFromJson(JsonObject json)
    {
        return new LootTable(json);
    }
}
