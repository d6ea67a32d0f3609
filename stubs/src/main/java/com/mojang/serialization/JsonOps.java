// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps, written from chaosmod's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class JsonOps implements DynamicOps<JsonElement>
{
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps()
    {
    }

    @Override
    public JsonElement empty()
    {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number n)
    {
        return new JsonPrimitive(n);
    }

    @Override
    public JsonElement createString(String s)
    {
        return new JsonPrimitive(s);
    }

    @Override
    public JsonElement createBoolean(boolean b)
    {
        return new JsonPrimitive(b);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values)
    {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values)
    {
        JsonObject o = new JsonObject();
        values.forEach(o::add);
        return o;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input)
    {
        if (input instanceof JsonPrimitive p)
        {
            if (p.isNumber())
            {
                return DataResult.success(p.getAsNumber());
            }
            if (p.isBoolean())
            {
                return DataResult.success(p.getAsBoolean() ? 1 : 0);
            }
            // A numeric string such as "3" is accepted here as a BigDecimal, whereas
            // DataFixerUpper's JsonOps.INSTANCE reports a string as not a number.
            try
            {
                return DataResult.success(new java.math.BigDecimal(p.getAsString()));
            }
            catch (NumberFormatException ignored)
            {
                // fall through
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input)
    {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber()))
        {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input)
    {
        if (input instanceof JsonPrimitive p)
        {
            if (p.isBoolean())
            {
                return DataResult.success(p.getAsBoolean());
            }
            if (p.isNumber())
            {
                return DataResult.success(p.getAsNumber().byteValue() != 0);
            }
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input)
    {
        if (input instanceof JsonArray a)
        {
            return DataResult.success(StreamSupport.stream(a.spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMapValues(JsonElement input)
    {
        if (input instanceof JsonObject o)
        {
            Map<String, JsonElement> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
            {
                m.put(e.getKey(), e.getValue());
            }
            return DataResult.success(m);
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public String toString()
    {
        return "JSON";
    }
}
