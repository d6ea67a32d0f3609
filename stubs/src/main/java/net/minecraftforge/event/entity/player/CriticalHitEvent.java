// Stand-in for Forge's net.minecraftforge.event.entity.player.CriticalHitEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted when a player attacks; ALLOW forces a critical hit, DENY prevents one, DEFAULT keeps the vanilla answer. */
@Event.HasResult
public class CriticalHitEvent extends PlayerEvent
{
    private float damageModifier;
    private final float oldDamageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical)
    {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
        this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public void setDamageModifier(float mod)
    {
        this.damageModifier = mod;
    }

    public float getDamageModifier()
    {
        return this.damageModifier;
    }

    public boolean isVanillaCritical()
    {
        return this.vanillaCritical;
    }
}
