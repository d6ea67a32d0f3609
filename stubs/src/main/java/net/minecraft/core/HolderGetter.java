// Stand-in for Minecraft's net.minecraft.core.HolderGetter, written from chaosmod's calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderGetter<T>
{
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> m_254901_(TagKey<T> tag);

    default Holder.Reference<T> m_255043_(ResourceKey<T> key)
    {
        return m_254902_(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key)
    {
        return m_255043_(key);
    }

    default HolderSet.Named<T> m_254956_(TagKey<T> tag)
    {
        return m_254901_(tag).orElseThrow(() -> new IllegalStateException("Missing tag " + tag));
    }

    default HolderSet.Named<T> getOrThrow(TagKey<T> tag)
    {
        return m_254956_(tag);
    }
}
