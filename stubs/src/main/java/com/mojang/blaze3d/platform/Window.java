// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window, written from chaosmod's calls.
package com.mojang.blaze3d.platform;

/** A window that is never shown: 1920x1080 pixels at gui scale 3 (640x360 gui units) unless the host sets another size. */
public final class Window
{
    private int width = 1920;
    private int height = 1080;
    private double guiScale = 3.0D;

    /** getWindow: the native handle (0, there is none) */
    public long m_85439_()
    {
        return 0L;
    }

    /** getGuiScaledWidth */
    public int m_85445_()
    {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_()
    {
        return (int) Math.ceil(height / guiScale);
    }

    /** Host-internal: resizes the window. */
    public void hostResize(int width, int height, double guiScale)
    {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }
}
