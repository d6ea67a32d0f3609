// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager, written from chaosmod's calls.
package net.minecraft.client.resources.language;

public class LanguageManager
{
    private String selected = "en_us";

    /** getSelected */
    public String m_264236_()
    {
        return selected;
    }
}
