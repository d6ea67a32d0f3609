// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implements only Tag here, so this is not a List of LongTag elements as Minecraft's LongArrayTag
 * is.
 */
public class LongArrayTag implements Tag
{
    private long[] data;

    public LongArrayTag(long[] data)
    {
        this.data = data;
    }

    public LongArrayTag(java.util.List<? extends Number> values)
    {
        this.data = new long[values.size()];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = values.get(i).longValue();
        }
    }

    public long[] getAsArray()
    {
        return data;
    }

    public int size()
    {
        return data.length;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new LongArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (long v : data)
        {
            out.writeLong(v);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++)
        {
            b.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LongArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }
}
