// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implements only Tag here, so this is not a List of IntTag elements as Minecraft's IntArrayTag
 * is.
 */
public class IntArrayTag implements Tag
{
    private int[] data;

    public IntArrayTag(int[] data)
    {
        this.data = data;
    }

    public IntArrayTag(java.util.List<? extends Number> values)
    {
        this.data = new int[values.size()];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = values.get(i).intValue();
        }
    }

    public int[] getAsArray()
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
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new IntArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (int v : data)
        {
            out.writeInt(v);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++)
        {
            b.append(i == 0 ? "" : ",").append(data[i]).append("");
        }
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }
}
