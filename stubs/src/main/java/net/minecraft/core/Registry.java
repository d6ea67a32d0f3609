// Stand-in for Minecraft's net.minecraft.core.Registry, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A registry view; the host's registries implement the abstract members. */
public interface Registry<T> extends Iterable<T>
{
    ResourceKey<? extends Registry<T>> m_123023_();

    ResourceLocation m_7981_(T value);

    T m_7745_(ResourceLocation id);

    Set<ResourceLocation> m_6566_();

    /** Tag members as holders, read from the tag JSON the host loaded (standin.TagStore). */
    default Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag)
    {
        // This stub always returns a present set, which is empty when no ids are stored for the
        // tag, and it sorts members by id; Minecraft gives Optional.empty for a tag it has not
        // bound, and keeps the tag's own order.
        return Optional.of(new HolderSet.Named<>(tag, () -> standin.TagStore.values(tag).stream().sorted()
            .filter(this::m_7804_)
            .<Holder<T>>map(id -> new Holder.Reference<>(ResourceKey.m_135785_(m_123023_(), id), m_7745_(id)))
            .toList()));
    }

    default ResourceKey<? extends Registry<T>> key()
    {
        return m_123023_();
    }

    default ResourceLocation getKey(T value)
    {
        return m_7981_(value);
    }

    default T get(ResourceLocation id)
    {
        return m_7745_(id);
    }

    default T m_6246_(ResourceKey<T> key)
    {
        return key == null ? null : m_7745_(key.m_135782_());
    }

    default T get(ResourceKey<T> key)
    {
        return m_6246_(key);
    }

    default Set<ResourceLocation> keySet()
    {
        return m_6566_();
    }

    default boolean m_7804_(ResourceLocation id)
    {
        return m_6566_().contains(id);
    }

    default boolean containsKey(ResourceLocation id)
    {
        return m_7804_(id);
    }

    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key)
    {
        T value = m_6246_(key);
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
    }

    default Stream<Holder.Reference<T>> m_203611_()
    {
        return m_6566_().stream().sorted().map(id -> new Holder.Reference<>(ResourceKey.m_135785_(m_123023_(), id), m_7745_(id)));
    }

    default Stream<Holder.Reference<T>> holders()
    {
        return m_203611_();
    }

    default HolderGetter<T> m_255303_()
    {
        Registry<T> self = this;
        return new HolderGetter<T>()
        {
            @Override
            public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key)
            {
                return self.m_203636_(key);
            }

            @Override
            public Optional<HolderSet.Named<T>> m_254901_(TagKey<T> tag)
            {
                return self.m_203431_(tag);
            }
        };
    }

}
