// Stand-in for Minecraft's net.minecraft.nbt.Tag, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag
{
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    byte TAG_ANY_NUMERIC = 99;

    byte m_7060_();

    default byte getId()
    {
        return m_7060_();
    }

    Tag m_6426_();

    default Tag copy()
    {
        return m_6426_();
    }

    /** Plain string form (the value for strings, SNBT otherwise). */
    default String m_7916_()
    {
        return toString();
    }

    default String getAsString()
    {
        return m_7916_();
    }

    void m_6434_(DataOutput out) throws IOException;

    default void write(DataOutput out) throws IOException
    {
        m_6434_(out);
    }

    /** Host-internal: reads the payload of a tag of the given id. */
    static Tag standinRead(byte id, DataInput in, int depth) throws IOException
    {
        if (depth > 512)
        {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (id)
        {
            case TAG_END: return EndTag.INSTANCE;
            case TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case TAG_INT: return IntTag.m_128679_(in.readInt());
            case TAG_LONG: return LongTag.m_128882_(in.readLong());
            case TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case TAG_BYTE_ARRAY:
            {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new ByteArrayTag(b);
            }
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_LIST:
            {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++)
                {
                    // A non-empty list declared with element type end fails here with ListTag's
                    // UnsupportedOperationException; Minecraft's reader instead throws a
                    // RuntimeException about a missing list type.
                    list.add(standinRead(type, in, depth + 1));
                }
                list.standinSetType(n == 0 ? type : list.m_7264_());
                return list;
            }
            case TAG_COMPOUND:
            {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != TAG_END)
                {
                    String key = in.readUTF();
                    tag.m_128365_(key, standinRead(type, in, depth + 1));
                }
                return tag;
            }
            case TAG_INT_ARRAY:
            {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++)
                {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case TAG_LONG_ARRAY:
            {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++)
                {
                    a[i] = in.readLong();
                }
                return new LongArrayTag(a);
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
