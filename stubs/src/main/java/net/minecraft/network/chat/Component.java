// Stand-in for Minecraft's net.minecraft.network.chat.Component, written from chaosmod's calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText
{
    Style m_7383_();

    default Style getStyle()
    {
        return m_7383_();
    }

    List<Component> m_7360_();

    /** Plain text of this component only (its own contents, translated), without siblings. */
    String standinOwnText();

    /** The translation key for translatable components, else null. */
    String standinKey();

    /** The translation arguments for translatable components (empty otherwise). */
    Object[] standinArgs();

    /** The whole text: own contents then the siblings, translated, without formatting. */
    default String getString()
    {
        StringBuilder b = new StringBuilder(standinOwnText());
        for (Component c : m_7360_())
        {
            b.append(c.getString());
        }
        return b.toString();
    }

    /** The text as styled code points: own contents then the siblings, each with its style merged over its parent's. */
    default net.minecraft.util.FormattedCharSequence m_7532_()
    {
        java.util.List<Object[]> runs = new java.util.ArrayList<>();
        standinRuns(this, Style.f_131099_, runs);
        return sink -> {
            int index = 0;
            for (Object[] run : runs)
            {
                String text = (String) run[0];
                Style style = (Style) run[1];
                for (int i = 0; i < text.length(); )
                {
                    int cp = text.codePointAt(i);
                    if (!sink.m_6411_(index++, style, cp))
                    {
                        return false;
                    }
                    i += Character.charCount(cp);
                }
            }
            return true;
        };
    }

    private static void standinRuns(Component c, Style parent, java.util.List<Object[]> runs)
    {
        Style style = c.m_7383_().m_131146_(parent);
        runs.add(new Object[] {c.standinOwnText(), style});
        for (Component s : c.m_7360_())
        {
            standinRuns(s, style, runs);
        }
    }

    default MutableComponent m_6881_()
    {
        return MutableComponent.standinCopyOf(this, true);
    }

    default MutableComponent copy()
    {
        return m_6881_();
    }

    static MutableComponent m_237113_(String text)
    {
        return MutableComponent.standinLiteral(text);
    }

    static MutableComponent literal(String text)
    {
        return m_237113_(text);
    }

    static MutableComponent m_237115_(String key)
    {
        return MutableComponent.standinTranslatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key)
    {
        return m_237115_(key);
    }

    static MutableComponent m_237110_(String key, Object... args)
    {
        return MutableComponent.standinTranslatable(key, args);
    }

    static MutableComponent translatable(String key, Object... args)
    {
        return m_237110_(key, args);
    }

    static MutableComponent m_237119_()
    {
        return MutableComponent.standinLiteral("");
    }

    static MutableComponent empty()
    {
        return m_237119_();
    }
}
