// Stand-in host part (tag manager) for Minecraft's tag loading, written from chaosmod's calls.
package standin;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Tag membership for every registry, loaded lazily from {@code data/<ns>/tags/<folder>/<path>.json} on the classpath
 * ({@code values} with plain ids, {@code #tag} references and {@code {"id", "required"}} objects; {@code replace} and
 * Forge's {@code remove} honoured). Owners of {@code is(TagKey)} ask {@link #contains}.
 */
public final class TagStore
{
    /** folder -> tag id -> Forge "remove" entries. */
    private static final Map<String, Map<ResourceLocation, List<String>>> REMOVED = new HashMap<>();
    /** folder -> tag id -> raw entries (in file order). */
    private static final Map<String, Map<ResourceLocation, List<String>>> RAW = new HashMap<>();
    /** folder -> tag id -> resolved entry ids. */
    private static final Map<String, Map<ResourceLocation, Set<ResourceLocation>>> RESOLVED = new HashMap<>();

    private TagStore()
    {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id)
    {
        return id != null && values(tag).contains(id);
    }

    public static synchronized Set<ResourceLocation> values(TagKey<?> tag)
    {
        String folder = folder(tag.f_203867_().m_135782_());
        Map<ResourceLocation, Set<ResourceLocation>> resolved = RESOLVED.computeIfAbsent(folder, f -> new HashMap<>());
        Set<ResourceLocation> set = resolved.get(tag.f_203868_());
        if (set == null)
        {
            set = resolve(folder, tag.f_203868_(), new ArrayDeque<>());
            resolved.put(tag.f_203868_(), set);
        }
        return set;
    }

    /** Forget everything loaded (a data reload). */
    public static synchronized void reload()
    {
        RAW.clear();
        REMOVED.clear();
        RESOLVED.clear();
    }

    /** Tag folder of a registry the way data packs lay it out. */
    public static String folder(ResourceLocation registry)
    {
        if (registry.m_135827_().equals("minecraft"))
        {
            switch (registry.m_135815_())
            {
                case "block": return "tags/blocks";
                case "item": return "tags/items";
                case "fluid": return "tags/fluids";
                case "entity_type": return "tags/entity_types";
                case "game_event": return "tags/game_events";
                default: return "tags/" + registry.m_135815_();
            }
        }
        return "tags/" + registry.m_135827_() + "/" + registry.m_135815_();
    }

    private static Set<ResourceLocation> resolve(String folder, ResourceLocation tag, Deque<ResourceLocation> stack)
    {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // A tag reference cycle is cut silently here, with the repeated tag adding nothing,
        // whereas vanilla Minecraft refuses to load the tags caught in the cycle.
        if (stack.contains(tag))
        {
            return out;
        }
        stack.push(tag);
        List<String> entries = raw(folder).get(tag);
        if (entries != null)
        {
            for (String entry : entries)
            {
                if (entry.startsWith("#"))
                {
                    // A reference to a tag that has no file resolves to an empty set in this stub,
                    // whereas vanilla Minecraft fails to load the referring tag unless that
                    // reference is marked not required.
                    out.addAll(resolve(folder, new ResourceLocation(entry.substring(1)), stack));
                }
                else
                {
                    out.add(new ResourceLocation(entry));
                }
            }
        }
        List<String> removed = REMOVED.getOrDefault(folder, Map.of()).get(tag);
        if (removed != null)
        {
            for (String entry : removed)
            {
                if (entry.startsWith("#"))
                {
                    out.removeAll(resolve(folder, new ResourceLocation(entry.substring(1)), stack));
                }
                else
                {
                    out.remove(new ResourceLocation(entry));
                }
            }
        }
        stack.pop();
        return out;
    }

    private static Map<ResourceLocation, List<String>> raw(String folder)
    {
        return RAW.computeIfAbsent(folder, TagStore::load);
    }

    private static Map<ResourceLocation, List<String>> load(String folder)
    {
        Map<ResourceLocation, List<String>> map = new LinkedHashMap<>();
        for (String[] builtIn : VanillaTags.entries(folder))
        {
            map.computeIfAbsent(new ResourceLocation(builtIn[0]), k -> new java.util.ArrayList<>()).add(builtIn[1]);
        }
        for (DataPacks.Entry entry : DataPacks.list(folder, ".json"))
        {
            JsonElement element = entry.json();
            if (!element.isJsonObject())
            {
                continue;
            }
            JsonObject json = element.getAsJsonObject();
            List<String> list = map.computeIfAbsent(entry.id(), k -> new java.util.ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean())
            {
                list.clear();
            }
            if (json.has("remove"))
            {
                List<String> removed = REMOVED.computeIfAbsent(folder, f -> new HashMap<>()).computeIfAbsent(entry.id(), k -> new java.util.ArrayList<>());
                for (JsonElement value : json.getAsJsonArray("remove"))
                {
                    removed.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                }
            }
            if (json.has("values"))
            {
                for (JsonElement value : json.getAsJsonArray("values"))
                {
                    // The "required" flag is ignored and ids are never checked against the
                    // registry, so unknown ids stay in the tag; vanilla drops an unknown optional
                    // id and fails the tag on an unknown required one.
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    if (!list.contains(id))
                    {
                        list.add(id);
                    }
                }
            }
        }
        return map;
    }
}
