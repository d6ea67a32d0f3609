// Stand-in for Minecraft's net.minecraft.core.Holder, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T>
{
    T m_203334_();

    default T value()
    {
        return m_203334_();
    }

    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203565_(ResourceKey<T> key)
    {
        return m_203543_().map(k -> k.equals(key)).orElse(false);
    }

    default boolean is(ResourceKey<T> key)
    {
        return m_203565_(key);
    }

    default boolean m_203373_(ResourceLocation id)
    {
        return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false);
    }

    default boolean is(ResourceLocation id)
    {
        return m_203373_(id);
    }

    /** Tag membership: the entry's id in the tag JSON loaded by the host (standin.TagStore), or the tags bound to a reference. */
    default boolean m_203656_(TagKey<T> tag)
    {
        if (m_203616_().anyMatch(tag::equals))
        {
            return true;
        }
        // Minecraft's Reference answers only from its bound tags and Direct always answers false;
        // this stub also asks TagStore by key, so a Reference with no tags bound can still count
        // as tagged.
        return m_203543_().map(k -> standin.TagStore.contains(tag, k.m_135782_())).orElse(false);
    }

    default boolean is(TagKey<T> tag)
    {
        return m_203656_(tag);
    }

    default Stream<TagKey<T>> m_203616_()
    {
        return Stream.empty();
    }

    static <T> Holder<T> m_205709_(T value)
    {
        return new Direct<>(value);
    }

    static <T> Holder<T> direct(T value)
    {
        return m_205709_(value);
    }

    record Direct<T>(T m_203334_) implements Holder<T>
    {
        @Override
        public Optional<ResourceKey<T>> m_203543_()
        {
            return Optional.empty();
        }
    }

    class Reference<T> implements Holder<T>
    {
        private final ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value)
        {
            this.key = key;
            this.value = value;
        }

        /** Host-internal: binds the value once the registry knows it. */
        public void standinBindValue(T value)
        {
            this.value = value;
        }

        /** Host-internal: the tags this entry is in. */
        public void standinBindTags(Set<TagKey<T>> tags)
        {
            this.tags = Set.copyOf(tags);
        }

        public ResourceKey<T> m_205785_()
        {
            return key;
        }

        public ResourceKey<T> key()
        {
            return m_205785_();
        }

        @Override
        public T m_203334_()
        {
            if (value == null)
            {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            }
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_()
        {
            return Optional.of(key);
        }

        @Override
        public Stream<TagKey<T>> m_203616_()
        {
            return tags.stream();
        }

        @Override
        public String toString()
        {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
