// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent
{
    private final List<KeyMapping> registered;

    public RegisterKeyMappingsEvent(List<KeyMapping> registered)
    {
        this.registered = registered;
    }

    /**
     * Only appends to the given list; Forge adds the mapping to the game options' key array.
     */
    public void register(KeyMapping key)
    {
        registered.add(key);
    }

    /** Host-internal: the mappings registered. */
    public List<KeyMapping> hostRegistered()
    {
        return new ArrayList<>(registered);
    }
}
