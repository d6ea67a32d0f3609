// Stand-in for Minecraft's net.minecraft.advancements.Advancement, written from chaosmod's calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

/** An advancement as data generation builds it; {@link #standinToJson} is the JSON file's content. */
public class Advancement
{
    private final ResourceLocation id;
    private final JsonObject json;

    Advancement(ResourceLocation id, JsonObject json)
    {
        this.id = id;
        this.json = json;
    }

    /** getId */
    public ResourceLocation m_138327_()
    {
        return id;
    }

    public ResourceLocation getId()
    {
        return m_138327_();
    }

    public JsonObject standinToJson()
    {
        return json.deepCopy();
    }

    /** A text component as advancement JSON writes it: {"translate", "with"} or {"text"}, plus "extra". */
    static JsonObject componentJson(Component component)
    {
        JsonObject json = new JsonObject();
        if (component.standinKey() != null)
        {
            json.addProperty("translate", component.standinKey());
            Object[] args = component.standinArgs();
            if (args != null && args.length > 0)
            {
                JsonArray with = new JsonArray();
                for (Object arg : args)
                {
                    if (arg instanceof Component child)
                    {
                        with.add(componentJson(child));
                    }
                    else
                    {
                        with.add(String.valueOf(arg));
                    }
                }
                json.add("with", with);
            }
        }
        else
        {
            json.addProperty("text", component.standinOwnText());
        }
        if (!component.m_7360_().isEmpty())
        {
            JsonArray extra = new JsonArray();
            component.m_7360_().forEach(child -> extra.add(componentJson(child)));
            json.add("extra", extra);
        }
        return json;
    }

    public static class Builder
    {
        private ResourceLocation parentId;
        private JsonObject display;
        private AdvancementRewards rewards = new AdvancementRewards(0, List.of());
        private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
        private List<List<String>> requirements;
        private final boolean telemetry;

        private Builder(boolean telemetry)
        {
            this.telemetry = telemetry;
        }

        /** advancement */
        public static Builder m_138353_()
        {
            return new Builder(true);
        }

        /** recipeAdvancement */
        public static Builder m_285878_()
        {
            return new Builder(false);
        }

        /** parent(Advancement) */
        public Builder m_138398_(Advancement parent)
        {
            this.parentId = parent.m_138327_();
            return this;
        }

        /** parent(ResourceLocation) */
        public Builder m_138396_(ResourceLocation parent)
        {
            this.parentId = parent;
            return this;
        }

        /** display(icon, title, description, background, frame, showToast, announceChat, hidden) */
        public Builder m_138371_(ItemLike icon, Component title, Component description, ResourceLocation background,
                                 FrameType frame, boolean showToast, boolean announceChat, boolean hidden)
        {
            JsonObject json = new JsonObject();
            JsonObject iconJson = new JsonObject();
            iconJson.addProperty("item", String.valueOf(ForgeRegistries.ITEMS.getKey(icon.m_5456_())));
            json.add("icon", iconJson);
            json.add("title", componentJson(title));
            json.add("description", componentJson(description));
            if (background != null)
            {
                json.addProperty("background", background.toString());
            }
            json.addProperty("frame", frame.m_15548_());
            json.addProperty("show_toast", showToast);
            json.addProperty("announce_to_chat", announceChat);
            json.addProperty("hidden", hidden);
            this.display = json;
            return this;
        }

        /** rewards(Builder) */
        public Builder m_138354_(AdvancementRewards.Builder rewards)
        {
            this.rewards = rewards.m_10004_();
            return this;
        }

        /** addCriterion */
        public Builder m_138386_(String name, CriterionTriggerInstance trigger)
        {
            if (criteria.containsKey(name))
            {
                throw new IllegalArgumentException("Duplicate criterion " + name);
            }
            criteria.put(name, trigger);
            return this;
        }

        /** requirements(OR): any one criterion completes the advancement. */
        public Builder standinRequirementsOr()
        {
            this.requirements = List.of(new ArrayList<>(criteria.keySet()));
            return this;
        }

        /** serializeToJson */
        public JsonObject m_138400_()
        {
            if (requirements == null)
            {
                List<List<String>> and = new ArrayList<>();
                criteria.keySet().forEach(name -> and.add(List.of(name)));
                requirements = and;
            }
            JsonObject json = new JsonObject();
            if (parentId != null)
            {
                json.addProperty("parent", parentId.toString());
            }
            if (display != null)
            {
                json.add("display", display);
            }
            JsonObject rewardsJson = rewards.m_9997_();
            if (rewardsJson.size() > 0)
            {
                json.add("rewards", rewardsJson);
            }
            JsonObject criteriaJson = new JsonObject();
            criteria.forEach((name, trigger) -> criteriaJson.add(name, trigger.standinToJson()));
            json.add("criteria", criteriaJson);
            JsonArray reqs = new JsonArray();
            for (List<String> group : requirements)
            {
                JsonArray array = new JsonArray();
                group.forEach(array::add);
                reqs.add(array);
            }
            json.add("requirements", reqs);
            json.addProperty("sends_telemetry_event", telemetry);
            return json;
        }

        /** build */
        public Advancement m_138403_(ResourceLocation id)
        {
            if (criteria.isEmpty())
            {
                throw new IllegalStateException("Advancement " + id + " has no criteria");
            }
            return new Advancement(id, m_138400_());
        }

        /** Forge: save with a parent check through the ExistingFileHelper. */
        public Advancement save(Consumer<Advancement> consumer, ResourceLocation id, ExistingFileHelper fileHelper)
        {
            // The fileHelper argument is ignored and the parent is never checked, so a save whose
            // parent does not exist still succeeds here; Forge's builder throws
            // IllegalStateException when the parent advancement can't be found through the
            // ExistingFileHelper.
            Advancement advancement = m_138403_(id);
            consumer.accept(advancement);
            return advancement;
        }
    }
}
