// Stand-in for Minecraft's net.minecraft.nbt.ByteTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag
{
    private final byte data;

    private ByteTag(byte data)
    {
        this.data = data;
    }

    /**
     * Minecraft hands out cached instances and compares ByteTags by value; this stub makes a new
     * tag each time and defines no equals.
     */
    public static ByteTag m_128266_(byte v)
    {
        return new ByteTag(v);
    }

    public static ByteTag valueOf(byte v)
    {
        return m_128266_(v);
    }

    public static ByteTag m_128273_(boolean v)
    {
        return new ByteTag((byte) (v ? 1 : 0));
    }

    public static ByteTag valueOf(boolean v)
    {
        return m_128273_(v);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_BYTE;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeByte(data);
    }

    @Override
    public long m_7046_()
    {
        return (long) data;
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
        return data + "b";
    }
}
