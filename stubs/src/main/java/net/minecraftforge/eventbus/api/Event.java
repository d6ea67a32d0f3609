// Stand-in for Forge's net.minecraftforge.eventbus.api.Event, written from chaosmod's calls.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Base of every event posted on an {@link IEventBus}. */
public class Event
{
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event()
    {
    }

    /** True when the event class (or a superclass) carries {@link Cancelable}. */
    public boolean isCancelable()
    {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled(boolean cancel)
    {
        if (cancel && !isCancelable())
        {
            throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        }
        canceled = cancel;
    }

    /** True when the event class (or a superclass) carries {@link HasResult}. */
    public boolean hasResult()
    {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            if (c.isAnnotationPresent(HasResult.class)) return true;
        }
        return false;
    }

    public Result getResult()
    {
        return result;
    }

    public void setResult(Result value)
    {
        result = value;
    }

    public enum Result
    {
        DENY,
        DEFAULT,
        ALLOW
    }

    /** Marks an event class whose {@link Event#getResult()} is meaningful. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface HasResult
    {
    }
}
