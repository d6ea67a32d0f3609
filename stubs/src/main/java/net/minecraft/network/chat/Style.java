// Stand-in for Minecraft's net.minecraft.network.chat.Style, written from chaosmod's calls.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style
{
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);
    public static final Style EMPTY = f_131099_;
    /**
     * Keeps only a colour as a plain Integer, five format flags and an insertion; Minecraft's
     * Style also holds click and hover events and a font, so equals and hashCode here cannot tell
     * styles apart by those.
     */
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final String insertion;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, String insertion)
    {
        this.insertion = insertion;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public Integer standinColor()
    {
        return color;
    }

    public String m_131189_()
    {
        return insertion;
    }

    public String getInsertion()
    {
        return m_131189_();
    }

    public Style m_131138_(String text)
    {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, text);
    }

    public Style withInsertion(String text)
    {
        return m_131138_(text);
    }

    /** Applies one formatting code (colour or format flag); RESET clears the style. */
    public Style m_131157_(ChatFormatting f)
    {
        switch (f)
        {
            case BOLD: return new Style(color, true, italic, underlined, strikethrough, obfuscated, insertion);
            case ITALIC: return new Style(color, bold, true, underlined, strikethrough, obfuscated, insertion);
            case UNDERLINE: return new Style(color, bold, italic, true, strikethrough, obfuscated, insertion);
            case STRIKETHROUGH: return new Style(color, bold, italic, underlined, true, obfuscated, insertion);
            case OBFUSCATED: return new Style(color, bold, italic, underlined, strikethrough, true, insertion);
            case RESET: return f_131099_;
            default: return new Style(f.m_126665_(), bold, italic, underlined, strikethrough, obfuscated, insertion);
        }
    }

    /**
     * Applies the codes in order, so RESET clears what came before and later codes still apply:
     * (RESET, BOLD) gives a bold style here, whereas Minecraft's applyFormats returns the empty
     * style as soon as it meets RESET.
     */
    public Style m_131152_(ChatFormatting... fs)
    {
        Style s = this;
        for (ChatFormatting f : fs)
        {
            s = s.m_131157_(f);
        }
        return s;
    }

    /** Fills the unset parts of this style from the parent. */
    public Style m_131146_(Style parent)
    {
        if (this == f_131099_)
        {
            return parent;
        }
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
            underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
            obfuscated != null ? obfuscated : parent.obfuscated, insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
            && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
            && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    @Override
    public String toString()
    {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
