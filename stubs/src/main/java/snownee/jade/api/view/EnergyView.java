// Stand-in for Jade's snownee.jade.api.view.EnergyView, written from chaosmod's calls.
package snownee.jade.api.view;

import net.minecraft.nbt.CompoundTag;

/** An energy bar: stored and capacity, written by the server as a tag and read back on the client with a unit. */
public class EnergyView
{
    public final long current;
    public final long max;
    public final String unit;

    private EnergyView(long current, long max, String unit)
    {
        this.current = current;
        this.max = max;
        this.unit = unit;
    }

    public static CompoundTag of(long current, long max)
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Cur", current);
        tag.m_128356_("Max", max);
        return tag;
    }

    /** Null when the tag holds no energy data or the capacity is not positive. */
    public static EnergyView read(CompoundTag tag, String unit)
    {
        if (tag == null || !tag.m_128441_("Max")) return null;
        long max = tag.m_128454_("Max");
        if (max <= 0) return null;
        return new EnergyView(tag.m_128454_("Cur"), max, unit);
    }

    /** Host-internal: filled fraction 0..1. */
    public float ratio()
    {
        return Math.min(1.0F, Math.max(0.0F, (float) ((double) current / (double) max)));
    }

    @Override
    public String toString()
    {
        return current + " / " + max + " " + unit;
    }
}
