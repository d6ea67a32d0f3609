// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec, written from chaosmod's calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.core.utils.UnmodifiableConfigWrapper;

import net.minecraftforge.fml.config.IConfigSpec;

/**
 * A config specification: typed values at dotted paths with defaults, ranges, validators and
 * comments. Bound to a (TOML) config by {@link #acceptConfig}; {@link #correct} fills missing
 * values with defaults, clamps numbers into range and drops unknown keys.
 */
public class ForgeConfigSpec extends UnmodifiableConfigWrapper<UnmodifiableConfig> implements IConfigSpec<ForgeConfigSpec>
{
    private final Map<List<String>, ValueSpec> specs;
    private final Map<List<String>, String> levelComments;
    private final List<ConfigValue<?>> values;
    private volatile CommentedConfig childConfig;
    private volatile boolean isCorrecting;

    private ForgeConfigSpec(Config storage, Map<List<String>, ValueSpec> specs, Map<List<String>, String> levelComments, List<ConfigValue<?>> values)
    {
        super(storage);
        this.specs = specs;
        this.levelComments = levelComments;
        this.values = values;
    }

    public boolean isLoaded()
    {
        return childConfig != null;
    }

    @Override
    public synchronized void acceptConfig(CommentedConfig data)
    {
        if (data != null && !isCorrect(data))
        {
            // Forge also logs a warning naming the incorrect file and each corrected value; this
            // stub corrects without logging.
            correct(data);
            if (data instanceof FileConfig file) file.save();
        }
        childConfig = data;
        afterReload();
    }

    @Override
    public boolean isCorrecting()
    {
        return isCorrecting;
    }

