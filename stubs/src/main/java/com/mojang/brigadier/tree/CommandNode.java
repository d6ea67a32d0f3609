// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.CommandNode, written from chaosmod's calls.
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class CommandNode<S>
{
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement)
    {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand()
    {
        return command;
    }

    public Collection<CommandNode<S>> getChildren()
    {
        return children.values();
    }

    public CommandNode<S> getChild(String name)
    {
        return children.get(name);
    }

    public Predicate<S> getRequirement()
    {
        return requirement;
    }

    public boolean canUse(S source)
    {
        return requirement.test(source);
    }

    public abstract String getName();

    /** Merges a child with an existing one of the same name (children and command are combined). */
    public void addChild(CommandNode<S> node)
    {
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null)
        {
            if (node.getCommand() != null)
            {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> child : node.getChildren())
            {
                existing.addChild(child);
            }
        }
        else
        {
            children.put(node.getName(), node);
        }
    }

    /** Host-internal: parses this node's part of the input at the reader's cursor into the context. */
    public abstract void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException;

    /** Host-internal: literals are tried before arguments. */
    public abstract boolean standinIsLiteral();

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "<" + getName() + ">";
    }
}
