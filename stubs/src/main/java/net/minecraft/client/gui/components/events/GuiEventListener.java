// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener, written from chaosmod's calls.
package net.minecraft.client.gui.components.events;

/**
 * Input handler. The host calls the SRG names (m_6375_ mouseClicked, m_6348_ mouseReleased, m_7979_ mouseDragged,
 * m_6050_ mouseScrolled, m_94757_ mouseMoved, m_7933_ keyPressed, m_7920_ keyReleased, m_5534_ charTyped,
 * m_5953_ isMouseOver); each default calls the Mojang name, whose default (or a stand-in class override) does the work.
 */
public interface GuiEventListener
{
    default void m_94757_(double mouseX, double mouseY) { mouseMoved(mouseX, mouseY); }

    default void mouseMoved(double mouseX, double mouseY) { }

    default boolean m_6375_(double mouseX, double mouseY, int button) { return mouseClicked(mouseX, mouseY, button); }

    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean m_6348_(double mouseX, double mouseY, int button) { return mouseReleased(mouseX, mouseY, button); }

    default boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return mouseDragged(mouseX, mouseY, button, dragX, dragY); }

    default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    default boolean m_6050_(double mouseX, double mouseY, double delta) { return mouseScrolled(mouseX, mouseY, delta); }

    default boolean mouseScrolled(double mouseX, double mouseY, double delta) { return false; }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return keyPressed(keyCode, scanCode, modifiers); }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean m_7920_(int keyCode, int scanCode, int modifiers) { return keyReleased(keyCode, scanCode, modifiers); }

    default boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean m_5534_(char codePoint, int modifiers) { return charTyped(codePoint, modifiers); }

    default boolean charTyped(char codePoint, int modifiers) { return false; }

    default boolean m_5953_(double mouseX, double mouseY) { return isMouseOver(mouseX, mouseY); }

    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    /** setFocused */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean m_93696_();

    default void setFocused(boolean focused) { m_93692_(focused); }

    default boolean isFocused() { return m_93696_(); }
}
