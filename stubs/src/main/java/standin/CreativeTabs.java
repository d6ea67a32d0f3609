// Stand-in host part (creative tab building) for Minecraft/Forge's creative tab setup, written from chaosmod's calls.
package standin;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryManager;

/** Called by the host at the end of loading: fills each registered tab and lets the mod add to it. */
public final class CreativeTabs
{
    private CreativeTabs()
    {
    }

    public static void build(IEventBus modBus)
    {
        CreativeModeTabs.ensureLoaded();
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> entry : java.util.List.copyOf(RegistryManager.get(Registries.f_279569_).getEntries()))
        {
            CreativeModeTab tab = entry.getValue();
            tab.buildContents();
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(entry.getKey(), tab);
            modBus.post(event);
            tab.standinAppend(event.added());
        }
    }
}
