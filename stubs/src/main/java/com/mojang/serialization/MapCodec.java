// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec, written from chaosmod's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Reads/writes a value as fields of an enclosing map. */
public abstract class MapCodec<A>
{
    /**
     * Decoding reads a plain string-keyed map and encoding fills one in place and returns it,
     * where DataFixerUpper passes a MapLike and a RecordBuilder.
     */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter)
    {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec()
    {
        MapCodec<A> self = this;
        return new Codec<A>()
        {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input)
            {
                return ops.getMapValues(input).flatMap(m -> self.decode(ops, m));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value)
            {
                return self.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            @Override
            public String toString()
            {
                return self.toString();
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from)
    {
        MapCodec<A> self = this;
        return new MapCodec<S>()
        {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                return self.decode(ops, input).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S value, DynamicOps<T> ops, Map<String, T> prefix)
            {
                return self.encode(from.apply(value), ops, prefix);
            }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec)
    {
        return new MapCodec<A>()
        {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                T v = input.get(name);
                if (v == null)
                {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return codec.parse(ops, v).mapError(e -> name + ": " + e);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix)
            {
                return codec.encodeStart(ops, value).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }

            @Override
            public String toString()
            {
                return "Field[" + name + ": " + codec + "]";
            }
        };
    }

    static <A> MapCodec<A> optionalField(String name, Codec<A> codec, A defaultValue)
    {
        return new MapCodec<A>()
        {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                T v = input.get(name);
                if (v == null)
                {
                    return DataResult.success(defaultValue);
                }
                DataResult<A> r = codec.parse(ops, v);
                return r.standinIsError() ? DataResult.success(defaultValue) : r;
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix)
            {
                if (value == null || value.equals(defaultValue))
                {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, value).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }

            @Override
            public String toString()
            {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }
}
