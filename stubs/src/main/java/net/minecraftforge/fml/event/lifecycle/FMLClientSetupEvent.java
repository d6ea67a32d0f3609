// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent, written from chaosmod's calls.
package net.minecraftforge.fml.event.lifecycle;

/** Client setup, posted on the mod bus on the client side after common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent
{
    public FMLClientSetupEvent()
    {
    }
}
