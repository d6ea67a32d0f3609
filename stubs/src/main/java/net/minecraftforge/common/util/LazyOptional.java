// Stand-in for Forge's net.minecraftforge.common.util.LazyOptional, written from chaosmod's calls.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A capability value made on first use; it can be invalidated (e.g. when its block entity is removed),
 * after which it is empty and its listeners have been told.
 */
public class LazyOptional<T>
{
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(@Nullable NonNullSupplier<T> supplier)
    {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(@Nullable NonNullSupplier<T> supplier)
    {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty()
    {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast()
    {
        return (LazyOptional<X>) this;
    }

    /**
     * The value is resolved without locking, unlike Forge's LazyOptional, which guards the first
     * resolution with a lock.
     */
    private @Nullable T getValue()
    {
        if (!valid)
        {
            return null;
        }
        if (!resolved)
        {
            value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
            resolved = true;
        }
        return value;
    }

    public boolean isPresent()
    {
        return getValue() != null;
    }

    public void ifPresent(NonNullConsumer<? super T> consumer)
    {
        T val = getValue();
        if (val != null)
        {
            consumer.accept(val);
        }
    }

    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper)
    {
        T val = getValue();
        return val == null ? Optional.empty() : Optional.ofNullable(mapper.apply(val));
    }

    public Optional<T> resolve()
    {
        return Optional.ofNullable(getValue());
    }

    public T orElse(T other)
    {
        T val = getValue();
        return val != null ? val : other;
    }

    public T orElseGet(NonNullSupplier<? extends T> other)
    {
        T val = getValue();
        return val != null ? val : other.get();
    }

    public T orElseThrow()
    {
        T val = getValue();
        if (val == null)
        {
            throw new java.util.NoSuchElementException("No value present");
        }
        return val;
    }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X
    {
        T val = getValue();
        if (val == null)
        {
            throw exceptionSupplier.get();
        }
        return val;
    }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener)
    {
        if (valid)
        {
            listeners.add(listener);
        }
        else
        {
            listener.accept(this);
        }
    }

    public void invalidate()
    {
        if (valid)
        {
            valid = false;
            value = null;
            List<NonNullConsumer<LazyOptional<T>>> told = new ArrayList<>(listeners);
            listeners.clear();
            told.forEach(l -> l.accept(this));
        }
    }
}
