// Stand-in for Minecraft's net.minecraft.nbt.StringTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag
{
    private final String data;

    private StringTag(String data)
    {
        this.data = java.util.Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag m_129297_(String v)
    {
        return new StringTag(v);
    }

    public static StringTag valueOf(String v)
    {
        return m_129297_(v);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_STRING;
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeUTF(data);
    }

    @Override
    public String m_7916_()
    {
        return data;
    }

    /** Quoted SNBT form. */
    public static String m_129303_(String s)
    {
        // Always quotes with double quotes and escapes each double quote; Minecraft switches to
        // single quotes when a double quote comes first in the text.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            if (c == '\\' || c == '"')
            {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override
    public String toString()
    {
        return m_129303_(data);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof StringTag s && s.data.equals(data);
    }

    @Override
    public int hashCode()
    {
        return data.hashCode();
    }
}
