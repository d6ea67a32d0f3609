// Stand-in for Minecraft's net.minecraft.client.gui.Font, written from chaosmod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text measuring with the advance widths of the default 8px font (most glyphs 6, narrow ones less);
 * drawing goes to GuiGraphics records.
 */
public class Font
{
    /** lineHeight */
    public final int f_92710_ = 9;

    public Font()
    {
    }

    /** Advance width of one code point. */
    public static int hostAdvance(int codePoint)
    {
        // Only ASCII glyphs get their own widths here, and other code points fall to 6; the real
        // font takes them from their glyph providers, each with its own width.
        switch (codePoint)
        {
            case '!', '\'', ',', '.', ':', ';', '|', 'i':
                return 2;
            case '`', 'l':
                return 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}':
                return 4;
            case '<', '>', 'f', 'k':
                return 5;
            case '@', '~':
                return 7;
            default:
                return codePoint < 32 ? 0 : 6;
        }
    }

    /** width(String) */
    public int m_92895_(String text)
    {
        if (text == null)
        {
            return 0;
        }
        int width = 0;
        boolean formatting = false;
        for (int i = 0; i < text.length(); )
        {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (formatting)
            {
                formatting = false;
                continue;
            }
            if (cp == '\u00a7')
            {
                formatting = true;
                continue;
            }
            // A §l bold code does not widen the glyphs after it here, while the real font adds one
            // pixel to each bold glyph.
            width += hostAdvance(cp);
        }
        return width;
    }

    /** width(FormattedText) */
    public int m_92852_(FormattedText text)
    {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text)
    {
        return m_92895_(hostString(text));
    }

    public int width(String text) { return m_92895_(text); }

    public int width(FormattedText text) { return m_92852_(text); }

    public int width(FormattedCharSequence text) { return m_92724_(text); }

    /** plainSubstrByWidth(text, maxWidth) */
    public String m_92834_(String text, int maxWidth)
    {
        return m_92837_(text, maxWidth, false);
    }

    /** plainSubstrByWidth(text, maxWidth, tail) */
    public String m_92837_(String text, int maxWidth, boolean tail)
    {
        int width = 0;
        if (!tail)
        {
            int i = 0;
            while (i < text.length())
            {
                // Formatting codes count as glyphs here, § included at width 6, while the width
                // methods above and the real font skip them.
                int cp = text.codePointAt(i);
                int w = hostAdvance(cp);
                if (width + w > maxWidth)
                {
                    break;
                }
                width += w;
                i += Character.charCount(cp);
            }
            return text.substring(0, i);
        }
        int i = text.length();
        while (i > 0)
        {
            int cp = text.codePointBefore(i);
            int w = hostAdvance(cp);
            if (width + w > maxWidth)
            {
                break;
            }
            width += w;
            i -= Character.charCount(cp);
        }
        return text.substring(i);
    }

    /** split(FormattedText, maxWidth): word wrap into lines */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth)
    {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : hostWrap(text.getString(), maxWidth))
        {
            // Lines come back as plain literals, so any style of the input text is dropped, while
            // the real split keeps each run's style.
            lines.add(Component.m_237113_(line).m_7532_());
        }
        return lines;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) { return m_92923_(text, maxWidth); }

    /** Host-internal: wraps text at spaces (or inside a word when it alone is too wide), keeping explicit newlines. */
    public List<String> hostWrap(String text, int maxWidth)
    {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1))
        {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1))
            {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth || line.length() == 0 && m_92895_(word) <= maxWidth)
                {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0)
                {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                while (m_92895_(rest) > maxWidth && maxWidth > 0)
                {
                    String head = m_92834_(rest, maxWidth);
                    if (head.isEmpty())
                    {
                        head = rest.substring(0, 1);
                    }
                    lines.add(head);
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Host-internal: the plain text of a character sequence. */
    public static String hostString(FormattedCharSequence sequence)
    {
        StringBuilder b = new StringBuilder();
        sequence.m_13731_((index, style, codePoint) -> {
            b.appendCodePoint(codePoint);
            return true;
        });
        return b.toString();
    }

    public enum DisplayMode
    {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
