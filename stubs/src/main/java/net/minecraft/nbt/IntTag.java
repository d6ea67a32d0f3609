// Stand-in for Minecraft's net.minecraft.nbt.IntTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag
{
    private final int data;

    private IntTag(int data)
    {
        this.data = data;
    }

    public static IntTag m_128679_(int v)
    {
        // Always builds a new instance; Minecraft's factory hands out shared cached tags for small
        // values.
        return new IntTag(v);
    }

    public static IntTag valueOf(int v)
    {
        return m_128679_(v);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_INT;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeInt(data);
    }

    @Override
    public long m_7046_()
    {
        return (long) data;
    }

    @Override
    public int m_7047_()
    {
        return data;
    }

    @Override
    public short m_7053_()
    {
        return (short) (data & 0xFFFF);
    }

    @Override
    public byte m_7063_()
    {
        return (byte) (data & 0xFF);
    }

    @Override
    public double m_7061_()
    {
        return data;
    }

    @Override
    public float m_7057_()
    {
        return (float) data;
    }

    @Override
    public Number m_8103_()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return data + "";
    }
}
