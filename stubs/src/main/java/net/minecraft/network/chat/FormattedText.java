// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText, written from chaosmod's calls.
package net.minecraft.network.chat;

public interface FormattedText
{
    String getString();
}
