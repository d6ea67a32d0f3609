// Stand-in for Forge's net.minecraftforge.event.level.LevelEvent, written from chaosmod's calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/** An event about a level; Load/Unload/Save are posted when the server loads, unloads and saves one. */
public class LevelEvent extends Event
{
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level)
    {
        this.level = level;
    }

    public LevelAccessor getLevel() { return level; }

    public static class Load extends LevelEvent
    {
        public Load(LevelAccessor level) { super(level); }
    }

    public static class Unload extends LevelEvent
    {
        public Unload(LevelAccessor level) { super(level); }
    }

    public static class Save extends LevelEvent
    {
        public Save(LevelAccessor level) { super(level); }
    }
}
