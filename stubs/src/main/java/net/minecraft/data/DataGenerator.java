// Stand-in for Minecraft's net.minecraft.data.DataGenerator, written from chaosmod's calls.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects providers (GatherDataEvent) and runs them into one output folder. */
public class DataGenerator
{
    private final Path rootOutputFolder;
    private final PackOutput vanillaPackOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder)
    {
        this.rootOutputFolder = rootOutputFolder;
        this.vanillaPackOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput()
    {
        return vanillaPackOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider)
    {
        if (run)
        {
            String name = provider.m_6055_();
            // A repeated provider name is stored here as name#count; Forge's generator throws
            // IllegalStateException on a duplicate provider name instead.
            if (providersToRun.containsKey(name))
            {
                name = name + "#" + providersToRun.size();
            }
            providersToRun.put(name, provider);
        }
        return provider;
    }

    public <T extends DataProvider> T addProvider(boolean run, DataProvider.Factory<T> factory)
    {
        return addProvider(run, factory.m_252837_(vanillaPackOutput));
    }

    /** run: every provider writes its files; the first failure is rethrown. */
    public void m_123917_() throws IOException
    {
        for (Map.Entry<String, DataProvider> entry : providersToRun.entrySet())
        {
            long start = System.nanoTime();
            try
            {
                entry.getValue().m_213708_(CachedOutput.f_236016_).join();
            }
            catch (RuntimeException e)
            {
                throw new IOException("Data provider " + entry.getKey() + " failed: " + e.getMessage(), e);
            }
            System.out.println("[datagen] " + entry.getKey() + " finished in " + (System.nanoTime() - start) / 1_000_000 + " ms");
        }
    }

    public int standinProviderCount()
    {
        return providersToRun.size();
    }

}
