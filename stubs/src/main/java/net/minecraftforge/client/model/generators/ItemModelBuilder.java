// Stand-in for Forge's net.minecraftforge.client.model.generators.ItemModelBuilder, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ItemModelBuilder extends ModelBuilder<ItemModelBuilder>
{
    protected final List<OverrideBuilder> overrides = new ArrayList<>();

    public ItemModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper)
    {
        super(outputLocation, existingFileHelper);
    }

    public OverrideBuilder override()
    {
        OverrideBuilder builder = new OverrideBuilder();
        overrides.add(builder);
        return builder;
    }

    @Override
    public JsonObject toJson()
    {
        JsonObject root = super.toJson();
        if (!overrides.isEmpty())
        {
            JsonArray array = new JsonArray();
            overrides.forEach(o -> array.add(o.toJson()));
            root.add("overrides", array);
        }
        return root;
    }

    public class OverrideBuilder
    {
        private ModelFile model;
        private final Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();

        public OverrideBuilder model(ModelFile model)
        {
            this.model = model;
            model.assertExistence();
            return this;
        }

        public OverrideBuilder predicate(ResourceLocation key, float value)
        {
            predicates.put(key, value);
            return this;
        }

        JsonObject toJson()
        {
            JsonObject json = new JsonObject();
            JsonObject predicateJson = new JsonObject();
            predicates.forEach((key, value) -> predicateJson.addProperty(key.toString(), value));
            json.add("predicate", predicateJson);
            // With no model set, this stub leaves out the "model" key and reads the location
            // unchecked. Forge writes model.getLocation(), which asserts that the model exists.
            if (model != null)
            {
                json.addProperty("model", model.getUncheckedLocation().toString());
            }
            return json;
        }

        public ItemModelBuilder end()
        {
            return ItemModelBuilder.this;
        }
    }
}
