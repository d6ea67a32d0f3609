// Stand-in for Minecraft's net.minecraft.advancements.critereon.PlayerTrigger, written from chaosmod's calls.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's PlayerTrigger, a criterion trigger that server code fires through
 * trigger(player), this stub only holds TriggerInstance and fires nothing.
 */
public class PlayerTrigger
{
    public static class TriggerInstance implements CriterionTriggerInstance
    {
        private final ResourceLocation criterion;

        public TriggerInstance(ResourceLocation criterion)
        {
            this.criterion = criterion;
        }

        /** tick: met on the first player tick. */
        public static TriggerInstance m_272050_()
        {
            return new TriggerInstance(new ResourceLocation("minecraft", "tick"));
        }

        @Override
        public ResourceLocation m_7294_()
        {
            return criterion;
        }

        @Override
        public JsonObject standinConditions()
        {
            return new JsonObject();
        }
    }
}
