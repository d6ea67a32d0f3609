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

    public static Tooltip create(Component message) { return m_257550_(message); }

    /** Host-internal: the tooltip text. */
    public Component hostMessage()
    {
        return message;
    }
}
