// Stand-in for Mojang brigadier's com.mojang.brigadier.arguments.StringArgumentType, written from chaosmod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String>
{
    private final int kind;

    private StringArgumentType(int kind)
    {
        this.kind = kind;
    }

    public static StringArgumentType word()
    {
        return new StringArgumentType(0);
    }

    public static StringArgumentType string()
    {
        return new StringArgumentType(1);
    }

    public static String getString(CommandContext<?> context, String name)
    {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException
    {
        // No factory here creates kind 2, so this branch never runs; in brigadier, greedyString()
        // leads to it.
        if (kind == 2)
        {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        }
        if (kind == 1)
        {
            return reader.readString();
        }
        return reader.readUnquotedString();
    }
}
