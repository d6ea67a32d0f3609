// Stand-in for Forge's net.minecraftforge.fml.DistExecutor, written from chaosmod's calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Runs code only on the named physical side. */
public final class DistExecutor
{
    private DistExecutor()
    {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun)
    {
        if (FMLEnvironment.dist == dist) toRun.get().run();
    }
}
