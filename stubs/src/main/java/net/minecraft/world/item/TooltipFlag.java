// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag, written from chaosmod's calls.
package net.minecraft.world.item;

/** Whether tooltips are shown in advanced (F3+H) form. */
public interface TooltipFlag
{
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    /** isAdvanced */
    boolean m_7050_();
}
