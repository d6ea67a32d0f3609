// Stand-in for Forge's net.minecraftforge.common.SoundAction, written from chaosmod's calls.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named action that plays a sound (fluid types map actions to sound events). */
public final class SoundAction
{
    private static final Map<String, SoundAction> ACTIONS = new ConcurrentHashMap<>();

    private final String name;

    private SoundAction(String name)
    {
        this.name = name;
    }

    public static SoundAction get(String name) { return ACTIONS.computeIfAbsent(name, SoundAction::new); }

    public String name() { return name; }

    @Override
    public String toString() { return "SoundAction[" + name + "]"; }
}
