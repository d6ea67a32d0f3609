// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner: the cartesian product of its properties' values. */
public class StateDefinition<O, S extends StateHolder<O, S>>
{
    private final O owner;
    private final ImmutableSortedMap<String, Property<?>> propertiesByName;
    private final ImmutableList<S> states;

    protected StateDefinition(Function<O, S> defaultStateGetter, O owner, Factory<O, S> factory, Map<String, Property<?>> properties)
    {
        this.owner = owner;
        this.propertiesByName = ImmutableSortedMap.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : propertiesByName.values())
        {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues())
                {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> all = new HashMap<>();
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos)
        {
            S s = factory.create(owner, ImmutableMap.copyOf(c));
            all.put(new HashMap<>(c), s);
            list.add(s);
        }
        for (S s : list) s.populateNeighbours(all);
        this.states = ImmutableList.copyOf(list);
    }

    public ImmutableList<S> getPossibleStates() { return states; }
    public ImmutableList<S> m_61056_() { return getPossibleStates(); }

    public S any() { return states.get(0); }
    public S m_61090_() { return any(); }

    public O getOwner() { return owner; }
    public O m_61091_() { return getOwner(); }

    public Collection<Property<?>> getProperties() { return propertiesByName.values(); }
    public Collection<Property<?>> m_61092_() { return getProperties(); }

    public Property<?> getProperty(String name) { return propertiesByName.get(name); }
    public Property<?> m_61081_(String name) { return getProperty(name); }

    public interface Factory<O, S>
    {
        S create(O owner, ImmutableMap<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>>
    {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner)
        {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props)
        {
            for (Property<?> p : props)
            {
                if (properties.containsKey(p.getName())) throw new IllegalArgumentException(owner + " has duplicate property " + p.getName());
                properties.put(p.getName(), p);
            }
            return this;
        }
        public Builder<O, S> m_61104_(Property<?>... props) { return add(props); }

        public StateDefinition<O, S> create(Function<O, S> defaultStateGetter, Factory<O, S> factory)
        {
            return new StateDefinition<>(defaultStateGetter, owner, factory, properties);
        }
        public StateDefinition<O, S> m_61101_(Function<O, S> defaultStateGetter, Factory<O, S> factory) { return create(defaultStateGetter, factory); }
    }
}
