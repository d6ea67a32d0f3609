// Stand-in for Minecraft's net.minecraft.util.GsonHelper, written from chaosmod's calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/** Typed reads of JSON members; a missing or mistyped required member throws JsonSyntaxException. */
public final class GsonHelper
{
    private GsonHelper()
    {
    }

    private static JsonElement member(JsonObject json, String name)
    {
        JsonElement e = json.get(name);
        if (e == null)
        {
            // Every type gets the same "expected to find a value" message from this stub, while
            // Minecraft's GsonHelper names the expected type there, such as "a Int".
            throw new JsonSyntaxException("Missing " + name + ", expected to find a value");
        }
        return e;
    }

    private static JsonSyntaxException wrong(String name, JsonElement e, String expected)
    {
        // After "was", the message shows the element's own JSON text, while Minecraft's GsonHelper
        // names the element's kind there, such as "an array" or "a number".
        return new JsonSyntaxException("Expected " + name + " to be a " + expected + ", was " + e);
    }

    public static int m_13927_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
        {
            return e.getAsInt();
        }
        throw wrong(name, e, "Int");
    }

    public static int m_13824_(JsonObject json, String name, int fallback)
    {
        return json.has(name) ? m_13927_(json, name) : fallback;
    }

    public static long m_13921_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
        {
            return e.getAsLong();
        }
        throw wrong(name, e, "Long");
    }

    public static long m_13828_(JsonObject json, String name, long fallback)
    {
        return json.has(name) ? m_13921_(json, name) : fallback;
    }

    public static boolean m_13912_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonPrimitive())
        {
            return e.getAsBoolean();
        }
        throw wrong(name, e, "Boolean");
    }

    public static boolean m_13855_(JsonObject json, String name, boolean fallback)
    {
        return json.has(name) ? m_13912_(json, name) : fallback;
    }

    public static String m_13906_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonPrimitive())
        {
            return e.getAsString();
        }
        throw wrong(name, e, "string");
    }

    public static JsonObject m_13930_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonObject())
        {
            return e.getAsJsonObject();
        }
        throw wrong(name, e, "JsonObject");
    }

    public static JsonArray m_13933_(JsonObject json, String name)
    {
        JsonElement e = member(json, name);
        if (e.isJsonArray())
        {
            return e.getAsJsonArray();
        }
        throw wrong(name, e, "JsonArray");
    }
}
