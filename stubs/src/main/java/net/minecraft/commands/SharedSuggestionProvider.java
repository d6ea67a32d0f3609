// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider, written from chaosmod's calls.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider
{
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> values, SuggestionsBuilder builder)
    {
        String rest = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String v : values)
        {
            // Prefix match only; the game also matches after each underscore.
            if (v.toLowerCase(Locale.ROOT).startsWith(rest))
            {
                builder.suggest(v);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder)
    {
        return m_82970_(values, builder);
    }

    static CompletableFuture<Suggestions> m_82981_(Stream<String> values, SuggestionsBuilder builder)
    {
        return m_82970_(values::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder)
    {
        return m_82981_(values, builder);
    }

    /** Suggests ids matching the typed text as a whole id or as a path in any namespace. */
    static CompletableFuture<Suggestions> m_82957_(Stream<ResourceLocation> ids, SuggestionsBuilder builder)
    {
        String rest = builder.getRemaining().toLowerCase(Locale.ROOT);
        ids.forEach(id -> {
            String full = id.toString();
            // The game matches a bare path only in the minecraft namespace, and only whole ids
            // once a colon is typed.
            if (full.startsWith(rest) || id.m_135815_().startsWith(rest))
            {
                builder.suggest(full);
            }
        });
        return builder.buildFuture();
    }

}
