// Stand-in for Forge's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext, written from chaosmod's calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Gives the mod its own mod event bus (lifecycle and registry events). */
public class FMLJavaModLoadingContext
{
    private static volatile FMLJavaModLoadingContext current = new FMLJavaModLoadingContext(new EventBus("mod"));

    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus)
    {
        this.modEventBus = modEventBus;
    }

    public static FMLJavaModLoadingContext get()
    {
        return current;
    }

    public IEventBus getModEventBus()
    {
        return modEventBus;
    }

    /** Host-internal: starts a fresh mod bus before the mod is constructed and returns it. */
    public static IEventBus reset()
    {
        current = new FMLJavaModLoadingContext(new EventBus("mod"));
        return current.modEventBus;
    }
}
