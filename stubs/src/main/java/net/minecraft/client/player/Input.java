// Stand-in for Minecraft's net.minecraft.client.player.Input, written from chaosmod's calls.
package net.minecraft.client.player;

/** The movement input of the local player for the current tick. */
public class Input
{
    /** leftImpulse, forwardImpulse */
    public float f_108566_;
    public float f_108567_;
    /** up, down, left, right, jumping, shiftKeyDown */
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;

    /** tick(isSneaking, sneakingSpeedMultiplier) */
    public void m_214106_(boolean slowDown, float sneakingSpeedMultiplier)
    {
    }

    /** hasForwardImpulse */
    public boolean m_108577_()
    {
        return f_108567_ > 1.0E-5F;
    }
}
