// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n, written from chaosmod's calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n
{
    /** get(key, args) */
    public static String m_118938_(String key, Object... args)
    {
        String format = Language.m_128107_().m_6834_(key);
        try
        {
            return String.format(format, args);
        }
        catch (IllegalArgumentException e)
        {
            return "Format error: " + format;
        }
    }

    /** exists(key) */
    public static boolean m_118936_(String key)
    {
        return Language.m_128107_().m_6722_(key);
    }

    public static String get(String key, Object... args) { return m_118938_(key, args); }
}
