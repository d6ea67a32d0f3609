// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier
{
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values)
    {
        this.values = Map.copyOf(values);
    }

    public static Builder m_22244_()
    {
        return new Builder();
    }

    public static Builder builder()
    {
        return m_22244_();
    }

    public boolean m_22258_(Attribute attribute)
    {
        return this.values.containsKey(attribute);
    }

    public double m_22253_(Attribute attribute)
    {
        Double v = this.values.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    /** Host-internal: the attributes with their base values, in the order they were added. */
    public Map<Attribute, Double> standinValues()
    {
        return this.values;
    }

    public AttributeInstance m_22250_(java.util.function.Consumer<AttributeInstance> onDirty, Attribute attribute)
    {
        if (!m_22258_(attribute)) return null;
        return new AttributeInstance(attribute, onDirty, this.values.get(attribute));
    }

    public static class Builder
    {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder()
        {
        }

        public Builder(AttributeSupplier copyFrom)
        {
            this.values.putAll(copyFrom.values);
        }

        public Builder m_22266_(Attribute attribute)
        {
            this.values.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder add(Attribute attribute)
        {
            return m_22266_(attribute);
        }

        public Builder m_22268_(Attribute attribute, double value)
        {
            this.values.put(attribute, value);
            return this;
        }

        public Builder add(Attribute attribute, double value)
        {
            return m_22268_(attribute, value);
        }

        public boolean standinHas(Attribute attribute)
        {
            return this.values.containsKey(attribute);
        }

        /**
         * Building leaves the builder open to further adds; Minecraft's builder throws
         * UnsupportedOperationException on any add after build.
         */
        public AttributeSupplier m_22265_()
        {
            return new AttributeSupplier(new LinkedHashMap<>(this.values));
        }

        public AttributeSupplier build()
        {
            return m_22265_();
        }
    }
}
