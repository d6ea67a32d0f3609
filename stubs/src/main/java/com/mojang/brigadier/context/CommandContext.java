// Stand-in for Mojang brigadier's com.mojang.brigadier.context.CommandContext, written from chaosmod's calls.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContext<S>
{
    /**
     * Brigadier's table also maps byte, short and char; these have no entry here, so asking for
     * them by primitive class fails the type check below.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVES = Map.of(int.class, Integer.class, long.class, Long.class,
        double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class);
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private Command<S> command;

    public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command)
    {
        this.source = source;
        this.input = input;
        this.arguments = new LinkedHashMap<>(arguments);
        this.command = command;
    }

    public S getSource()
    {
        return source;
    }

    public String getInput()
    {
        return input;
    }

    public Command<S> getCommand()
    {
        return command;
    }

    /** Host-internal: records a parsed argument. */
    public void standinPut(String name, Object value)
    {
        arguments.put(name, value);
    }

    /** Host-internal: the parsed arguments. */
    public Map<String, Object> standinArguments()
    {
        return arguments;
    }

    /** Host-internal: the command found at the end of the parse. */
    public void standinSetCommand(Command<S> command)
    {
        this.command = command;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz)
    {
        if (!arguments.containsKey(name))
        {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        Class<?> boxed = PRIMITIVES.getOrDefault(clazz, clazz);
        if (value != null && !boxed.isAssignableFrom(value.getClass()))
        {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return (V) value;
    }
}
