// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Tooltip
{
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration)
    {
        this.message = message;
        this.narration = narration;
    }

    /** create(message) */
    public static Tooltip m_257550_(Component message)
    {
        return new Tooltip(message, message);
    }

    /** create(message, narration) */
    public static Tooltip m_257563_(Component message, Component narration)
    {
        return new Tooltip(message, narration);
    }

    public static Tooltip create(Component message) { return m_257550_(message); }

    /** toCharSequence: the lines wrapped at 170 px */
    public List<FormattedCharSequence> m_257408_(Minecraft minecraft)
    {
        return minecraft.f_91062_.m_92923_(message, 170);
    }

    /** Host-internal: the tooltip text. */
    public Component hostMessage()
    {
        return message;
    }
}
