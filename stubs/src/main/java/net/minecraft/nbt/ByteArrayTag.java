// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag
{
    private byte[] data;

    public ByteArrayTag(byte[] data)
    {
        this.data = data;
    }

    public ByteArrayTag(java.util.List<? extends Number> values)
    {
        this.data = new byte[values.size()];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = values.get(i).byteValue();
        }
    }

    public byte[] getAsArray()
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
        return TAG_BYTE_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new ByteArrayTag(Arrays.copyOf(data, data.length));
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (byte v : data)
        {
            out.writeByte(v);
        }
    }

    @Override
    public String toString()
    {
        // Minecraft puts an uppercase B after each element, as in [B;1B,2B]; this stub writes a
        // lowercase b, the single-byte suffix.
        StringBuilder b = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++)
        {
            b.append(i == 0 ? "" : ",").append(data[i]).append("b");
        }
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ByteArrayTag t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }
}
