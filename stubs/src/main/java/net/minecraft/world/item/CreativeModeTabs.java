// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs, written from chaosmod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

/** The vanilla creative tab keys chaosmod names; the tabs themselves are registered under minecraft:<name>. */
public final class CreativeModeTabs
{
    /** INGREDIENTS */
    public static final ResourceKey<CreativeModeTab> f_256968_ = register("ingredients");

    private CreativeModeTabs()
    {
    }

    private static ResourceKey<CreativeModeTab> register(String name)
    {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        CreativeModeTab tab = CreativeModeTab.m_257815_().m_257941_(Component.m_237115_("itemGroup." + name)).m_257652_();
        RegistryManager.get(Registries.f_279569_).register(id, tab);
        return ResourceKey.m_135785_(Registries.f_279569_, id);
    }

    /** Host-internal: makes sure the vanilla tabs are registered. */
    public static void ensureLoaded()
    {
    }
}
