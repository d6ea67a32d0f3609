// Stand-in for Forge's net.minecraftforge.event.entity.living.ShieldBlockEvent, written from chaosmod's calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ShieldBlockEvent extends LivingEvent
{
    private final DamageSource source;
    private final float originalBlocked;
    /**
     * Forge has setBlockedDamage and setShieldTakesDamage; this stub lacks both, so these values
     * stay as constructed.
     */
    private float dmgBlocked;
    private boolean shieldTakesDamage = true;

    public ShieldBlockEvent(LivingEntity blocker, DamageSource source, float blocked)
    {
        super(blocker);
        this.source = source;
        this.originalBlocked = blocked;
        this.dmgBlocked = blocked;
    }

    public DamageSource getDamageSource()
    {
        return this.source;
    }

    public float getBlockedDamage()
    {
        return this.dmgBlocked;
    }

    public boolean shieldTakesDamage()
    {
        return this.shieldTakesDamage;
    }
}
