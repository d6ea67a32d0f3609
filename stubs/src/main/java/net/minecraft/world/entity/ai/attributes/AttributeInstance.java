// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance
{
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty)
    {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty, double baseValue)
    {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = baseValue;
    }

    public Attribute m_22099_()
    {
        return this.attribute;
    }

    public double m_22115_()
    {
        return this.baseValue;
    }

    public void m_22100_(double value)
    {
        if (value == this.baseValue) return;
        this.baseValue = value;
        dirty();
    }

    public void setBaseValue(double value)
    {
        m_22100_(value);
    }

    public AttributeModifier m_22111_(UUID id)
    {
        return this.modifiers.get(id);
    }

    public boolean m_22109_(AttributeModifier modifier)
    {
        return this.modifiers.containsKey(modifier.m_22209_());
    }

    private void add(AttributeModifier modifier)
    {
        if (this.modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
        {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        dirty();
    }

    public void m_22125_(AttributeModifier modifier)
    {
        add(modifier);
    }

    public void m_22118_(AttributeModifier modifier)
    {
        add(modifier);
        this.permanent.add(modifier.m_22209_());
    }

    public void m_22120_(UUID id)
    {
        if (this.modifiers.remove(id) != null)
        {
            this.permanent.remove(id);
            dirty();
        }
    }

    /** Base + ADDITION, then each MULTIPLY_BASE adds base*amount, then each MULTIPLY_TOTAL multiplies by 1+amount. */
    public double m_22135_()
    {
        double base = this.baseValue;
        for (AttributeModifier m : this.modifiers.values())
        {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        }
        double value = base;
        for (AttributeModifier m : this.modifiers.values())
        {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        }
        for (AttributeModifier m : this.modifiers.values())
        {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        }
        return this.attribute.m_6740_(value);
    }

    public double getValue()
    {
        return m_22135_();
    }

    private void dirty()
    {
        if (this.onDirty != null) this.onDirty.accept(this);
    }

    public CompoundTag m_22136_()
    {
        CompoundTag tag = new CompoundTag();
        net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getKey(this.attribute);
        tag.m_128359_("Name", String.valueOf(key));
        tag.m_128347_("Base", this.baseValue);
        ListTag list = new ListTag();
        for (UUID id : this.permanent) list.add(this.modifiers.get(id).m_22219_());
        // The list is written even when it is empty; vanilla leaves out the Modifiers list when
        // there are no permanent modifiers.
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    public void m_22113_(CompoundTag tag)
    {
        this.baseValue = tag.m_128459_("Base");
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++)
        {
            AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
            this.modifiers.put(m.m_22209_(), m);
            this.permanent.add(m.m_22209_());
        }
        dirty();
    }
}
