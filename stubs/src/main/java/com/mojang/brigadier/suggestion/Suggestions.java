// Stand-in for Mojang brigadier's com.mojang.brigadier.suggestion.Suggestions, written from chaosmod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions
{
    private final List<String> list;

    public Suggestions(List<String> list)
    {
        this.list = List.copyOf(list);
    }

    /** The suggested words, in order. */
    public List<String> getList()
    {
        return list;
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }
}
