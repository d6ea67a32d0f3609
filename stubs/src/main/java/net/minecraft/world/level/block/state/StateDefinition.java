// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner: the cartesian product of its properties' values. */
public class StateDefinition<O, S extends StateHolder<O, S>>
{
    private final O owner;
    private final ImmutableSortedMap<String, Property<?>> propertiesByName;
    private final ImmutableList<S> states;

    /**
     * The defaultStateGetter argument is ignored here; the game uses it to give the state codec
     * its default state.
     */
    protected StateDefinition(Function<O, S> defaultStateGetter, O owner, Factory<O, S> factory, Map<String, Property<?>> properties)
    {
        this.owner = owner;
        this.propertiesByName = ImmutableSortedMap.copyOf(properties);
        Layout<S> layout = new Layout<>(new ArrayList<>(propertiesByName.values()));
        int total = 1;
        for (List<Comparable<?>> v : layout.values) total *= v.size();
        List<S> list = new ArrayList<>(total);
        for (int i = 0; i < total; i++) list.add(factory.create(owner, layout, i));
        layout.states = list;
        this.states = ImmutableList.copyOf(list);
    }

    /**
     * The shared table of an owner's states: its properties (by name), their values, and the
     * mixed-radix strides (the last property changes fastest).
     */
    public static final class Layout<S>
    {
        final List<Property<?>> properties;
        final List<List<Comparable<?>>> values = new ArrayList<>();
        final int[] strides;
        final Map<Property<?>, Integer> positions = new java.util.HashMap<>();
        List<S> states;

        Layout(List<Property<?>> properties)
        {
            this.properties = List.copyOf(properties);
            this.strides = new int[properties.size()];
            for (int i = 0; i < properties.size(); i++)
            {
                values.add(List.copyOf(properties.get(i).getPossibleValues()));
                positions.put(properties.get(i), i);
            }
            int stride = 1;
            for (int i = properties.size() - 1; i >= 0; i--)
            {
                strides[i] = stride;
                stride *= values.get(i).size();
            }
        }
    }

    public ImmutableList<S> getPossibleStates() { return states; }
    public ImmutableList<S> m_61056_() { return getPossibleStates(); }

    public S any() { return states.get(0); }
    public S m_61090_() { return any(); }

    public O getOwner() { return owner; }

    public Collection<Property<?>> getProperties() { return propertiesByName.values(); }

    public Property<?> getProperty(String name) { return propertiesByName.get(name); }
    public Property<?> m_61081_(String name) { return getProperty(name); }

    public interface Factory<O, S>
    {
        /**
         * The game's factory receives a property-to-value map and a codec instead of this layout
         * and index.
         */
        S create(O owner, Layout<S> layout, int index);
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
                // Only duplicate names throw here; the game also rejects names outside lowercase
                // letters, digits and underscores, and properties with fewer than two values.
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
    }
}
