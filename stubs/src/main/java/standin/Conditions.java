// Stand-in host part: Forge recipe/loot "conditions" evaluation, written from chaosmod's calls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** Evaluates Forge's JSON conditions (forge:mod_loaded, not, and, or, true, false, item_exists, tag_empty). */
public final class Conditions
{
    private Conditions()
    {
    }

    public static boolean all(JsonArray conditions)
    {
        for (JsonElement element : conditions)
        {
            if (!test(element.getAsJsonObject()))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean test(JsonObject json)
    {
        String type = json.get("type").getAsString();
        switch (type)
        {
            case "forge:true":
                return true;
            case "forge:false":
                return false;
            case "forge:not":
                return !test(json.getAsJsonObject("value"));
            case "forge:and":
                return all(json.getAsJsonArray("values"));
            case "forge:or":
                for (JsonElement element : json.getAsJsonArray("values"))
                {
                    if (test(element.getAsJsonObject()))
                    {
                        return true;
                    }
                }
                return false;
            case "forge:mod_loaded":
                return ModList.get().isLoaded(json.get("modid").getAsString());
            case "forge:item_exists":
                return ForgeRegistries.ITEMS.containsKey(new ResourceLocation(json.get("item").getAsString()));
            case "forge:tag_empty":
                return TagStore.values(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(json.get("tag").getAsString()))).isEmpty();
            default:
                // Any type other than these eight throws IllegalArgumentException in this stub,
                // while Forge throws JsonSyntaxException and also accepts condition types that
                // mods register.
                throw new IllegalArgumentException("Unknown condition type " + type);
        }
    }
}
