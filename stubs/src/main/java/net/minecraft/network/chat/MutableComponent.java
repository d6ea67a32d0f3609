// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent, written from chaosmod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component
{
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String literal, String key, Object[] args)
    {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent standinLiteral(String text)
    {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent standinTranslatable(String key, Object[] args)
    {
        return new MutableComponent(null, Objects.requireNonNull(key), args == null ? new Object[0] : args.clone());
    }

    static MutableComponent standinCopyOf(Component c, boolean deep)
    {
        MutableComponent m = c.standinKey() != null ? standinTranslatable(c.standinKey(), c.standinArgs()) : standinLiteral(c.standinOwnText());
        m.style = c.m_7383_();
        if (deep)
        {
            for (Component s : c.m_7360_())
            {
                m.siblings.add(s.m_6881_());
            }
        }
        return m;
    }

    @Override
    public String standinKey()
    {
        return key;
    }

    @Override
    public Object[] standinArgs()
    {
        return args.clone();
    }

    @Override
    public String standinOwnText()
    {
        if (key == null)
        {
            return literal;
        }
        return format(Language.m_128107_().m_6834_(key, key));
    }

    /**
     * Fills %s, %d and %n$s (n counted from 1) from args and turns %% into %, so with args (a, b)
     * the pattern "%2$s-%s" gives "b-a"; a missing argument becomes an empty string and any other
     * '%' stays as text. Minecraft's translatable text accepts only %s, %n$s and %%, and when a
     * token is unsupported or its index is out of range it shows the raw pattern instead.
     */
    private String format(String pattern)
    {
        StringBuilder b = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++)
        {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length())
            {
                b.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%')
            {
                b.append('%');
                i++;
            }
            else if (d == 's' || d == 'd')
            {
                b.append(arg(next++));
                i++;
            }
            else if (Character.isDigit(d))
            {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j)))
                {
                    j++;
                }
                if (j + 1 < pattern.length() && pattern.charAt(j) == '$' && (pattern.charAt(j + 1) == 's' || pattern.charAt(j + 1) == 'd'))
                {
                    b.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                }
                else
                {
                    b.append(c);
                }
            }
            else
            {
                b.append(c);
            }
        }
        return b.toString();
    }

    private String arg(int i)
    {
        if (i < 0 || i >= args.length)
        {
            return "";
        }
        Object a = args[i];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override
    public Style m_7383_()
    {
        return style;
    }

    @Override
    public List<Component> m_7360_()
    {
        return siblings;
    }

    public MutableComponent m_6270_(Style s)
    {
        this.style = s;
        return this;
    }

    public MutableComponent m_7220_(Component c)
    {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(Component c)
    {
        return m_7220_(c);
    }

    public MutableComponent m_130946_(String s)
    {
        return m_7220_(Component.m_237113_(s));
    }

    public MutableComponent append(String s)
    {
        return m_130946_(s);
    }

    public MutableComponent m_130938_(UnaryOperator<Style> f)
    {
        return m_6270_(f.apply(style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> f)
    {
        return m_130938_(f);
    }

    public MutableComponent m_130948_(Style s)
    {
        return m_6270_(s.m_131146_(style));
    }

    public MutableComponent withStyle(Style s)
    {
        return m_130948_(s);
    }

    public MutableComponent m_130940_(ChatFormatting f)
    {
        return m_6270_(style.m_131157_(f));
    }

    public MutableComponent withStyle(ChatFormatting f)
    {
        return m_130940_(f);
    }

    public MutableComponent m_130944_(ChatFormatting... fs)
    {
        return m_6270_(style.m_131152_(fs));
    }

    public MutableComponent withStyle(ChatFormatting... fs)
    {
        return m_130944_(fs);
    }

    @Override
    public boolean equals(Object o)
    {
        return this == o || (o instanceof MutableComponent m && Objects.equals(literal, m.literal) && Objects.equals(key, m.key)
            && Arrays.equals(args, m.args) && siblings.equals(m.siblings) && style.equals(m.style));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings, style);
    }

    @Override
    public String toString()
    {
        return key != null ? "translation{key='" + key + "', args=" + Arrays.toString(args) + ", siblings=" + siblings + "}"
            : "literal{" + literal + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + "}";
    }
}
