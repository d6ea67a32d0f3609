// Stand-in for Forge's net.minecraftforge.client.event.InputEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event
{
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent
    {
        /**
         * Only the scroll delta can be read; Forge also exposes the mouse position and the button
         * states.
         */
        private final double scrollDelta;
        private final double mouseX;
        private final double mouseY;
        private final boolean leftDown;
        private final boolean middleDown;
        private final boolean rightDown;

        public MouseScrollingEvent(double scrollDelta, boolean leftDown, boolean middleDown, boolean rightDown, double mouseX, double mouseY)
        {
            this.scrollDelta = scrollDelta;
            this.leftDown = leftDown;
            this.middleDown = middleDown;
            this.rightDown = rightDown;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getScrollDelta()
        {
            return scrollDelta;
        }
    }

    public static class Key extends InputEvent
    {
        /**
         * Only getKey is offered; Forge also exposes the scan code, action and modifiers.
         */
        private final int key;
        private final int scanCode;
        private final int action;
        private final int modifiers;

        public Key(int key, int scanCode, int action, int modifiers)
        {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey()
        {
            return key;
        }
    }
}
