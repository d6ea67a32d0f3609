// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent, written from chaosmod's calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** A lifecycle event whose {@link #enqueueWork} tasks the host runs on the main thread after dispatch. */
public class ParallelDispatchEvent extends Event implements IModBusEvent
{
    private final List<Runnable> work = new ArrayList<>();

    public synchronized CompletableFuture<Void> enqueueWork(Runnable runnable)
    {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try
            {
                runnable.run();
                future.complete(null);
            }
            catch (RuntimeException | Error e)
            {
                future.completeExceptionally(e);
                throw e;
            }
        });
        return future;
    }

    /** Host-internal: runs the queued work in order (and clears the queue). */
    public void runEnqueuedWork()
    {
        List<Runnable> todo;
        synchronized (this)
        {
            todo = new ArrayList<>(work);
            work.clear();
        }
        for (Runnable r : todo) r.run();
    }
}
