// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * One combination of property values of an owner (a block). The states of an owner are kept in
 * one table in mixed-radix order, so a state is its index and setValue moves to a sibling index.
 */
public abstract class StateHolder<O, S>
{
    protected final O owner;
    private final StateDefinition.Layout<S> layout;
    private final int index;

    protected StateHolder(O owner, StateDefinition.Layout<S> layout, int index)
    {
        this.owner = owner;
        this.layout = layout;
        this.index = index;
    }

    private int valueIndex(int pos) { return index / layout.strides[pos] % layout.values.get(pos).size(); }

    public Collection<Property<?>> getProperties() { return layout.properties; }
    public Collection<Property<?>> m_61147_() { return getProperties(); }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return layout.positions.containsKey(property); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return hasProperty(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property)
    {
        Integer pos = layout.positions.get(property);
        if (pos == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(layout.values.get(pos).get(valueIndex(pos)));
    }
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return getValue(property); }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property)
    {
        return hasProperty(property) ? Optional.of(getValue(property)) : Optional.empty();
    }
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) { return getOptionalValue(property); }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value)
    {
        Integer pos = layout.positions.get(property);
        if (pos == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        int to = layout.values.get(pos).indexOf(value);
        if (to < 0) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        int from = valueIndex(pos);
        return layout.states.get(index + (to - from) * layout.strides[pos]);
    }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) { return setValue(property, value); }

    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value)
    {
        return hasProperty(property) ? setValue(property, value) : layout.states.get(index);
    }

    /** The next allowed value of the property (wrapping to the first). */
    public <T extends Comparable<T>> S cycle(Property<T> property)
    {
        Integer pos = layout.positions.get(property);
        if (pos == null) throw new IllegalArgumentException("Cannot cycle property " + property + " as it does not exist in " + owner);
        int count = layout.values.get(pos).size();
        int from = valueIndex(pos);
        int to = (from + 1) % count;
        return layout.states.get(index + (to - from) * layout.strides[pos]);
    }
    public <T extends Comparable<T>> S m_61122_(Property<T> property) { return cycle(property); }

    /** Every property with its value, in property name order. */
    public ImmutableMap<Property<?>, Comparable<?>> getValues()
    {
        ImmutableMap.Builder<Property<?>, Comparable<?>> b = ImmutableMap.builder();
        for (int pos = 0; pos < layout.properties.size(); pos++) b.put(layout.properties.get(pos), layout.values.get(pos).get(valueIndex(pos)));
        return b.build();
    }
    public ImmutableMap<Property<?>, Comparable<?>> m_61148_() { return getValues(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        List<Property<?>> props = layout.properties;
        if (!props.isEmpty())
        {
            sb.append('[');
            sb.append(getValues().entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",")));
            sb.append(']');
        }
        return sb.toString();
    }
}
