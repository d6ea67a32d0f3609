// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants, written from chaosmod's calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/** Key codes are GLFW's; there is no window, so "is key down" answers from the keys the host pressed. */
public class InputConstants
{
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    public static final int KEY_LCONTROL = GLFW.GLFW_KEY_LEFT_CONTROL;
    public static final int KEY_RCONTROL = GLFW.GLFW_KEY_RIGHT_CONTROL;
    public static final int KEY_LALT = GLFW.GLFW_KEY_LEFT_ALT;
    public static final int KEY_RALT = GLFW.GLFW_KEY_RIGHT_ALT;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;

    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    private static final java.util.Set<Integer> DOWN = new java.util.HashSet<>();

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int keyCode, int scanCode)
    {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public static Key getKey(int keyCode, int scanCode) { return m_84827_(keyCode, scanCode); }

    /** isKeyDown(window, key) */
    public static boolean m_84830_(long window, int key)
    {
        // The window handle is ignored; Minecraft asks GLFW for the key's state, while this stub
        // answers only from keys set through hostSetKeyDown.
        return DOWN.contains(key);
    }

    /** Host-internal: marks a key held or released. */
    public static void hostSetKeyDown(int key, boolean down)
    {
        if (down)
        {
            DOWN.add(key);
        }
        else
        {
            DOWN.remove(key);
        }
    }

    public enum Type
    {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix)
        {
            this.defaultPrefix = defaultPrefix;
        }

        /** getOrCreate */
        public Key m_84895_(int value)
        {
            // Names are always prefix plus number, such as key.keyboard.71 for G, where Minecraft
            // gives known keys readable names like key.keyboard.g.
            return map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + v, this, v));
        }

        public Key getOrCreate(int value) { return m_84895_(value); }
    }

    public static final class Key
    {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value)
        {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_()
        {
            return type;
        }

        /** getValue */
        public int m_84873_()
        {
            return value;
        }

        public int getValue() { return m_84873_(); }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
