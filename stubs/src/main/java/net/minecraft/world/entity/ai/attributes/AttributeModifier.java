// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class AttributeModifier
{
    public enum Operation
    {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        public static Operation m_22236_(int id)
        {
            // An id outside 0 to 2 throws ArrayIndexOutOfBoundsException here, where Minecraft
            // throws IllegalArgumentException.
            return values()[id];
        }
    }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation)
    {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation)
    {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public UUID m_22209_()
    {
        return this.id;
    }

    public UUID getId()
    {
        return m_22209_();
    }

    public double m_22218_()
    {
        return this.amount;
    }

    public double getAmount()
    {
        return m_22218_();
    }

    public Operation m_22217_()
    {
        return this.operation;
    }

    public CompoundTag m_22219_()
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", this.name);
        tag.m_128347_("Amount", this.amount);
        tag.m_128405_("Operation", this.operation.ordinal());
        tag.m_128362_("UUID", this.id);
        return tag;
    }

    /**
     * Minecraft logs a warning and returns null when the tag cannot be read; this throws instead.
     */
    public static AttributeModifier m_22212_(CompoundTag tag)
    {
        return new AttributeModifier(tag.m_128342_("UUID"), tag.m_128461_("Name"), tag.m_128459_("Amount"), Operation.m_22236_(tag.m_128451_("Operation")));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AttributeModifier m && Objects.equals(this.id, m.id);
    }

    @Override
    public int hashCode()
    {
        return this.id.hashCode();
    }

    @Override
    public String toString()
    {
        return "AttributeModifier{amount=" + this.amount + ", operation=" + this.operation + ", name='" + this.name + "', id=" + this.id + "}";
    }
}
