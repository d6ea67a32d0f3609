// Stand-in for Minecraft's net.minecraft.data.DataProvider, written from chaosmod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public interface DataProvider
{
    /** run */
    CompletableFuture<?> m_213708_(CachedOutput output);

    /** getName */
    String m_6055_();

    /** saveStable: pretty-printed JSON (two-space indent, insertion order), newline-terminated. */
    static CompletableFuture<?> m_253162_(CachedOutput output, JsonElement json, Path path)
    {
        try
        {
            // Keys keep insertion order here, while Minecraft sorts object keys with its own
            // comparator and writes asynchronously.
            String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json) + "\n";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            output.m_213871_(path, bytes, Hashing.sha1().hashBytes(bytes));
            return CompletableFuture.completedFuture(null);
        }
        catch (IOException e)
        {
            return CompletableFuture.failedFuture(e);
        }
    }

    @FunctionalInterface
    interface Factory<T extends DataProvider>
    {
        T m_252837_(PackOutput output);
    }
}
