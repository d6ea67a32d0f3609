// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink, written from chaosmod's calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink
{
    boolean m_6411_(int index, Style style, int codePoint);
}
