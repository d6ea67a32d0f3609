// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder, written from chaosmod's calls.
package com.mojang.serialization.codecs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/**
 * One field of a record codec (a map codec plus the getter that reads it from the record), or, once
 * {@code group(...).apply(...)} has run, the whole record.
 */
public final class RecordCodecBuilder<O, F>
{
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec)
    {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec)
    {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder)
    {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder)
    {
        return builder.apply(new Instance<>()).codec;
    }

    /** Host-internal: decodes all fields, then builds the record from the decoded values. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor)
    {
        MapCodec<O> record = new MapCodec<O>()
        {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input)
            {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++)
                {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    // Returns as soon as one field fails, keeping only that field's message and no
                    // partial record, whereas DataFixerUpper decodes every field and joins all
                    // their error messages.
                    if (r.standinIsError())
                    {
                        String msg = r.error().get().message();
                        return DataResult.error(() -> msg);
                    }
                    values[i] = r.result().orElse(null);
                }
                try
                {
                    return DataResult.success(ctor.apply(values));
                }
                catch (RuntimeException e)
                {
                    return DataResult.error(() -> "Could not build record: " + e);
                }
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> prefix)
            {
                Map<String, T> out = prefix == null ? new LinkedHashMap<>() : prefix;
                for (RecordCodecBuilder<O, ?> f : fields)
                {
                    DataResult<Map<String, T>> r = ((MapCodec) f.codec).encode(f.getter.apply(value), ops, out);
                    // Stops at the first field that fails and returns only that error, whereas
                    // DataFixerUpper's RecordBuilder goes on encoding the remaining fields and
                    // joins their errors.
                    if (r.standinIsError())
                    {
                        return r;
                    }
                }
                return DataResult.success(out);
            }

            @Override
            public String toString()
            {
                return "RecordCodec" + fields.stream().map(f -> f.codec.toString()).toList();
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), record);
    }

    /**
     * Only groups of one to eight fields exist here, whereas DataFixerUpper's Instance.group goes
     * up to sixteen.
     */
    public static final class Instance<O>
    {
        private Instance()
        {
        }

        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1)
        {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2)
        {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3)
        {
            return new P3<>(f1, f2, f3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4)
        {
            return new P4<>(f1, f2, f3, f4);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5)
        {
            return new P5<>(f1, f2, f3, f4, f5);
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6)
        {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7)
        {
            return new P7<>(f1, f2, f3, f4, f5, f6, f7);
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8> P8<O, T1, T2, T3, T4, T5, T6, T7, T8> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8)
        {
            return new P8<>(f1, f2, f3, f4, f5, f6, f7, f8);
        }
    }

    public static final class P1<O, T1>
    {
        private final RecordCodecBuilder<O, T1> f1;

        P1(RecordCodecBuilder<O, T1> f1)
        {
            this.f1 = f1;
        }

        /**
         * The instance argument is ignored here and in P2 to P8, and the codec is built straight
         * from the field list, whereas DataFixerUpper combines the fields through that applicative
         * instance.
         */
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<T1, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1));
            return build(all, v -> f.apply((T1) v[0]));
        }
    }

    public static final class P2<O, T1, T2>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2)
        {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<O, T1, T2, T3>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F3<T1, T2, T3, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public interface F3<T1, T2, T3, R>
    {
        R apply(T1 t1, T2 t2, T3 t3);
    }

    public static final class P4<O, T1, T2, T3, T4>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;

        P4(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F4<T1, T2, T3, T4, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3, f4));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public interface F4<T1, T2, T3, T4, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4);
    }

    public static final class P5<O, T1, T2, T3, T4, T5>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;

        P5(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F5<T1, T2, T3, T4, T5, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3, f4, f5));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public interface F5<T1, T2, T3, T4, T5, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;

        P6(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F6<T1, T2, T3, T4, T5, T6, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3, f4, f5, f6));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    public interface F6<T1, T2, T3, T4, T5, T6, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;
        private final RecordCodecBuilder<O, T7> f7;

        P7(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F7<T1, T2, T3, T4, T5, T6, T7, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3, f4, f5, f6, f7));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6]));
        }
    }

    public interface F7<T1, T2, T3, T4, T5, T6, T7, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
    }

    public static final class P8<O, T1, T2, T3, T4, T5, T6, T7, T8>
    {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;
        private final RecordCodecBuilder<O, T7> f7;
        private final RecordCodecBuilder<O, T8> f8;

        P8(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8)
        {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
            this.f7 = f7;
            this.f8 = f8;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F8<T1, T2, T3, T4, T5, T6, T7, T8, O> f)
        {
            List<RecordCodecBuilder<O, ?>> all = new ArrayList<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8));
            return build(all, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7]));
        }
    }

    public interface F8<T1, T2, T3, T4, T5, T6, T7, T8, R>
    {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8);
    }
}
