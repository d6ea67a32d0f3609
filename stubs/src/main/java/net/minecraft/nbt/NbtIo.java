// Stand-in for Minecraft's net.minecraft.nbt.NbtIo, written from chaosmod's calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Standard NBT binary form: a type byte, a (root) name, then the payload. */
public final class NbtIo
{
    private NbtIo()
    {
    }

    /** Reads a gzip-compressed compound (the form of .nbt structure and .schem files). */
    public static CompoundTag m_128939_(InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return m_128928_(data);
    }

    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException
    {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        m_128941_(tag, data);
        data.flush();
        data.close();
    }

    public static CompoundTag m_128928_(DataInput in) throws IOException
    {
        byte type = in.readByte();
        if (type == Tag.TAG_END)
        {
            return new CompoundTag();
        }
        in.readUTF();
        Tag t = Tag.standinRead(type, in, 0);
        if (t instanceof CompoundTag c)
        {
            return c;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException
    {
        out.writeByte(tag.m_7060_());
        out.writeUTF("");
        tag.m_6434_(out);
    }

    /** Host-internal (wire form): null is written as an end tag. */
    public static void standinWriteAnyRoot(CompoundTag tag, OutputStream out) throws IOException
    {
        DataOutputStream data = new DataOutputStream(out);
        if (tag == null)
        {
            data.writeByte(Tag.TAG_END);
        }
        else
        {
            m_128941_(tag, data);
        }
        data.flush();
    }

    /** Host-internal (wire form): an end tag reads as null. */
    public static CompoundTag standinReadAnyRoot(InputStream in) throws IOException
    {
        DataInputStream data = new DataInputStream(in);
        byte type = data.readByte();
        if (type == Tag.TAG_END)
        {
            return null;
        }
        data.readUTF();
        Tag t = Tag.standinRead(type, data, 0);
        if (t instanceof CompoundTag c)
        {
            return c;
        }
        throw new IOException("Root tag must be a named compound tag");
    }
}
