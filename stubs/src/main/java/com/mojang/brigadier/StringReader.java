// Stand-in for Mojang brigadier's com.mojang.brigadier.StringReader, written from chaosmod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader
{
    private final String string;
    private int cursor;

    public StringReader(String string)
    {
        this.string = string;
    }

    public String getString()
    {
        return string;
    }

    public int getCursor()
    {
        return cursor;
    }

    public void setCursor(int cursor)
    {
        this.cursor = cursor;
    }

    public boolean canRead(int length)
    {
        return cursor + length <= string.length();
    }

    public boolean canRead()
    {
        return canRead(1);
    }

    public char peek()
    {
        return string.charAt(cursor);
    }

    public char read()
    {
        return string.charAt(cursor++);
    }

    public void skip()
    {
        cursor++;
    }

    public String getRemaining()
    {
        return string.substring(cursor);
    }

    public CommandSyntaxException error(String message)
    {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(this);
    }

    public static boolean isAllowedNumber(char c)
    {
        // Also lets '+', 'e' and 'E' through, so readInt and readDouble take text such as "+5" or
        // "1e3"; brigadier's version allows only digits, '.' and '-'.
        return c >= '0' && c <= '9' || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E';
    }

    public static boolean isAllowedInUnquotedString(char c)
    {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public int readInt() throws CommandSyntaxException
    {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek()))
        {
            skip();
        }
        String n = string.substring(start, cursor);
        if (n.isEmpty())
        {
            throw error("Expected integer");
        }
        try
        {
            return Integer.parseInt(n);
        }
        catch (NumberFormatException e)
        {
            cursor = start;
            throw error("Invalid integer '" + n + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException
    {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek()))
        {
            skip();
        }
        String n = string.substring(start, cursor);
        if (n.isEmpty())
        {
            throw error("Expected double");
        }
        try
        {
            return Double.parseDouble(n);
        }
        catch (NumberFormatException e)
        {
            cursor = start;
            throw error("Invalid double '" + n + "'");
        }
    }

    public String readUnquotedString()
    {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek()))
        {
            skip();
        }
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException
    {
        if (!canRead())
        {
            return "";
        }
        char quote = peek();
        if (quote != '"' && quote != '\'')
        {
            throw error("Expected quote to start a string");
        }
        skip();
        StringBuilder b = new StringBuilder();
        boolean escaped = false;
        while (canRead())
        {
            char c = read();
            // Any character after a backslash is kept as it is here; brigadier accepts only the
            // quote or a backslash after it and throws an invalid-escape error for anything else.
            if (escaped)
            {
                b.append(c);
                escaped = false;
            }
            else if (c == '\\')
            {
                escaped = true;
            }
            else if (c == quote)
            {
                return b.toString();
            }
            else
            {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException
    {
        if (canRead() && (peek() == '"' || peek() == '\''))
        {
            return readQuotedString();
        }
        return readUnquotedString();
    }
}
