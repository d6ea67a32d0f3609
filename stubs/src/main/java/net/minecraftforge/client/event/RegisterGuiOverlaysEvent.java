// Stand-in for Forge's net.minecraftforge.client.event.RegisterGuiOverlaysEvent, written from chaosmod's calls.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Collects the mod's overlays in HUD order (the list holds the vanilla ones already). */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent
{
    private final List<NamedGuiOverlay> order;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order)
    {
        this.order = order;
    }

    private ResourceLocation key(String id)
    {
        // The registering mod's namespace; chaosmod is the only mod the host loads.
        return new ResourceLocation("chaosmod", id);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay)
    {
        order.add(new NamedGuiOverlay(key(id), overlay));
    }

    private int indexOf(ResourceLocation id)
    {
        for (int i = 0; i < order.size(); i++)
        {
            if (order.get(i).id().equals(id))
            {
                return i;
            }
        }
        return -1;
    }
}
