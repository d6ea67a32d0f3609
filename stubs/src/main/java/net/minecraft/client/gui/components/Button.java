// Stand-in for Minecraft's net.minecraft.client.gui.components.Button, written from chaosmod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractButton
{
    /** onPress */
    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress)
    {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    /**
     * Minecraft's builder also carries a narration supplier into the Button constructor; this stub
     * has none and passes only bounds, message, press handler and tooltip.
     */
    protected Button(Builder builder)
    {
        this(builder.x, builder.y, builder.width, builder.height, builder.message, builder.onPress);
        m_257544_(builder.tooltip);
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress)
    {
        return new Builder(message, onPress);
    }

    public static Builder builder(Component message, OnPress onPress) { return m_253074_(message, onPress); }

    @Override
    public void onPress()
    {
        f_93717_.m_93750_(this);
    }

    @FunctionalInterface
    public interface OnPress
    {
        /** onPress */
        void m_93750_(Button button);
    }

    public static class Builder
    {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress)
        {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos */
        public Builder m_252794_(int x, int y)
        {
            this.x = x;
            this.y = y;
            return this;
        }

        /** size */
        public Builder m_253046_(int width, int height)
        {
            this.width = width;
            this.height = height;
            return this;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height)
        {
            return m_252794_(x, y).m_253046_(width, height);
        }

        /** tooltip */
        public Builder m_257505_(Tooltip tooltip)
        {
            this.tooltip = tooltip;
            return this;
        }

        /** build */
        public Button m_253136_()
        {
            return new Button(this);
        }

        public Builder pos(int x, int y) { return m_252794_(x, y); }

        public Builder size(int width, int height) { return m_253046_(width, height); }

        public Builder bounds(int x, int y, int width, int height) { return m_252987_(x, y, width, height); }

        public Builder tooltip(Tooltip tooltip) { return m_257505_(tooltip); }

        public Button build() { return m_253136_(); }
    }
}
