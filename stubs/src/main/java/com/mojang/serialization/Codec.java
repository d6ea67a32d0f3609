// Stand-in for DataFixerUpper's com.mojang.serialization.Codec, written from chaosmod's calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Reads a value from / writes it to a data format through {@link DynamicOps}. */
public interface Codec<A>
{
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<Boolean> BOOL = new Primitive<>("Bool");
    Codec<Integer> INT = new Primitive<>("Int");
    Codec<Long> LONG = new Primitive<>("Long");
    Codec<Float> FLOAT = new Primitive<>("Float");
    Codec<Double> DOUBLE = new Primitive<>("Double");
    Codec<String> STRING = new Primitive<>("String");

    /** Host-internal: the primitive codecs, told apart by name. */
    final class Primitive<A> implements Codec<A>
    {
        private final String name;

        private Primitive(String name)
        {
            this.name = name;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<A> parse(DynamicOps<T> ops, T input)
        {
            DataResult<?> r;
            switch (name)
            {
                case "Bool": r = ops.getBooleanValue(input); break;
                case "Int": r = ops.getNumberValue(input).map(Number::intValue); break;
                case "Long": r = ops.getNumberValue(input).map(Number::longValue); break;
                case "Float": r = ops.getNumberValue(input).map(Number::floatValue); break;
                case "Double": r = ops.getNumberValue(input).map(Number::doubleValue); break;
                default: r = ops.getStringValue(input); break;
            }
            return (DataResult<A>) r;
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value)
        {
            if (value instanceof Boolean b)
            {
                return DataResult.success(ops.createBoolean(b));
            }
            if (value instanceof Number n)
            {
                return DataResult.success(ops.createNumeric(n));
            }
            return DataResult.success(ops.createString(String.valueOf(value)));
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    static Codec<Integer> intRange(int min, int max)
    {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max
            ? DataResult.success(v)
            : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    default MapCodec<A> fieldOf(String name)
    {
        return MapCodec.field(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue)
    {
        return MapCodec.optionalField(name, this, defaultValue);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name)
    {
        return MapCodec.optionalField(name, this, null).xmap(Optional::ofNullable, o -> o.orElse(null));
    }

    default Codec<List<A>> listOf()
    {
        Codec<A> self = this;
        return new Codec<List<A>>()
        {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input)
            {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator)
                    {
                        DataResult<A> r = self.parse(ops, t);
                        // Stops at the first element that fails and returns only its message, with
                        // no partial list; DFU's list codec goes on through the rest, joining the
                        // errors and keeping the elements that parsed.
                        if (r.standinIsError())
                        {
                            return DataResult.error(() -> r.error().get().message());
                        }
                        out.add(r.result().orElse(null));
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value)
            {
                List<T> out = new ArrayList<>();
                for (A a : value)
                {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.standinIsError())
                    {
                        return r;
                    }
                    out.add(r.result().get());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public String toString()
            {
                return "ListCodec[" + self + "]";
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from)
    {
        Codec<A> self = this;
        return new Codec<S>()
        {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input)
            {
                return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value)
            {
                return ((DataResult<A>) from.apply(value)).flatMap(a -> self.encodeStart(ops, a));
            }

            @Override
            public String toString()
            {
                return self.toString();
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from)
    {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from)
    {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
}
