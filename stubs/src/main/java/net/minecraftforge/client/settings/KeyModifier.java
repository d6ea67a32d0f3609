// Stand-in for Forge's net.minecraftforge.client.settings.KeyModifier, written from chaosmod's calls.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyModifier
{
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE();

    private final int[] keys;

    KeyModifier(int... keys)
    {
        this.keys = keys;
    }

    /** Whether the modifier key is held (NONE: always). */
    public boolean isActive(IKeyConflictContext context)
    {
        if (keys.length == 0)
        {
            // Forge's NONE turns inactive while another modifier is held (context permitting);
            // this never does.
            return true;
        }
        for (int key : keys)
        {
            if (Minecraft.hostModifierDown(key))
            {
                return true;
            }
        }
        return false;
    }

    public boolean matches(int keyCode)
    {
        for (int key : keys)
        {
            if (key == keyCode)
            {
                return true;
            }
        }
        return false;
    }
}
