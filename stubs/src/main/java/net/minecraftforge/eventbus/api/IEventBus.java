// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus, written from chaosmod's calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** A bus that delivers posted events to the listeners registered for their type. */
public interface IEventBus
{
    /**
     * A Class registers its static {@link SubscribeEvent} methods; any other object registers its
     * instance {@link SubscribeEvent} methods.
     */
    void register(Object target);

    /** Listener typed by the consumer's parameter type (method reference or typed lambda). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    void unregister(Object target);

    /** Delivers the event; returns true when it ended up cancelled. */
    boolean post(Event event);
}
