// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.ArgumentCommandNode, written from chaosmod's calls.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class ArgumentCommandNode<S, T> extends CommandNode<S>
{
    private final String name;
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> customSuggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions)
    {
        super(command, requirement);
        this.name = name;
        this.type = type;
        this.customSuggestions = suggestions;
    }

    public ArgumentType<T> getType()
    {
        return type;
    }

    public SuggestionProvider<S> getCustomSuggestions()
    {
        return customSuggestions;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException
    {
        T value = type.parse(reader);
        // Brigadier's node parse has no such check; its dispatcher tests for the space after each
        // node, whereas here the node throws itself.
        if (reader.canRead() && reader.peek() != ' ')
        {
            throw reader.error("Expected whitespace to end one argument, but found trailing data");
        }
        context.standinPut(name, value);
    }

    @Override
    public boolean standinIsLiteral()
    {
        return false;
    }
}
