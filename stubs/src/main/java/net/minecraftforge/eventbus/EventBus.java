// Stand-in for Forge's event bus implementation (host-internal), written from chaosmod's calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The host's event bus: listeners ordered by priority then registration, delivered to events that
 * are instances of their parameter type; cancelled events skip listeners that do not ask for them.
 */
public class EventBus implements IEventBus
{
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> byType = new ConcurrentHashMap<>();

    public EventBus(String name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "EventBus[" + name + "]";
    }

    @Override
    public void register(Object target)
    {
        // Forge's bus ignores a second register of the same target; this stub adds its listeners
        // again, so each handler then runs once per registration.
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method m : allMethods(type))
        {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
            {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
            }
            m.setAccessible(true);
            Object owner = statics ? null : target;
            Method method = m;
            add(new Listener(target, sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], event -> invoke(method, owner, event)));
        }
    }

    private static List<Method> allMethods(Class<?> type)
    {
        List<Method> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (!m.isBridge() && !m.isSynthetic()) out.add(m);
            }
        }
        return out;
    }

    private static void invoke(Method method, Object owner, Event event)
    {
        try
        {
            method.invoke(owner, event);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error er) throw er;
            throw new RuntimeException(cause);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer)
    {
        addListener(EventPriority.NORMAL, consumer);
    }

    /**
     * Forge resolves the event type from the lambda's generic signature when the listener is added
     * and refuses it if it cannot; here the type stays null, so collect offers this listener every
     * posted event class.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer)
    {
        // The parameter type of a lambda is erased; it is learnt on first delivery (see Listener#accepts).
        add(new Listener(consumer, priority, false, null, castConsumer(consumer)));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer)
    {
        add(new Listener(consumer, priority, receiveCancelled, eventType, castConsumer(consumer)));
    }

    @SuppressWarnings("unchecked")
    private static Consumer<Event> castConsumer(Consumer<?> consumer)
    {
        return (Consumer<Event>) consumer;
    }

    private void add(Listener listener)
    {
        int i = listeners.size();
        while (i > 0 && listeners.get(i - 1).priority.ordinal() > listener.priority.ordinal()) i--;
        listeners.add(i, listener);
        byType.clear();
    }

    @Override
    public void unregister(Object target)
    {
        listeners.removeIf(l -> l.owner == target);
        byType.clear();
    }

    @Override
    public boolean post(Event event)
    {
        List<Listener> list = byType.computeIfAbsent(event.getClass(), this::collect);
        for (Listener l : list)
        {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            l.deliver(event);
        }
        return event.isCanceled();
    }

    private List<Listener> collect(Class<?> eventType)
    {
        List<Listener> out = new ArrayList<>();
        for (Listener l : listeners)
        {
            if (l.type == null || l.type.isAssignableFrom(eventType)) out.add(l);
        }
        return out;
    }

    private static final class Listener
    {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> target;
        /** For untyped lambdas: event classes found (not) to fit the lambda's parameter. */
        final Map<Class<?>, Boolean> fits = new ConcurrentHashMap<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> target)
        {
            this.owner = owner;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.target = target;
        }

        void deliver(Event event)
        {
            if (type != null)
            {
                call(event);
                return;
            }
            // The verdict is cached per concrete event class, so a subclass is probed again on its
            // own first delivery; Forge needs no such trial call because it knows the type from
            // registration.
            Boolean known = fits.get(event.getClass());
            if (Boolean.FALSE.equals(known)) return;
            if (Boolean.TRUE.equals(known))
            {
                call(event);
                return;
            }
            // First delivery of this event class to an untyped lambda: a method reference or typed
            // lambda casts its argument before its body runs. A ClassCastException raised by that
            // cast (no frame of the listener's own code above this method) means "not my type".
            try
            {
                call(event);
                fits.put(event.getClass(), Boolean.TRUE);
            }
            catch (ClassCastException e)
            {
                if (raisedByBridge(e))
                {
                    fits.put(event.getClass(), Boolean.FALSE);
                    return;
                }
                fits.put(event.getClass(), Boolean.TRUE);
                throw e;
            }
        }

        private void call(Event event)
        {
            target.accept(event);
        }

        private static boolean raisedByBridge(ClassCastException e)
        {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return true;
            StackTraceElement top = trace[0];
            return top.getClassName().equals(Listener.class.getName()) || top.getClassName().contains("$$Lambda");
        }
    }
}
