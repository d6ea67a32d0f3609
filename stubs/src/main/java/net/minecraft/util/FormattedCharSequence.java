// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence, written from chaosmod's calls.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence
{
    boolean m_13731_(FormattedCharSink sink);
}
