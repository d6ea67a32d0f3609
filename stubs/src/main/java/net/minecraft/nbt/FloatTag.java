// Stand-in for Minecraft's net.minecraft.nbt.FloatTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag
{
    private final float data;

    private FloatTag(float data)
    {
        this.data = data;
    }

    public static FloatTag m_128566_(float v)
    {
        return new FloatTag(v);
    }

    public static FloatTag valueOf(float v)
    {
        return m_128566_(v);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_FLOAT;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeFloat(data);
    }

    @Override
    public long m_7046_()
    {
        return (long) data;
    }

    @Override
    public int m_7047_()
    {
        // Casting truncates toward zero, so -1.5f gives -1 here, where Minecraft floors to -2 in
        // its int, short and byte getters.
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
        return data;
    }

    @Override
    public Number m_8103_()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return data + "f";
    }
}
