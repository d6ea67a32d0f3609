// Stand-in for Minecraft's net.minecraft.client.player.Input, written from chaosmod's calls.
package net.minecraft.client.player;

/** The movement input of the local player for the current tick. */
public class Input
{
    /** leftImpulse, forwardImpulse, shiftKeyDown */
    public float f_108566_;
    public float f_108567_;
    public boolean f_108573_;
}
