// Stand-in for Minecraft's net.minecraft.nbt.TagParser, written from chaosmod's calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Parses SNBT text ({a:1b,b:"x",c:[I;1,2],d:[{...}]}). */
public class TagParser
{
    private final String s;
    private int pos;

    private TagParser(String s)
    {
        this.s = s;
    }

    public static CompoundTag m_129359_(String text) throws CommandSyntaxException
    {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipWs();
        if (p.pos != p.s.length())
        {
            throw p.error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String msg)
    {
        return new SimpleCommandExceptionType(com.mojang.brigadier.LiteralMessage.of(msg + " at: " + pos)).create();
    }

    private void skipWs()
    {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        {
            pos++;
        }
    }

    private char peek()
    {
        skipWs();
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private void expect(char c) throws CommandSyntaxException
    {
        if (peek() != c)
        {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private CompoundTag readCompound() throws CommandSyntaxException
    {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek() == '}')
        {
            pos++;
            return tag;
        }
        while (true)
        {
            String key = readKey();
            expect(':');
            tag.m_128365_(key, readValue());
            char c = peek();
            // A comma must be followed by another entry here, so {a:1,} fails, while Minecraft's
            // parser accepts a trailing comma in compounds, lists and arrays.
            if (c == ',')
            {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private String readKey() throws CommandSyntaxException
    {
        char c = peek();
        if (c == '"' || c == '\'')
        {
            return readQuoted();
        }
        int start = pos;
        while (pos < s.length() && isBare(s.charAt(pos)))
        {
            pos++;
        }
        if (start == pos)
        {
            throw error("Expected key");
        }
        return s.substring(start, pos);
    }

    private static boolean isBare(char c)
    {
        // Character.isLetterOrDigit also admits non-ASCII letters and digits, which Minecraft
        // allows only inside quotes.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readQuoted() throws CommandSyntaxException
    {
        char q = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length())
        {
            char c = s.charAt(pos++);
            if (c == '\\' && pos < s.length())
            {
                // Any escaped character is kept as is; Minecraft allows only an escaped backslash
                // or quote and throws on other escapes.
                b.append(s.charAt(pos++));
            }
            else if (c == q)
            {
                return b.toString();
            }
            else
            {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private Tag readValue() throws CommandSyntaxException
    {
        char c = peek();
        if (c == '{')
        {
            return readCompound();
        }
        if (c == '[')
        {
            return readList();
        }
        if (c == '"' || c == '\'')
        {
            return StringTag.m_129297_(readQuoted());
        }
        int start = pos;
        while (pos < s.length() && isBare(s.charAt(pos)))
        {
            pos++;
        }
        if (start == pos)
        {
            throw error("Expected value");
        }
        return typed(s.substring(start, pos));
    }

    private static Tag typed(String v)
    {
        try
        {
            char last = Character.toLowerCase(v.charAt(v.length() - 1));
            String body = v.substring(0, v.length() - 1);
            switch (last)
            {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(body));
                case 's': return ShortTag.m_129258_(Short.parseShort(body));
                case 'l': return LongTag.m_128882_(Long.parseLong(body));
                case 'f': return FloatTag.m_128566_(Float.parseFloat(body));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(body));
                default: break;
            }
            // Leading zeros and exponents without a dot are numbers here ("007" gives int 7, "1e5"
            // a double), while Minecraft reads both as strings.
            if (v.matches("[-+]?\\d+"))
            {
                return IntTag.m_128679_(Integer.parseInt(v));
            }
            if (v.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
            {
                return DoubleTag.m_128500_(Double.parseDouble(v));
            }
        }
        catch (NumberFormatException ignored)
        {
            // a string after all
        }
        if ("true".equalsIgnoreCase(v))
        {
            return ByteTag.m_128273_(true);
        }
        if ("false".equalsIgnoreCase(v))
        {
            return ByteTag.m_128273_(false);
        }
        return StringTag.m_129297_(v);
    }

    private Tag readList() throws CommandSyntaxException
    {
        expect('[');
        skipWs();
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0)
        {
            char kind = s.charAt(pos);
            pos += 2;
            List<Number> values = new ArrayList<>();
            if (peek() != ']')
            {
                while (true)
                {
                    Tag t = readValue();
                    if (!(t instanceof NumericTag n))
                    {
                        throw error("Expected number in array");
                    }
                    // Any numeric kind is accepted and later narrowed, so [I;1b,2L] parses here,
                    // whereas Minecraft throws unless each element has the array's own type.
                    values.add(n.m_8103_());
                    if (peek() == ',')
                    {
                        pos++;
                        continue;
                    }
                    break;
                }
            }
            expect(']');
            return kind == 'B' ? new ByteArrayTag(values) : kind == 'I' ? new IntArrayTag(values) : new LongArrayTag(values);
        }
        ListTag list = new ListTag();
        if (peek() == ']')
        {
            pos++;
            return list;
        }
        while (true)
        {
            Tag t = readValue();
            if (!list.m_7615_(list.size(), t))
            {
                throw error("Can't insert " + t + " into list");
            }
            if (peek() == ',')
            {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }
}
