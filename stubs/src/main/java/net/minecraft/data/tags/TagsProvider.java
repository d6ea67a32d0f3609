// Stand-in for Minecraft's net.minecraft.data.tags.TagsProvider, written from chaosmod's calls.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

import standin.TagStore;

/** Collects tag entries in m_6577_ and writes data/<ns>/tags/<registry folder>/<path>.json ({"values": [...]}). */
public abstract class TagsProvider<T> implements DataProvider
{
    protected final PackOutput.PathProvider pathProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final String modId;
    protected final ExistingFileHelper existingFileHelper;
    /** tag id -> entries ("id", "#tag", optional entries as {"id", "required": false}). */
    protected final Map<ResourceLocation, List<Object>> builders = new LinkedHashMap<>();
    private final CompletableFuture<TagLookup<T>> contents = new CompletableFuture<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper)
    {
        String folder = TagStore.folder(registryKey.m_135782_());
        this.pathProvider = output.m_245269_(PackOutput.Target.DATA_PACK, folder);
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    /** addTags */
    protected abstract void m_6577_(HolderLookup.Provider provider);

    @Override
    public String m_6055_()
    {
        return "Tags for " + registryKey.m_135782_() + " mod id " + modId;
    }

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output)
    {
        // A null lookup future gives addTags a null provider in this stub, and the join blocks the
        // caller. Vanilla chains on the future, so a null one fails there.
        HolderLookup.Provider provider = lookupProvider == null ? null : lookupProvider.join();
        builders.clear();
        m_6577_(provider);
        contents.complete(tag -> Optional.ofNullable(builders.get(tag.f_203868_())).map(List::copyOf));
        List<CompletableFuture<?>> futures = new ArrayList<>();
        // Entries are written as given. Vanilla throws IllegalArgumentException when a required
        // entry names a missing element or tag, and this stub checks no references.
        for (Map.Entry<ResourceLocation, List<Object>> entry : builders.entrySet())
        {
            JsonObject json = new JsonObject();
            JsonArray values = new JsonArray();
            for (Object value : entry.getValue())
            {
                if (value instanceof JsonObject object)
                {
                    values.add(object);
                }
                else
                {
                    values.add(value.toString());
                }
            }
            json.add("values", values);
            futures.add(DataProvider.m_253162_(output, json, pathProvider.m_245731_(entry.getKey())));
        }
        return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
    }

    /** tag: the (shared) appender of one tag; touching it makes the file be written even when empty. */
    protected TagAppender<T> m_206424_(TagKey<T> tag)
    {
        return new TagAppender<>(builders.computeIfAbsent(tag.f_203868_(), k -> new ArrayList<>()));
    }

    /** contentsGetter */
    public CompletableFuture<TagLookup<T>> m_274426_()
    {
        return contents;
    }

    /** Looks up the collected entries of a tag once the provider ran. */
    @FunctionalInterface
    public interface TagLookup<T> extends Function<TagKey<T>, Optional<List<Object>>>
    {
    }

    public static class TagAppender<T>
    {
        protected final List<Object> entries;

        protected TagAppender(List<Object> entries)
        {
            this.entries = entries;
        }

        /** add(ResourceKey) */
        public TagAppender<T> m_255204_(ResourceKey<T> key)
        {
            entries.add(key.m_135782_());
            return this;
        }

        /** addOptional */
        public TagAppender<T> m_176839_(ResourceLocation id)
        {
            entries.add(optional(id.toString()));
            return this;
        }

        /** addTag */
        public TagAppender<T> m_206428_(TagKey<T> tag)
        {
            entries.add("#" + tag.f_203868_());
            return this;
        }

        /** addOptionalTag */
        public TagAppender<T> m_176841_(ResourceLocation id)
        {
            entries.add(optional("#" + id));
            return this;
        }

        private static JsonObject optional(String id)
        {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("required", false);
            return json;
        }
    }
}
