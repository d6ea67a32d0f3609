// Stand-in for Forge's net.minecraftforge.client.model.generators.MultiPartBlockStateBuilder, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** A "multipart" blockstate: parts applied when their property conditions hold (no condition: always). */
public final class MultiPartBlockStateBuilder
{
    private final Block owner;
    private final List<PartBuilder> parts = new ArrayList<>();

    MultiPartBlockStateBuilder(Block owner)
    {
        this.owner = owner;
    }

    public ConfiguredModel.Builder<PartBuilder> part()
    {
        return ConfiguredModel.Builder.standinFor(models ->
        {
            PartBuilder part = new PartBuilder(models);
            parts.add(part);
            return part;
        });
    }

    public JsonObject toJson()
    {
        JsonArray array = new JsonArray();
        for (PartBuilder part : parts)
        {
            JsonObject entry = new JsonObject();
            if (part.models.length == 1)
            {
                entry.add("apply", part.models[0].toJSON(false));
            }
            else
            {
                JsonArray models = new JsonArray();
                for (ConfiguredModel model : part.models)
                {
                    models.add(model.toJSON(true));
                }
                entry.add("apply", models);
            }
            if (!part.conditions.isEmpty())
            {
                JsonObject when = new JsonObject();
                part.conditions.forEach(when::addProperty);
                entry.add("when", when);
            }
            array.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("multipart", array);
        return json;
    }

    public class PartBuilder
    {
        final ConfiguredModel[] models;
        final Map<String, String> conditions = new LinkedHashMap<>();

        PartBuilder(ConfiguredModel[] models)
        {
            this.models = models;
        }

        @SafeVarargs
        public final <T extends Comparable<T>> PartBuilder condition(Property<T> property, T... values)
        {
            if (conditions.containsKey(property.m_61708_()))
            {
                throw new IllegalArgumentException("Cannot set condition for property \"" + property.m_61708_() + "\" more than once");
            }
            // Called with no values, this stub stores an empty condition string, whereas Forge
            // rejects an empty value list. This stub also never checks that the property belongs
            // to the owner block, which Forge does.
            StringBuilder text = new StringBuilder();
            for (T value : values)
            {
                if (text.length() > 0)
                {
                    text.append('|');
                }
                text.append(property.m_6940_(value));
            }
            conditions.put(property.m_61708_(), text.toString());
            return this;
        }

        public MultiPartBlockStateBuilder end()
        {
            return MultiPartBlockStateBuilder.this;
        }
    }
}
