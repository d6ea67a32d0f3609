// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.LiteralCommandNode, written from chaosmod's calls.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S>
{
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement)
    {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral()
    {
        return literal;
    }

    @Override
    public String getName()
    {
        return literal;
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException
    {
        int start = reader.getCursor();
        if (reader.canRead(literal.length()))
        {
            int end = start + literal.length();
            if (reader.getString().substring(start, end).equals(literal)
                && (end == reader.getString().length() || reader.getString().charAt(end) == ' '))
            {
                // The match is not recorded in the context here, unlike brigadier, whose literal
                // node adds itself and its range to the context builder.
                reader.setCursor(end);
                return;
            }
        }
        throw reader.error("Expected literal " + literal);
    }

    @Override
    public boolean standinIsLiteral()
    {
        return true;
    }
}
