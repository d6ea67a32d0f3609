// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType, written from chaosmod's calls.
package net.minecraft.world.damagesource;

/** A damage type: its message id and exhaustion. */
public record DamageType(String f_268677_, float f_268474_)
{
    public DamageType(String msgId)
    {
        this(msgId, 0.1F);
    }
}
