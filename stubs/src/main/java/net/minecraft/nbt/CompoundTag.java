// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag
{
    private final Map<String, Tag> tags;

    public CompoundTag()
    {
        this(new HashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags)
    {
        this.tags = tags;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_COMPOUND;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException
    {
        for (Map.Entry<String, Tag> e : tags.entrySet())
        {
            out.writeByte(e.getValue().m_7060_());
            if (e.getValue().m_7060_() != TAG_END)
            {
                out.writeUTF(e.getKey());
                e.getValue().m_6434_(out);
            }
        }
        out.writeByte(TAG_END);
    }

    public Set<String> m_128431_()
    {
        return tags.keySet();
    }

    public int m_128440_()
    {
        return tags.size();
    }

    public int size()
    {
        return m_128440_();
    }

    public boolean m_128456_()
    {
        return tags.isEmpty();
    }

    public boolean isEmpty()
    {
        return m_128456_();
    }

    public Tag m_128365_(String key, Tag value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public Tag put(String key, Tag value)
    {
        return m_128365_(key, value);
    }

    public void m_128344_(String key, byte v)
    {
        tags.put(key, ByteTag.m_128266_(v));
    }

    public void putByte(String key, byte v)
    {
        m_128344_(key, v);
    }

    public void m_128376_(String key, short v)
    {
        tags.put(key, ShortTag.m_129258_(v));
    }

    public void m_128405_(String key, int v)
    {
        tags.put(key, IntTag.m_128679_(v));
    }

    public void putInt(String key, int v)
    {
        m_128405_(key, v);
    }

    public void m_128356_(String key, long v)
    {
        tags.put(key, LongTag.m_128882_(v));
    }

    public void putLong(String key, long v)
    {
        m_128356_(key, v);
    }

    public void m_128350_(String key, float v)
    {
        tags.put(key, FloatTag.m_128566_(v));
    }

    public void putFloat(String key, float v)
    {
        m_128350_(key, v);
    }

    public void m_128347_(String key, double v)
    {
        tags.put(key, DoubleTag.m_128500_(v));
    }

    public void putDouble(String key, double v)
    {
        m_128347_(key, v);
    }

    public void m_128359_(String key, String v)
    {
        tags.put(key, StringTag.m_129297_(v));
    }

    public void putString(String key, String v)
    {
        m_128359_(key, v);
    }

    public void m_128379_(String key, boolean v)
    {
        tags.put(key, ByteTag.m_128273_(v));
    }

    public void putBoolean(String key, boolean v)
    {
        m_128379_(key, v);
    }

    public void m_128385_(String key, int[] v)
    {
        tags.put(key, new IntArrayTag(v));
    }

    public void putIntArray(String key, int[] v)
    {
        m_128385_(key, v);
    }

    public void m_128388_(String key, long[] v)
    {
        tags.put(key, new LongArrayTag(v));
    }

    public void putLongArray(String key, long[] v)
    {
        m_128388_(key, v);
    }

    public void m_128428_(String key, List<Long> v)
    {
        tags.put(key, new LongArrayTag(v));
    }

    public void putLongArray(String key, List<Long> v)
    {
        m_128428_(key, v);
    }

    public void m_128362_(String key, UUID id)
    {
        tags.put(key, NbtUtils.m_129226_(id));
    }

    public void putUUID(String key, UUID id)
    {
        m_128362_(key, id);
    }

    public UUID m_128342_(String key)
    {
        return NbtUtils.m_129233_(m_128423_(key));
    }

    public UUID getUUID(String key)
    {
        return m_128342_(key);
    }

    public boolean m_128403_(String key)
    {
        Tag t = m_128423_(key);
        return t instanceof IntArrayTag a && a.size() == 4;
    }

    public boolean hasUUID(String key)
    {
        return m_128403_(key);
    }

    public Tag m_128423_(String key)
    {
        return tags.get(key);
    }

    public Tag get(String key)
    {
        return m_128423_(key);
    }

    public byte m_128435_(String key)
    {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.m_7060_();
    }

    public boolean m_128441_(String key)
    {
        return tags.containsKey(key);
    }

    public boolean contains(String key)
    {
        return m_128441_(key);
    }

    public boolean m_128425_(String key, int type)
    {
        int id = m_128435_(key);
        if (id == type)
        {
            return true;
        }
        if (type != TAG_ANY_NUMERIC)
        {
            return false;
        }
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public boolean contains(String key, int type)
    {
        return m_128425_(key, type);
    }

    private NumericTag numeric(String key)
    {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte m_128445_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7063_();
    }

    public byte getByte(String key)
    {
        return m_128445_(key);
    }

    public short m_128448_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7053_();
    }

    public short getShort(String key)
    {
        return m_128448_(key);
    }

    public int m_128451_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0 : n.m_7047_();
    }

    public int getInt(String key)
    {
        return m_128451_(key);
    }

    public long m_128454_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0L : n.m_7046_();
    }

    public long getLong(String key)
    {
        return m_128454_(key);
    }

    public float m_128457_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0.0F : n.m_7057_();
    }

    public float getFloat(String key)
    {
        return m_128457_(key);
    }

    public double m_128459_(String key)
    {
        NumericTag n = numeric(key);
        return n == null ? 0.0 : n.m_7061_();
    }

    public double getDouble(String key)
    {
        return m_128459_(key);
    }

    public String m_128461_(String key)
    {
        Tag t = tags.get(key);
        return t instanceof StringTag ? t.m_7916_() : "";
    }

    public String getString(String key)
    {
        return m_128461_(key);
    }

    public byte[] m_128463_(String key)
    {
        return tags.get(key) instanceof ByteArrayTag t ? t.getAsArray() : new byte[0];
    }

    public int[] m_128465_(String key)
    {
        return tags.get(key) instanceof IntArrayTag t ? t.getAsArray() : new int[0];
    }

    public int[] getIntArray(String key)
    {
        return m_128465_(key);
    }

    public long[] m_128467_(String key)
    {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsArray() : new long[0];
    }

    public long[] getLongArray(String key)
    {
        return m_128467_(key);
    }

    public CompoundTag m_128469_(String key)
    {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag getCompound(String key)
    {
        return m_128469_(key);
    }

    public ListTag m_128437_(String key, int type)
    {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == type))
        {
            return l;
        }
        return new ListTag();
    }

    public ListTag getList(String key, int type)
    {
        return m_128437_(key, type);
    }

    public boolean m_128471_(String key)
    {
        return m_128445_(key) != 0;
    }

    public boolean getBoolean(String key)
    {
        return m_128471_(key);
    }

    public void m_128473_(String key)
    {
        tags.remove(key);
    }

    public void remove(String key)
    {
        m_128473_(key);
    }

    @Override
    public CompoundTag m_6426_()
    {
        Map<String, Tag> copy = new HashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    @Override
    public CompoundTag copy()
    {
        return m_6426_();
    }

    /** Deep merge: compounds merge recursively, everything else is replaced by a copy. */
    public CompoundTag m_128391_(CompoundTag other)
    {
        for (String key : other.tags.keySet())
        {
            Tag t = other.tags.get(key);
            if (t instanceof CompoundTag oc && tags.get(key) instanceof CompoundTag mine)
            {
                mine.m_128391_(oc);
            }
            else
            {
                m_128365_(key, t.m_6426_());
            }
        }
        return this;
    }

    public CompoundTag merge(CompoundTag other)
    {
        return m_128391_(other);
    }

    private static boolean bareKey(String k)
    {
        if (k.isEmpty())
        {
            return false;
        }
        for (char c : k.toCharArray())
        {
            // Minecraft leaves a key unquoted only if every character is an ASCII letter, an ASCII
            // digit or one of _ - . +; Character.isLetterOrDigit here also accepts letters and
            // digits of other scripts, so a key such as é prints bare here but quoted in
            // Minecraft.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+'))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder("{");
        List<String> keys = new java.util.ArrayList<>(tags.keySet());
        java.util.Collections.sort(keys);
        for (String k : keys)
        {
            if (b.length() > 1)
            {
                b.append(',');
            }
            b.append(bareKey(k) ? k : StringTag.m_129303_(k)).append(':').append(tags.get(k));
        }
        return b.append('}').toString();
    }

    @Override
    public boolean equals(Object o)
    {
        // Map equality calls each value's equals, but the ByteTag, FloatTag and DoubleTag stubs
        // define no equals or hashCode, unlike Minecraft, so two compounds holding the same number
        // from separate puts compare unequal here and their hash codes differ.
        return this == o || (o instanceof CompoundTag c && tags.equals(c.tags));
    }

    @Override
    public int hashCode()
    {
        return tags.hashCode();
    }
}
