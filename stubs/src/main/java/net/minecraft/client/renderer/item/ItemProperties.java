// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemProperties, written from chaosmod's calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The item model properties registered per item (read by item model overrides). */
public class ItemProperties
{
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static synchronized ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property)
    {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
        return property;
    }

    /** getProperty */
    public static synchronized ItemPropertyFunction m_117829_(Item item, ResourceLocation name)
    {
        Map<ResourceLocation, ItemPropertyFunction> byName = PROPERTIES.get(item);
        return byName == null ? null : byName.get(name);
    }
}
