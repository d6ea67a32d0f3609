// Stand-in for Mojang brigadier's com.mojang.brigadier.CommandDispatcher, written from chaosmod's calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Command tree plus a backtracking parser: literals first, then arguments, honouring requirements. */
public class CommandDispatcher<S>
{
    private final RootCommandNode<S> root;

    public CommandDispatcher()
    {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root)
    {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command)
    {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        @SuppressWarnings("unchecked")
        LiteralCommandNode<S> merged = (LiteralCommandNode<S>) root.getChild(built.getName());
        return merged;
    }

    public RootCommandNode<S> getRoot()
    {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException
    {
        CommandContext<S> context = parseToContext(input, source);
        // Redirected and forked nodes get no special handling here, and the found command simply
        // runs once, unlike brigadier's execute.
        return context.getCommand().run(context);
    }

    /** Host-internal: parses the whole input line; the context carries the arguments and the command to run. */
    public CommandContext<S> parseToContext(String input, S source) throws CommandSyntaxException
    {
        StringReader reader = new StringReader(input);
        CommandContext<S> found = parseNodes(root, reader, new HashMap<>(), source, input);
        return found;
    }

    /** Like brigadier: a literal matching the next word is the only candidate, otherwise the argument children are tried. */
    private List<CommandNode<S>> relevant(CommandNode<S> node, StringReader reader)
    {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren())
        {
            if (c.standinIsLiteral())
            {
                if (c.getName().equals(word))
                {
                    return List.of(c);
                }
            }
            else
            {
                arguments.add(c);
            }
        }
        return arguments;
    }

    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source, String input) throws CommandSyntaxException
    {
        List<CommandSyntaxException> errors = new ArrayList<>();
        // The first child that parses fully is taken, whereas brigadier parses every candidate and
        // keeps the best result.
        for (CommandNode<S> child : relevant(node, reader))
        {
            if (!child.canUse(source))
            {
                continue;
            }
            StringReader r = new StringReader(input);
            r.setCursor(reader.getCursor());
            CommandContext<S> ctx = new CommandContext<>(source, input, args, null);
            try
            {
                child.parse(r, ctx);
            }
            catch (CommandSyntaxException e)
            {
                errors.add(e);
                continue;
            }
            catch (RuntimeException e)
            {
                errors.add(r.error(String.valueOf(e.getMessage())));
                continue;
            }
            if (r.canRead())
            {
                if (r.peek() != ' ')
                {
                    errors.add(r.error("Expected whitespace to end one argument, but found trailing data"));
                    continue;
                }
                r.skip();
                if (child.getChildren().isEmpty())
                {
                    errors.add(r.error("Incorrect argument for command"));
                    continue;
                }
                try
                {
                    return parseNodes(child, r, ctx.standinArguments(), source, input);
                }
                catch (CommandSyntaxException e)
                {
                    errors.add(e);
                    continue;
                }
            }
            if (child.getCommand() == null)
            {
                errors.add(r.error("Unknown or incomplete command, see below for error"));
                continue;
            }
            ctx.standinSetCommand(child.getCommand());
            return ctx;
        }
        if (errors.size() == 1)
        {
            throw errors.get(0);
        }
        // With several failed candidates the last error is thrown; brigadier instead reports a
        // generic unknown-command or incorrect-argument error.
        if (!errors.isEmpty())
        {
            throw errors.get(errors.size() - 1);
        }
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    /** Host-internal: completions for the last word of a partial input line. */
    public List<String> standinSuggest(String input, S source)
    {
        int lastSpace = input.lastIndexOf(' ');
        String head = lastSpace < 0 ? "" : input.substring(0, lastSpace);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
        List<CommandNode<S>> parents = new ArrayList<>();
        CommandContext<S> ctx = new CommandContext<>(source, input, new HashMap<>(), null);
        if (head.isEmpty())
        {
            parents.add(root);
        }
        else
        {
            CommandNode<S> node = root;
            StringReader r = new StringReader(head);
            outer:
            while (r.canRead())
            {
                for (CommandNode<S> c : node.getChildren())
                {
                    if (!c.canUse(source))
                    {
                        continue;
                    }
                    int at = r.getCursor();
                    try
                    {
                        c.parse(r, ctx);
                        if (r.canRead())
                        {
                            r.skip();
                        }
                        node = c;
                        continue outer;
                    }
                    catch (CommandSyntaxException | RuntimeException e)
                    {
                        r.setCursor(at);
                    }
                }
                return List.of();
            }
            parents.add(node);
        }
        for (CommandNode<S> parent : parents)
        {
            for (CommandNode<S> c : parent.getChildren())
            {
                if (!c.canUse(source))
                {
                    continue;
                }
                if (c instanceof LiteralCommandNode<S> l)
                {
                    if (l.getLiteral().startsWith(builder.getRemaining()))
                    {
                        builder.suggest(l.getLiteral());
                    }
                }
                else if (c instanceof ArgumentCommandNode<S, ?> a && a.getCustomSuggestions() != null)
                {
                    try
                    {
                        Suggestions s = a.getCustomSuggestions().getSuggestions(ctx, new SuggestionsBuilder(input, lastSpace + 1)).join();
                        s.getList().forEach(builder::suggest);
                    }
                    catch (CommandSyntaxException e)
                    {
                        // no suggestions
                    }
                }
            }
        }
        return builder.build().getList();
    }
}
