// Stand-in for Mojang brigadier's com.mojang.brigadier.LiteralMessage, written from chaosmod's calls.
package com.mojang.brigadier;

public class LiteralMessage implements Message
{
    private final String text;

    public LiteralMessage(String text)
    {
        this.text = text;
    }

    public static LiteralMessage of(String text)
    {
        return new LiteralMessage(text);
    }

    @Override
    public String getString()
    {
        return text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
