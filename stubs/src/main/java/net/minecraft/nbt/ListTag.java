// Stand-in for Minecraft's net.minecraft.nbt.ListTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag
{
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag()
    {
    }

    void standinSetType(byte type)
    {
        this.type = type;
    }

    public byte m_7264_()
    {
        return type;
    }

    private void accept(Tag t)
    {
        // An end tag is refused here with its own message; Minecraft refuses it through the same
        // type check and message as any mismatched tag.
        if (t.m_7060_() == TAG_END)
        {
            throw new UnsupportedOperationException("Can't add end tag to list");
        }
        if (type == TAG_END)
        {
            type = t.m_7060_();
        }
        else if (type != t.m_7060_())
        {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.m_7060_() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int i)
    {
        return list.get(i);
    }

    @Override
    public int size()
    {
        return list.size();
    }

    @Override
    public Tag set(int i, Tag t)
    {
        accept(t);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t)
    {
        accept(t);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i)
    {
        Tag t = list.remove(i);
        if (list.isEmpty())
        {
            type = TAG_END;
        }
        return t;
    }

    public boolean m_7615_(int i, Tag t)
    {
        try
        {
            add(i, t);
            return true;
        }
        catch (UnsupportedOperationException e)
        {
            return false;
        }
    }

    public CompoundTag m_128728_(int i)
    {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c)
        {
            return c;
        }
        return new CompoundTag();
    }

    public CompoundTag getCompound(int i)
    {
        return m_128728_(i);
    }

    public int m_128763_(int i)
    {
        return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.m_7047_() : 0;
    }

    public int getInt(int i)
    {
        return m_128763_(i);
    }

    public double m_128772_(int i)
    {
        return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.m_7061_() : 0.0;
    }

    public float m_128775_(int i)
    {
        return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag t ? t.m_7057_() : 0.0F;
    }

    public String m_128778_(int i)
    {
        if (i < 0 || i >= list.size())
        {
            return "";
        }
        Tag t = list.get(i);
        return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString();
    }

    public String getString(int i)
    {
        return m_128778_(i);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_()
    {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list)
        {
            copy.list.add(t.m_6426_());
        }
        return copy;
    }

    @Override
    public ListTag copy()
    {
        return m_6426_();
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list)
        {
            t.m_6434_(out);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++)
        {
            b.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return b.append(']').toString();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode()
    {
        return list.hashCode();
    }
}