    @Override
    public synchronized boolean isCorrect(CommentedConfig data)
    {
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet())
        {
            Object raw = data.get(e.getKey());
            // Comments are not checked here; Forge's isCorrect also fails when a stored comment
            // differs (ignoring line endings), so a file that differs only in its comments is
            // rewritten by Forge but left alone by this stub.
            if (raw == null || !e.getValue().test(raw)) return false;
        }
        return countExtra(data, new ArrayList<>(), false) == 0;
    }

    @Override
    public synchronized int correct(CommentedConfig data)
    {
        isCorrecting = true;
        try
        {
            int count = 0;
            for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet())
            {
                List<String> path = e.getKey();
                ValueSpec spec = e.getValue();
                Object raw = data.get(path);
                if (raw == null || !spec.test(raw))
                {
                    data.set(path, spec.correct(raw));
                    count++;
                }
                if (spec.comment != null && !Objects.equals(data.getComment(path), spec.comment)) data.setComment(path, spec.comment);
            }
            for (Map.Entry<List<String>, String> e : levelComments.entrySet())
            {
                if (data.contains(e.getKey()) && !Objects.equals(data.getComment(e.getKey()), e.getValue())) data.setComment(e.getKey(), e.getValue());
            }
            count += countExtra(data, new ArrayList<>(), true);
            afterReload();
            return count;
        }
        finally
        {
            isCorrecting = false;
        }
    }

    /** Counts (and optionally removes) keys of data that the spec does not define. */
    private int countExtra(UnmodifiableConfig data, List<String> prefix, boolean remove)
    {
        int count = 0;
        for (String key : new ArrayList<>(data.valueMap().keySet()))
        {
            List<String> path = new ArrayList<>(prefix);
            path.add(key);
            Object value = data.valueMap().get(key);
            if (specs.containsKey(path)) continue;
            if (value instanceof UnmodifiableConfig sub && isSection(path))
            {
                count += countExtra(sub, path, remove);
                continue;
            }
            count++;
            if (remove && data instanceof Config c) c.remove(Collections.singletonList(key));
        }
        return count;
    }

    private boolean isSection(List<String> path)
    {
        for (List<String> p : specs.keySet())
        {
            if (p.size() > path.size() && p.subList(0, path.size()).equals(path)) return true;
        }
        return false;
    }

    @Override
    public void afterReload()
    {
        for (ConfigValue<?> v : values) v.clearCache();
    }

    /** One entry's rules: default, validator (range or predicate) and the conversion of raw values. */
    static final class ValueSpec
    {
        final Supplier<?> defaultSupplier;
        final Predicate<Object> validator;
        final Range<?> range;
        final Class<?> type;
        final String comment;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator, Range<?> range, Class<?> type, String comment)
        {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
            this.range = range;
            this.type = type;
            this.comment = comment;
        }

        boolean test(Object raw)
        {
            if (range != null) return range.test(raw);
            if (validator != null) return validator.test(raw);
            return type == null || type.isInstance(raw);
        }

        Object correct(Object raw)
        {
            if (raw != null && range != null) return range.correct(raw, defaultSupplier.get());
            return defaultSupplier.get();
        }
    }

    /** A numeric range; values are clamped into it on correction. */
    static final class Range<V extends Comparable<? super V>>
    {
        final Class<V> type;
        final V min;
        final V max;

        Range(Class<V> type, V min, V max)
        {
            this.type = type;
            this.min = min;
            this.max = max;
        }

        V convert(Object raw)
        {
            if (!(raw instanceof Number n)) return null;
            Object v;
            if (type == Integer.class)
            {
                if (n instanceof Double || n instanceof Float || n.longValue() != n.intValue()) return null;
                v = n.intValue();
            }
            else if (type == Long.class)
            {
                if (n instanceof Double || n instanceof Float) return null;
                v = n.longValue();
            }
            else v = n.doubleValue();
            return type.cast(v);
        }

        boolean test(Object raw)
        {
            V v = convert(raw);
            return v != null && v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        Object correct(Object raw, Object fallback)
        {
            if (!(raw instanceof Number n)) return fallback;
            if (type == Integer.class)
            {
                double d = n.doubleValue();
                if (d < (Integer) min) return min;
                if (d > (Integer) max) return max;
                return n.intValue();
            }
            if (type == Long.class)
            {
                if (n instanceof Double || n instanceof Float)
                {
                    double d = n.doubleValue();
                    if (d < (Long) min) return min;
                    if (d > (Long) max) return max;
                    return n.longValue();
                }
                long l = n.longValue();
                return Math.max((Long) min, Math.min((Long) max, l));
            }
            double d = n.doubleValue();
            return Math.max((Double) min, Math.min((Double) max, d));
        }
    }

    /** Collects value definitions; sections through push/pop, comments apply to the next definition. */
    public static class Builder
    {
        private final Config storage = Config.inMemoryUniversal();
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder()
        {
        }

        public Builder comment(String... comment)
        {
            this.comment = String.join("\n", comment);
            return this;
        }

        public Builder push(String path)
        {
            return push(split(path));
        }

        public Builder push(List<String> path)
        {
            currentPath.addAll(path);
            if (comment != null)
            {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop()
        {
            return pop(1);
        }

        public Builder pop(int count)
        {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> fullPath(String path)
        {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private <T, V extends ConfigValue<T>> V add(List<String> path, ValueSpec spec, V value)
        {
            if (specs.containsKey(path)) throw new IllegalArgumentException("Config value " + String.join(".", path) + " is defined twice");
            specs.put(path, spec);
            storage.set(path, spec);
            values.add(value);
            comment = null;
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue)
        {
            List<String> full = fullPath(path);
            Class<?> type = defaultValue.getClass();
            return add(full, new ValueSpec(() -> defaultValue, null, null, type, comment), new ConfigValue<>(full, () -> defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator)
        {
            List<String> full = fullPath(path);
            return add(full, new ValueSpec(() -> defaultValue, validator, null, null, comment), new ConfigValue<>(full, () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max)
        {
            List<String> full = fullPath(path);
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(full, new ValueSpec(() -> defaultValue, null, range, Integer.class, withRange(min, max)), new IntValue(full, () -> defaultValue));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max)
        {
            List<String> full = fullPath(path);
            Range<Long> range = new Range<>(Long.class, min, max);
            return add(full, new ValueSpec(() -> defaultValue, null, range, Long.class, withRange(min, max)), new LongValue(full, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max)
        {
            List<String> full = fullPath(path);
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(full, new ValueSpec(() -> defaultValue, null, range, Double.class, withRange(min, max)), new DoubleValue(full, () -> defaultValue));
        }

        private String withRange(Number min, Number max)
        {
            String range;
            if (isMax(max) && !isMin(min)) range = "Range: > " + min;
            else if (isMin(min) && !isMax(max)) range = "Range: < " + max;
            else range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }

        private static boolean isMax(Number n)
        {
            return n.equals(Integer.MAX_VALUE) || n.equals(Long.MAX_VALUE) || n.equals(Double.MAX_VALUE);
        }

        private static boolean isMin(Number n)
        {
            return n.equals(Integer.MIN_VALUE) || n.equals(Long.MIN_VALUE) || n.equals(-Double.MAX_VALUE);
        }

        public ForgeConfigSpec build()
        {
            ForgeConfigSpec spec = new ForgeConfigSpec(storage, Collections.unmodifiableMap(new LinkedHashMap<>(specs)), Map.copyOf(levelComments), List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private static List<String> split(String path)
        {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** A defined value: reads the bound config (its default while none is bound). */
    public static class ConfigValue<T> implements Supplier<T>
    {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private ForgeConfigSpec spec;
        private volatile T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier)
        {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }
        @Override
        public T get()
        {
            if (spec == null) throw new IllegalStateException("Cannot get config value before spec is built");
            CommentedConfig config = spec.childConfig;
            if (config == null) return defaultSupplier.get();
            T value = cached;
            if (value == null)
            {
                Object raw = config.get(path);
                value = raw == null ? defaultSupplier.get() : convert(raw);
                cached = value;
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw)
        {
            return (T) raw;
        }

        public T getDefault()
        {
            return defaultSupplier.get();
        }

        void clearCache()
        {
            cached = null;
        }
    }

    public static class IntValue extends ConfigValue<Integer>
    {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier)
        {
            super(path, defaultSupplier);
        }

        @Override
        Integer convert(Object raw)
        {
            return raw instanceof Number n ? n.intValue() : getDefault();
        }
    }

    public static class LongValue extends ConfigValue<Long>
    {
        LongValue(List<String> path, Supplier<Long> defaultSupplier)
        {
            super(path, defaultSupplier);
        }

        @Override
        Long convert(Object raw)
        {
            return raw instanceof Number n ? n.longValue() : getDefault();
        }
    }

    public static class DoubleValue extends ConfigValue<Double>
    {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier)
        {
            super(path, defaultSupplier);
        }

        @Override
        Double convert(Object raw)
        {
            return raw instanceof Number n ? n.doubleValue() : getDefault();
        }
    }
}
