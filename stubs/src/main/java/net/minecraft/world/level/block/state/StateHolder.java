// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateHolder, written from chaosmod's calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableMap;

import net.minecraft.world.level.block.state.properties.Property;

/** One combination of property values of an owner (a block); setValue moves to the sibling state. */
public abstract class StateHolder<O, S>
{
    protected final O owner;
    private final ImmutableMap<Property<?>, Comparable<?>> values;
    /** Filled by StateDefinition once every state of the owner exists. */
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, ImmutableMap<Property<?>, Comparable<?>> values)
    {
        this.owner = owner;
        this.values = values;
    }

    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all)
    {
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet())
        {
            Property<?> p = e.getKey();
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> v : p.getPossibleValues())
            {
                Map<Property<?>, Comparable<?>> key = new HashMap<>(values);
                key.put(p, v);
                row.put(v, all.get(key));
            }
            table.put(p, row);
        }
        neighbours = table;
    }

    public Collection<Property<?>> getProperties() { return values.keySet(); }
    public Collection<Property<?>> m_61147_() { return getProperties(); }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return values.containsKey(property); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return hasProperty(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property)
    {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return getValue(property); }

    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property)
    {
        Comparable<?> v = values.get(property);
        return v == null ? Optional.empty() : Optional.of(property.getValueClass().cast(v));
    }
    public <T extends Comparable<T>> Optional<T> m_61145_(Property<T> property) { return getOptionalValue(property); }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value)
    {
        Comparable<?> current = values.get(property);
        if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (current.equals(value)) return self();
        S s = neighbours.get(property).get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) { return setValue(property, value); }

    public <T extends Comparable<T>, V extends T> S trySetValue(Property<T> property, V value)
    {
        return values.containsKey(property) ? setValue(property, value) : self();
    }
    public <T extends Comparable<T>, V extends T> S m_263224_(Property<T> property, V value) { return trySetValue(property, value); }

    public <T extends Comparable<T>> S cycle(Property<T> property)
    {
        T current = getValue(property);
        Iterator<T> it = property.getPossibleValues().iterator();
        T first = null;
        while (it.hasNext())
        {
            T t = it.next();
            if (first == null) first = t;
            if (t.equals(current)) return setValue(property, it.hasNext() ? it.next() : first);
        }
        return setValue(property, first);
    }
    public <T extends Comparable<T>> S m_61122_(Property<T> property) { return cycle(property); }

    public ImmutableMap<Property<?>, Comparable<?>> getValues() { return values; }
    public ImmutableMap<Property<?>, Comparable<?>> m_61148_() { return getValues(); }

    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty())
        {
            sb.append('[');
            sb.append(values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",")));
            sb.append(']');
        }
        return sb.toString();
    }
}
