// Stand-in for Forge's net.minecraftforge.registries.MissingMappingsEvent, written from chaosmod's calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on the Forge bus when saved data names registry ids that no longer exist; listeners may
 * remap each missing id to a present entry.
 */
public class MissingMappingsEvent extends Event
{
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registryKey, List<Mapping<?>> mappings)
    {
        this.registryKey = registryKey;
        this.mappings = mappings;
    }

    public ResourceKey<? extends Registry<?>> getKey()
    {
        return registryKey;
    }

    /** The missing ids of the given registry in the given namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String namespace)
    {
        List<Mapping<T>> out = new ArrayList<>();
        if (!key.equals(registryKey)) return out;
        for (Mapping<?> m : mappings)
        {
            if (m.getKey().m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        }
        return out;
    }

    public enum Action
    {
        DEFAULT,
        IGNORE,
        WARN,
        FAIL,
        REMAP
    }

    /** One missing id and what to do with it. */
    public static class Mapping<T>
    {
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceLocation key)
        {
            this.key = key;
        }

        public ResourceLocation getKey()
        {
            return key;
        }

        public void remap(T target)
        {
            this.action = Action.REMAP;
            this.target = target;
        }

        public void ignore()
        {
            action = Action.IGNORE;
        }

        public Action getAction()
        {
            return action;
        }

        public T getTarget()
        {
            return target;
        }
    }
}
