// Stand-in for Mojang brigadier's com.mojang.brigadier.tree.RootCommandNode, written from chaosmod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class RootCommandNode<S> extends CommandNode<S>
{
    public RootCommandNode()
    {
        super(null, s -> true);
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context)
    {
    }

    @Override
    public boolean standinIsLiteral()
    {
        return false;
    }
}
