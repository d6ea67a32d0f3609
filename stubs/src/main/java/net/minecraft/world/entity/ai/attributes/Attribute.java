// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute, written from chaosmod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute
{
    private final double defaultValue;
    private final String descriptionId;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue)
    {
        this.defaultValue = defaultValue;
        this.descriptionId = descriptionId;
    }

    public double m_22082_()
    {
        return this.defaultValue;
    }

    public double m_6740_(double value)
    {
        return value;
    }

    public Attribute m_22084_(boolean syncable)
    {
        this.syncable = syncable;
        return this;
    }

    @Override
    public String toString()
    {
        return this.descriptionId;
    }
}
