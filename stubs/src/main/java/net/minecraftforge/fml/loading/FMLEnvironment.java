// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment, written from chaosmod's calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** The physical side the host runs as; the launcher sets it (client when an integrated client runs). */
public class FMLEnvironment
{
    public static Dist dist = Dist.DEDICATED_SERVER;

    public static boolean production = false;

    private FMLEnvironment()
    {
    }
}
