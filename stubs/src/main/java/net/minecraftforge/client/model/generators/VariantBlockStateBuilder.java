// Stand-in for Forge's net.minecraftforge.client.model.generators.VariantBlockStateBuilder, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A "variants" blockstate: one key per state ("prop=value,..." sorted by property name), each with its models. */
public class VariantBlockStateBuilder
{
    private final Block owner;
    private final Map<String, ConfiguredModel[]> models = new LinkedHashMap<>();

    VariantBlockStateBuilder(Block owner)
    {
        this.owner = owner;
    }

    public Block getOwner()
    {
        return owner;
    }

    public VariantBlockStateBuilder forAllStates(Function<BlockState, ConfiguredModel[]> mapper)
    {
        // Every state's key is stored with put, so a key already set is silently replaced; Forge's
        // builder refuses to set models twice for the same state.
        for (BlockState state : owner.m_49965_().m_61056_())
        {
            models.put(key(state), mapper.apply(state));
        }
        return this;
    }

    public VariantBlockStateBuilder standinAll(ConfiguredModel... configured)
    {
        models.put("", configured);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String key(BlockState state)
    {
        StringBuilder key = new StringBuilder();
        java.util.List<Property> properties = new java.util.ArrayList<>(state.m_61147_());
        properties.sort(java.util.Comparator.comparing(Property::m_61708_));
        for (Property property : properties)
        {
            if (key.length() > 0)
            {
                key.append(',');
            }
            key.append(property.m_61708_()).append('=').append(property.m_6940_(state.m_61143_(property)));
        }
        return key.toString();
    }

    public JsonObject toJson()
    {
        // The variants are written without checking that they cover every state of the block,
        // which Forge's builder checks before writing.
        JsonObject variants = new JsonObject();
        models.forEach((key, configured) ->
        {
            if (configured.length == 1)
            {
                variants.add(key, configured[0].toJSON(false));
            }
            else
            {
                JsonArray array = new JsonArray();
                for (ConfiguredModel model : configured)
                {
                    array.add(model.toJSON(true));
                }
                variants.add(key, array);
            }
        });
        JsonObject json = new JsonObject();
        json.add("variants", variants);
        return json;
    }
}
