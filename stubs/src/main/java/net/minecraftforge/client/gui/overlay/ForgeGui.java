// Stand-in for Forge's net.minecraftforge.client.gui.overlay.ForgeGui, written from chaosmod's calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/** The in-game HUD the overlays draw for. */
public class ForgeGui
{
    private final Minecraft minecraft;

    public ForgeGui(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft()
    {
        return minecraft;
    }
}
