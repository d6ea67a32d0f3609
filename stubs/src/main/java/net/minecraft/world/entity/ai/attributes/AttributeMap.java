// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.nbt.ListTag;

public class AttributeMap
{
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
    private Consumer<AttributeInstance> listener;

    public AttributeMap(AttributeSupplier supplier)
    {
        this.supplier = supplier;
    }

    /** Host-internal: the owner is told when a value changes (health is clamped to the new maximum). */
    public void standinListen(Consumer<AttributeInstance> listener)
    {
        this.listener = listener;
    }

    /**
     * Minecraft records a changed syncable instance so it can be synced; this stub only passes it
     * to the listener, if any.
     */
    private void changed(AttributeInstance instance)
    {
        if (this.listener != null) this.listener.accept(instance);
    }

    public AttributeInstance m_22146_(Attribute attribute)
    {
        AttributeInstance instance = this.instances.get(attribute);
        if (instance == null && this.supplier != null)
        {
            instance = this.supplier.m_22250_(this::changed, attribute);
            if (instance != null) this.instances.put(attribute, instance);
        }
        return instance;
    }

    public boolean m_22171_(Attribute attribute)
    {
        return this.instances.get(attribute) != null || this.supplier != null && this.supplier.m_22258_(attribute);
    }

    /**
     * Creates the instance as a side effect; Minecraft reads the supplier's value without creating
     * one.
     */
    public double m_22181_(Attribute attribute)
    {
        AttributeInstance instance = m_22146_(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.m_22135_();
    }

    public Collection<AttributeInstance> standinInstances()
    {
        if (this.supplier != null) for (Attribute a : this.supplier.standinValues().keySet()) m_22146_(a);
        return this.instances.values();
    }

    /**
     * Saves every supplied attribute, creating their instances first; Minecraft saves only
     * instances already created.
     */
    public ListTag m_22180_()
    {
        ListTag list = new ListTag();
        for (AttributeInstance instance : standinInstances()) list.add(instance.m_22136_());
        return list;
    }

    public void m_22168_(ListTag list)
    {
        for (int i = 0; i < list.size(); i++)
        {
            net.minecraft.nbt.CompoundTag tag = list.m_128728_(i);
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(tag.m_128461_("Name"));
            Attribute attribute = id == null ? null : net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(id);
            if (attribute == null) continue;
            AttributeInstance instance = m_22146_(attribute);
            if (instance != null) instance.m_22113_(tag);
        }
    }
}
