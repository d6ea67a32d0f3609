// Stand-in for Minecraft's net.minecraft.client.KeyMapping, written from chaosmod's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

/** A named key binding; presses made by the host through {@link #hostPress} are counted for consumeClick. */
public class KeyMapping implements Comparable<KeyMapping>
{
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final IKeyConflictContext context;
    private final KeyModifier modifier;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category)
    {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category)
    {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category)
    {
        this(name, context, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category)
    {
        this.name = name;
        this.category = category;
        this.context = context;
        this.modifier = modifier;
        this.defaultKey = type.m_84895_(keyCode);
        this.key = defaultKey;
        synchronized (ALL)
        {
            ALL.add(this);
        }
    }

    /** consumeClick: true once per press made since the last call */
    public boolean m_90859_()
    {
        if (clickCount == 0)
        {
            return false;
        }
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_()
    {
        return isDown && context.isActive() && modifier.isActive(context);
    }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode)
    {
        if (keyCode == InputConstants.f_84822_.m_84873_())
        {
            return key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode;
        }
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_()
    {
        // This is a plain literal from hostKeyName rather than Minecraft's translated key name, so
        // code 32 shows as a single space character where Minecraft shows a Space label, and codes
        // not in the list show as "Key " plus the number.
        String keyName = hostKeyName(key.m_84873_());
        return modifier == KeyModifier.NONE ? Component.m_237113_(keyName)
                : Component.m_237113_(modifier.name().charAt(0) + modifier.name().substring(1).toLowerCase() + " + " + keyName);
    }

    private static String hostKeyName(int keyCode)
    {
        if (keyCode >= 32 && keyCode <= 96)
        {
            return String.valueOf((char) keyCode);
        }
        return switch (keyCode)
        {
            case 257 -> "Enter";
            case 259 -> "Backspace";
            case 261 -> "Delete";
            case 262 -> "Right Arrow";
            case 263 -> "Left Arrow";
            case 264 -> "Down Arrow";
            case 265 -> "Up Arrow";
            case 256 -> "Escape";
            case 258 -> "Tab";
            default -> "Key " + keyCode;
        };
    }

    /** getKey (Forge) */
    public InputConstants.Key getKey()
    {
        return key;
    }

    /** isActiveAndMatches (Forge): the key matches and the context and modifier are active */
    public boolean isActiveAndMatches(InputConstants.Key keyCode)
    {
        return keyCode.m_84873_() != InputConstants.f_84822_.m_84873_() && keyCode.equals(key) && context.isActive()
                && modifier.isActive(context);
    }

    /**
     * Host-internal: a key press (down + click counted) for every mapping bound to the key whose context
     * is active and whose modifier is held; a release sets them up again.
     */
    public static void hostPress(int keyCode, boolean down)
    {
        List<KeyMapping> mappings;
        synchronized (ALL)
        {
            mappings = new ArrayList<>(ALL);
        }
        for (KeyMapping mapping : mappings)
        {
            if (mapping.key.m_84868_() == InputConstants.Type.KEYSYM && mapping.key.m_84873_() == keyCode)
            {
                if (down && mapping.context.isActive() && mapping.modifier.isActive(mapping.context))
                {
                    mapping.isDown = true;
                    mapping.clickCount++;
                }
                else if (!down)
                {
                    mapping.isDown = false;
                }
            }
        }
    }

    @Override
    public int compareTo(KeyMapping other)
    {
        // Categories and then names are compared as raw strings; Minecraft's KeyMapping puts its
        // own categories first in a fixed order and compares translated names, so the sort order
        // here can differ.
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : name.compareTo(other.name);
    }

    @Override
    public String toString()
    {
        return "KeyMapping[" + name + " = " + key + "]";
    }
}
