// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance, written from chaosmod's calls.
package net.minecraft.advancements;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** One criterion condition: the trigger id and its JSON conditions. */
public interface CriterionTriggerInstance
{
    /** getCriterion */
    ResourceLocation m_7294_();

    /** The "conditions" object written for this criterion. */
    JsonObject standinConditions();

    /** The criterion JSON: {"trigger": id, "conditions": {...}}. */
    default JsonObject standinToJson()
    {
        JsonObject json = new JsonObject();
        json.addProperty("trigger", m_7294_().toString());
        JsonObject conditions = standinConditions();
        if (conditions != null && conditions.size() > 0)
        {
            json.add("conditions", conditions);
        }
        return json;
    }
}
