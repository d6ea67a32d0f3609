// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns, written from chaosmod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in this object's own ticks. */
public class ItemCooldowns
{
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item)
    {
        return m_41521_(item, 0.0F) > 0.0F;
    }

    /** getCooldownPercent */
    public float m_41521_(Item item, float partialTicks)
    {
        int[] cd = cooldowns.get(item);
        if (cd == null)
        {
            return 0.0F;
        }
        float total = cd[1] - cd[0];
        float left = cd[1] - (tickCount + partialTicks);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** tick */
    public void m_41518_()
    {
        tickCount++;
        cooldowns.values().removeIf(cd -> cd[1] <= tickCount);
    }

    /** addCooldown */
    public void m_41524_(Item item, int ticks)
    {
        // Minecraft also calls onCooldownStarted here so the server can notify the client, but
        // this stub only stores the start and end ticks.
        cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
    }

    /** removeCooldown */
    public void m_41527_(Item item)
    {
        cooldowns.remove(item);
    }
}
