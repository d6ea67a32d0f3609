// Stand-in for Minecraft's net.minecraft.advancements.FrameType, written from chaosmod's calls.
package net.minecraft.advancements;

public enum FrameType
{
    TASK("task"),
    CHALLENGE("challenge"),
    GOAL("goal");

    private final String name;

    FrameType(String name)
    {
        this.name = name;
    }

    /** getName */
    public String m_15548_()
    {
        return name;
    }
}
