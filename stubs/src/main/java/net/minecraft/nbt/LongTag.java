// Stand-in for Minecraft's net.minecraft.nbt.LongTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag
{
    private final long data;

    private LongTag(long data)
    {
        this.data = data;
    }

    public static LongTag m_128882_(long v)
    {
        // Always builds a new instance; Minecraft's factory hands out shared cached tags for small
        // values.
        return new LongTag(v);
    }

    public static LongTag valueOf(long v)
    {
        return m_128882_(v);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LONG;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeLong(data);
    }

    @Override
    public long m_7046_()
    {
        return data;
    }

    @Override
    public int m_7047_()
    {
        return (int) data;
    }

    @Override
    public short m_7053_()
    {
        return (short) ((int) data & 0xFFFF);
    }

    @Override
    public byte m_7063_()
    {
        return (byte) ((int) data & 0xFF);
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
        return data + "L";
    }
}
