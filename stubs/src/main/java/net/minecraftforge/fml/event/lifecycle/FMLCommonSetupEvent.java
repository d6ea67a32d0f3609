// Stand-in for Forge's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent, written from chaosmod's calls.
package net.minecraftforge.fml.event.lifecycle;

/** Common setup, posted on the mod bus after registration on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent
{
    public FMLCommonSetupEvent()
    {
    }
}
