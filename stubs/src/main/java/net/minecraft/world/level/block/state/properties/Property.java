// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property, written from chaosmod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>>
{
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz)
    {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() { return name; }
    public String m_61708_() { return getName(); }

    public Class<T> getValueClass() { return clazz; }

    public abstract Collection<T> getPossibleValues();
    public Collection<T> m_6908_() { return getPossibleValues(); }

    /** Name of a value as written in block state strings and NBT. */
    public abstract String getName(T value);
    public String m_6940_(T value) { return getName(value); }

    public abstract Optional<T> getValue(String name);
    public Optional<T> m_6215_(String name) { return getValue(name); }

    /** Properties are equal when they have the same name, value class and values (as in the game). */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        return o instanceof Property<?> p && p.getClass() == getClass() && p.name.equals(name) && p.clazz.equals(clazz)
            && p.getPossibleValues().equals(getPossibleValues());
    }

    @Override
    public int hashCode()
    {
        return 31 * (31 * clazz.hashCode() + name.hashCode()) + getPossibleValues().hashCode();
    }

    @Override
    public String toString()
    {
        return "Property{" + name + "=" + getPossibleValues() + "}";
    }
}
