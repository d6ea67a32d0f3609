// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer, written from chaosmod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer
{
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Camera mainCamera = new Camera();

    /** getPositionColorShader */
    public static ShaderInstance m_172811_()
    {
        return POSITION_COLOR;
    }

    /** getPositionTexShader */
    public static ShaderInstance m_172817_()
    {
        return POSITION_TEX;
    }

    /** getPositionTexColorShader */
    public static ShaderInstance m_172820_()
    {
        return POSITION_TEX_COLOR;
    }

    /** getMainCamera */
    public Camera m_109153_()
    {
        return mainCamera;
    }

    public Camera getMainCamera() { return m_109153_(); }
}
