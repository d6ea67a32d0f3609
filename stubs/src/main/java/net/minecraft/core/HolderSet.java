// Stand-in for Minecraft's net.minecraft.core.HolderSet, written from chaosmod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>>
{
    List<Holder<T>> standinContents();

    default Stream<Holder<T>> m_203614_()
    {
        return standinContents().stream();
    }

    default Stream<Holder<T>> stream()
    {
        return m_203614_();
    }

    default int m_203632_()
    {
        return standinContents().size();
    }

    default int size()
    {
        return m_203632_();
    }

    default boolean m_203333_(Holder<T> h)
    {
        // Both kinds test membership against the supplied list here; Minecraft's named set instead
        // asks the holder whether it is in the set's tag.
        return standinContents().contains(h);
    }

    default boolean contains(Holder<T> h)
    {
        return m_203333_(h);
    }

    @Override
    default Iterator<Holder<T>> iterator()
    {
        return standinContents().iterator();
    }

    @SafeVarargs
    static <T> Direct<T> m_205809_(Holder<T>... holders)
    {
        return new Direct<>(List.of(holders));
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders)
    {
        return m_205809_(holders);
    }

    class Direct<T> implements HolderSet<T>
    {
        private final List<Holder<T>> contents;

        public Direct(List<Holder<T>> contents)
        {
            this.contents = List.copyOf(contents);
        }

        @Override
        public List<Holder<T>> standinContents()
        {
            return contents;
        }

        @Override
        public String toString()
        {
            return "DirectSet" + contents;
        }
    }

    /** A tag's members; the host supplies them lazily (tags load after registries). */
    class Named<T> implements HolderSet<T>
    {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;

        public Named(TagKey<T> key, Supplier<List<Holder<T>>> contents)
        {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> m_205839_()
        {
            return key;
        }

        public TagKey<T> key()
        {
            return m_205839_();
        }

        @Override
        public List<Holder<T>> standinContents()
        {
            return contents.get();
        }

        @Override
        public String toString()
        {
            return "NamedSet(" + key + ")";
        }
    }
}
