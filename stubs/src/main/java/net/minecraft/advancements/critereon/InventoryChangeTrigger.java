// Stand-in for Minecraft's net.minecraft.advancements.critereon.InventoryChangeTrigger, written from chaosmod's calls.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class InventoryChangeTrigger
{
    public static final ResourceLocation ID = new ResourceLocation("minecraft", "inventory_changed");

    public static class TriggerInstance implements CriterionTriggerInstance
    {
        private final List<List<ResourceLocation>> items;

        TriggerInstance(List<List<ResourceLocation>> items)
        {
            this.items = items;
        }

        /** hasItems(ItemLike...): each item is one predicate that must be in the inventory. */
        public static TriggerInstance m_43199_(ItemLike... items)
        {
            List<List<ResourceLocation>> predicates = new ArrayList<>();
            for (ItemLike item : items)
            {
                predicates.add(List.of(ForgeRegistries.ITEMS.getKey(item.m_5456_())));
            }
            return new TriggerInstance(predicates);
        }

        @Override
        public ResourceLocation m_7294_()
        {
            return ID;
        }

        @Override
        public JsonObject standinConditions()
        {
            JsonObject conditions = new JsonObject();
            JsonArray predicates = new JsonArray();
            for (List<ResourceLocation> ids : items)
            {
                JsonObject predicate = new JsonObject();
                JsonArray array = new JsonArray();
                ids.forEach(id -> array.add(id.toString()));
                predicate.add("items", array);
                predicates.add(predicate);
            }
            // The "items" key is written even when no item was given, as an empty array; Minecraft
            // leaves it out when there are no item predicates.
            conditions.add("items", predicates);
            return conditions;
        }
    }
}
