// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException, written from chaosmod's calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception
{
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message)
    {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor)
    {
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput()
    {
        return input;
    }

    public int getCursor()
    {
        return cursor;
    }

    @Override
    public String getMessage()
    {
        String m = message.getString();
        if (input != null && cursor >= 0)
        {
            // Shows all the input up to the cursor, whereas brigadier shows only its last ten
            // characters after an ellipsis.
            m += " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
        }
        return m;
    }
}
