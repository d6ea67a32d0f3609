// Stand-in for AE2's appeng.api.stacks.KeyCounter, written from chaosmod's calls.
package appeng.api.stacks;

import java.util.Iterator;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

/** Amounts per key. */
public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>>
{
    private final Object2LongLinkedOpenHashMap<AEKey> counts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount)
    {
        counts.addTo(key, amount);
    }

    public long get(AEKey key)
    {
        return counts.getLong(key);
    }

    public boolean isEmpty()
    {
        return counts.isEmpty();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator()
    {
        return counts.object2LongEntrySet().iterator();
    }
}
