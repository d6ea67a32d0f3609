// Stand-in for Minecraft's net.minecraft.data.tags.IntrinsicHolderTagsProvider, written from chaosmod's calls.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Tags whose entries are given as values (blocks, items, fluids); the key extractor names them. */
public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T>
{
    private final Function<T, ResourceKey<T>> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                                       CompletableFuture<HolderLookup.Provider> lookupProvider, Function<T, ResourceKey<T>> keyExtractor,
                                       String modId, ExistingFileHelper existingFileHelper)
    {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    @Override
    protected IntrinsicTagAppender<T> m_206424_(TagKey<T> tag)
    {
        return new IntrinsicTagAppender<>(builders.computeIfAbsent(tag.f_203868_(), k -> new java.util.ArrayList<>()), keyExtractor);
    }

    public static class IntrinsicTagAppender<T> extends TagsProvider.TagAppender<T>
    {
        private final Function<T, ResourceKey<T>> keyExtractor;

        IntrinsicTagAppender(List<Object> entries, Function<T, ResourceKey<T>> keyExtractor)
        {
            super(entries);
            this.keyExtractor = keyExtractor;
        }

        /** add(T) */
        public IntrinsicTagAppender<T> m_255245_(T value)
        {
            m_255204_(keyExtractor.apply(value));
            return this;
        }

        /** add(T...) */
        @SafeVarargs
        public final IntrinsicTagAppender<T> m_255179_(T... values)
        {
            for (T value : values)
            {
                m_255245_(value);
            }
            return this;
        }

        @Override
        public IntrinsicTagAppender<T> m_206428_(TagKey<T> tag)
        {
            super.m_206428_(tag);
            return this;
        }

        @Override
        public IntrinsicTagAppender<T> m_176841_(ResourceLocation id)
        {
            super.m_176841_(id);
            return this;
        }

        @Override
        public IntrinsicTagAppender<T> m_176839_(ResourceLocation id)
        {
            super.m_176839_(id);
            return this;
        }
    }
}
