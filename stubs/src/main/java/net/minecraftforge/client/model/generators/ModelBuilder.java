// Stand-in for Forge's net.minecraftforge.client.model.generators.ModelBuilder, written from chaosmod's calls.
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraftforge.common.data.ExistingFileHelper;

/** A model JSON under construction: parent, textures, custom loader (and item overrides in ItemModelBuilder). */
@SuppressWarnings("unchecked")
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile
{
    protected ModelFile parent;
    protected final Map<String, String> textures = new LinkedHashMap<>();
    protected final ExistingFileHelper existingFileHelper;
    protected CustomLoaderBuilder<?> customLoader;

    protected ModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper)
    {
        super(outputLocation);
        this.existingFileHelper = existingFileHelper;
    }

    private T self()
    {
        return (T) this;
    }

    @Override
    protected boolean exists()
    {
        return true;
    }

    public T parent(ModelFile parent)
    {
        parent.assertExistence();
        this.parent = parent;
        return self();
    }

    public T texture(String key, String texture)
    {
        if (texture.charAt(0) == '#')
        {
            textures.put(key, texture);
            return self();
        }
        // A texture path without a namespace becomes a minecraft: location in this stub, whereas
        // Forge puts it in the namespace of the model being built.
        return texture(key, new ResourceLocation(texture));
    }

    public T texture(String key, ResourceLocation texture)
    {
        if (!existingFileHelper.exists(texture, PackType.CLIENT_RESOURCES, ".png", "textures"))
        {
            throw new IllegalArgumentException("Texture " + texture + " does not exist in any known resource pack");
        }
        textures.put(key, texture.toString());
        return self();
    }

    public <L extends CustomLoaderBuilder<T>> L customLoader(BiFunction<T, ExistingFileHelper, L> customLoaderFactory)
    {
        L loader = customLoaderFactory.apply(self(), existingFileHelper);
        this.customLoader = loader;
        return loader;
    }

    public JsonObject toJson()
    {
        JsonObject root = new JsonObject();
        if (parent != null)
        {
            root.addProperty("parent", parent.getUncheckedLocation().toString());
        }
        if (!textures.isEmpty())
        {
            JsonObject texturesJson = new JsonObject();
            textures.forEach(texturesJson::addProperty);
            root.add("textures", texturesJson);
        }
        if (customLoader != null)
        {
            return customLoader.toJson(root);
        }
        return root;
    }
}
